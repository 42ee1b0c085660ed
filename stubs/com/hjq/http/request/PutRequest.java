// Stand-in for com.hjq.http.request.PutRequest (EasyHttp): a PUT of a given body.
package com.hjq.http.request;

import okhttp3.RequestBody;

public final class PutRequest extends HttpRequest<PutRequest> {
    @Override
    String method() {
        return "PUT";
    }

    public PutRequest body(RequestBody body) {
        this.body = body;
        return this;
    }
}
