/*
 * Callback that receives the cumulative bytes read, the expected length and whether the stream has
 * ended.
 */
package com.zalvono.sylib.syhttp3.responseBody;

public interface ProgressListener {
    void onUpdate(long totalBytesRead, long contentLength, boolean done);
}
