// Stand-in for com.hjq.http.body.UpdateBody (EasyHttp): a request body read from a source.
package com.hjq.http.body;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Source;

public class UpdateBody extends RequestBody {
    private final Source source;
    private final MediaType type;
    private final long length;

    /**
     * The name is dropped here, while EasyHttp's UpdateBody keeps it as its key name.
     */
    public UpdateBody(Source source, MediaType type, String name, long length) {
        this.source = source;
        this.type = type;
        this.length = length;
    }

    @Override
    public MediaType contentType() {
        return type;
    }

    @Override
    public long contentLength() {
        return length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.writeAll(source);
    }
}
