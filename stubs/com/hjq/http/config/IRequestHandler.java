// Stand-in for com.hjq.http.config.IRequestHandler (EasyHttp): turns responses and failures into results.
package com.hjq.http.config;

import com.hjq.http.request.HttpRequest;

import java.lang.reflect.Type;

import okhttp3.Response;

public interface IRequestHandler {
    Object requestSucceed(HttpRequest<?> request, Response response, Type type) throws Exception;

    Exception requestFail(HttpRequest<?> request, Exception e);

    void clearCache();

    Type getType(Object api);

    Object readCache(HttpRequest request, Type type, long cacheTime);

    boolean writeCache(HttpRequest request, Response response, Object result);
}
