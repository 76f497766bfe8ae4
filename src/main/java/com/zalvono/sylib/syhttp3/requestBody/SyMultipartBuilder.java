/*
 * Forwards each call to OkHttp's MultipartBody.Builder and returns this for chaining; build()
 * gives the plain RequestBody, not a SyRequestBody.
 */
package com.zalvono.sylib.syhttp3.requestBody;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Builds a multipart body; the type is multipart/mixed unless type() sets another.
 */
public class SyMultipartBuilder {
    /**
     * Pass to type() to send the parts as multipart/form-data.
     */
    public static final MediaType FORM = MultipartBody.FORM;

    private final MultipartBody.Builder mBuilder = new MultipartBody.Builder();

    public SyMultipartBuilder type(MediaType type) {
        mBuilder.setType(type);
        return this;
    }

    public SyMultipartBuilder addFormDataPart(String name, String value) {
        mBuilder.addFormDataPart(name, value);
        return this;
    }

    /**
     * fileName puts a filename into the part's Content-Disposition header.
     */
    public SyMultipartBuilder addFormDataPart(String name, String fileName, RequestBody body) {
        mBuilder.addFormDataPart(name, fileName, body);
        return this;
    }

    public SyMultipartBuilder addPart(Headers headers, RequestBody body) {
        mBuilder.addPart(headers, body);
        return this;
    }

    /**
     * MultipartBody.Builder throws IllegalStateException when no part was added.
     */
    public RequestBody build() {
        return mBuilder.build();
    }
}
