// Stand-in for com.hjq.http.request.PostRequest (EasyHttp): a POST with a JSON body.
package com.hjq.http.request;

import com.hjq.http.model.ContentType;

import okhttp3.RequestBody;

public final class PostRequest extends HttpRequest<PostRequest> {
    public PostRequest() {
        // The api's fields are not sent here; EasyHttp builds the body from them unless json() is
        // called.
        body = RequestBody.create("{}", ContentType.JSON);
    }

    @Override
    String method() {
        return "POST";
    }

    public PostRequest json(String json) {
        body = RequestBody.create(json, ContentType.JSON);
        return this;
    }
}
