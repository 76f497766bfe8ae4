package com.zalvono.sylib.syhttp3.tuple;

import android.util.Pair;

/**
 * Name/value pair for request parameters; first is the name and second the value, which may be
 * null.
 */
public class BasicKeyValuePair extends Pair<String, String> {

    /**
     * Constructor for a Pair.
     *
     * @param first  the first object in the Pair
     * @param second the second object in the pair
     */
    public BasicKeyValuePair(String first, String second) {
        super(first, second);
    }
}
