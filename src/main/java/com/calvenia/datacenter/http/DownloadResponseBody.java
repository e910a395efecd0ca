/*
 * Wraps a response body so that each read through its source reports a running byte count and the
 * body's length to a listener, while the content type and length come straight from the wrapped
 * body.
 */
package com.calvenia.datacenter.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A download's body that reports how much has been read to a {@link Listener} as the bytes pass
 * through; the total is -1 when the server sends no length.
 */
public class DownloadResponseBody extends ResponseBody {

    public interface Listener {
        void onProgress(long current, long total);
    }

    public final ResponseBody body;
    public final Listener listener;
    private BufferedSource source;

    public DownloadResponseBody(ResponseBody body, Listener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The wrapping source is built once and cached, so repeated source() calls keep one
        // running count instead of restarting at zero.
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                long read = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    // Only positive reads are counted, and the -1 at end of stream is skipped;
                    // reads of 8192 then 100 bytes report 8192 then 8292.
                    if (n > 0) {
                        read += n;
                        listener.onProgress(read, contentLength());
                    }
                    return n;
                }
            });
        }
        return source;
    }
}
