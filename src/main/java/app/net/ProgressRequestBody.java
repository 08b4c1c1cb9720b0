/*
 * Decorates an OkHttp RequestBody: the content type and length come from the wrapped body, and
 * writeTo sends the wrapped body's output through a counting sink that calls the listener after
 * each chunk has passed to the real sink.
 */
package app.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports the bytes written so far while it is uploaded. Reports come on
 * the upload thread.
 */
public class ProgressRequestBody extends RequestBody {

    public interface ProgressListener {
        void onProgress(long currentBytes, long totalBytes, boolean done);
    }

    private final RequestBody body;
    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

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
        // If the wrapped body returns -1 for an unknown length, done is never true, because
        // written never equals total.
        final long total = contentLength();
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            // Starts at 0 on every writeTo, so a repeated write of the same request reports from
            // zero again.
            private long written = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // The count and the report happen only after the write succeeds; a failing write
                // throws before any report.
                super.write(source, byteCount);
                written += byteCount;
                listener.onProgress(written, total, written == total);
            }
        });
        body.writeTo(countingSink);
        // The flush pushes the counting sink's buffered bytes through write, so the last report is
        // made before writeTo returns.
        countingSink.flush();
    }
}
