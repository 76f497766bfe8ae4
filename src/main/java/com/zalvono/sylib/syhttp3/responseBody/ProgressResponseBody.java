/*
 * Wraps an OkHttp ResponseBody so that every read through its source reports progress to a
 * ProgressListener. source() lazily builds one buffered source over a ForwardingSource that keeps
 * a running byte total. contentLength() prefers the wrapped body's positive length and otherwise
 * falls back to the value passed to the constructor, or -1.
 */
package com.zalvono.sylib.syhttp3.responseBody;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody
{
    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    /**
     * -1 means the length is unknown; contentLength() overwrites it whenever the wrapped body
     * reports a positive length.
     */
    private long expectedContentLength = -1;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener, long contentLength) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
        this.expectedContentLength = contentLength;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        // A zero or -1 from the wrapped body keeps the earlier value. For example, a wrapped -1
        // and a constructor value of 2048 give 2048.
        if (responseBody.contentLength() > 0) {
            expectedContentLength = responseBody.contentLength();
        }
        return expectedContentLength;
    }

    @Override
    public BufferedSource source() {
        // The source is cached so that repeated calls share one buffer and one running total;
        // building a new wrapper on each call would restart the count at zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    /**
     * The anonymous subclass holds totalBytesRead per wrapper, so the count belongs to the single
     * cached source.
     */
    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // Called on every read, including the last one; done is true only on the read that
                // returns -1, and contentLength() is evaluated again on each call.
                progressListener.onUpdate(totalBytesRead, contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
