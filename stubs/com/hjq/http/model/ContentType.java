// Stand-in for com.hjq.http.model.ContentType (EasyHttp).
package com.hjq.http.model;

import okhttp3.MediaType;

public final class ContentType {
    public static final MediaType STREAM = MediaType.parse("application/octet-stream");
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
}
