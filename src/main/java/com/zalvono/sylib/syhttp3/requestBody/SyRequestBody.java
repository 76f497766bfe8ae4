package com.zalvono.sylib.syhttp3.requestBody;

import com.zalvono.sylib.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A request body made by this library; create() streams an InputStream and reports progress.
 */
public abstract class SyRequestBody extends RequestBody {
    /**
     * Upper bound of bytes read per pass, and so of how much is written between listener calls.
     */
    private static final long SEGMENT_SIZE = 8192;

    /**
     * Called after each written chunk; done is true once the whole stream has been written.
     */
    public interface ProgressListener {
        void onUpdate(long bytesWritten, long contentLength, boolean done);
    }

    /**
     * A body that writes the stream once and closes it afterwards; contentLength may be -1 when
     * unknown, and the listener may be null.
     */
    public static SyRequestBody create(final MediaType contentType, final InputStream inputStream,
                                       final long contentLength, final ProgressListener listener) {
        return new SyRequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return contentLength;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The stream is closed after the first write, so this body can be sent only once.
                Source source = Okio.source(inputStream);
                try {
                    Buffer buffer = new Buffer();
                    long written = 0;
                    long read;
                    // Each pass writes exactly the bytes just read, leaving the buffer empty for
                    // the next pass.
                    while ((read = source.read(buffer, SEGMENT_SIZE)) != -1) {
                        sink.write(buffer, read);
                        written += read;
                        if (listener != null) {
                            // contentLength is passed through as is, -1 when unknown.
                            listener.onUpdate(written, contentLength, false);
                        }
                    }
                    sink.flush();
                    // Sent after flush, also for an empty stream with 0 bytes. A failed read or
                    // write throws before this, so done is never reported then.
                    if (listener != null) {
                        listener.onUpdate(written, contentLength, true);
                    }
                } finally {
                    IOUtils.closeSilently(source);
                }
            }
        };
    }

    /**
     * Wraps any OkHttp body.
     */
    static SyRequestBody wrap(final RequestBody body) {
        // Delegates everything, so length, type and writing behave as the wrapped body's.
        return new SyRequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                body.writeTo(sink);
            }
        };
    }
}
