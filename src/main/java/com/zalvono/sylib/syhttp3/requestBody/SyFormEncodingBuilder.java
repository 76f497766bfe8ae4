/*
 * Collects key-value pairs into an OkHttp form body, which is returned wrapped as a SyRequestBody.
 */
package com.zalvono.sylib.syhttp3.requestBody;

import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair;

import java.util.List;

import okhttp3.FormBody;

/**
 * Builds an application/x-www-form-urlencoded body; pairs with a null value are skipped.
 */
public class SyFormEncodingBuilder {
    private final FormBody.Builder mBuilder = new FormBody.Builder();

    public SyFormEncodingBuilder addAll(List<BasicKeyValuePair> pairs) {
        for (BasicKeyValuePair pair : pairs) {
            // Null keys are dropped as well as null values, so neither reaches FormBody.Builder.
            if (pair.first != null && pair.second != null) {
                mBuilder.add(pair.first, pair.second);
            }
        }
        return this;
    }

    /**
     * Builds from every pair added so far, in the order they were added.
     */
    public SyRequestBody build() {
        return SyRequestBody.wrap(mBuilder.build());
    }
}
