/*
 * Bundles a pair of integers with an exception flag in final fields; the pair is stored as passed,
 * null included.
 */
package com.zalvono.moments.viewmodel.event;

import androidx.core.util.Pair;

public class GetUploadStatTaskFinishedEvent {
    public final Pair<Integer, Integer> sizePair;
    public final boolean hasException;
    public GetUploadStatTaskFinishedEvent(Pair<Integer, Integer> sizePair, boolean hasException) {
        this.sizePair = sizePair;
        this.hasException = hasException;
    }
}
