// Stand-in for com.hjq.http.config.IRequestServer (EasyHttp): a server with its body type, cache and client.
package com.hjq.http.config;

import com.hjq.http.model.BodyType;
import com.hjq.http.model.CacheMode;

import okhttp3.OkHttpClient;

public interface IRequestServer extends IRequestHost {
    BodyType getBodyType();

    long getCacheTime();

    CacheMode getCacheMode();

    OkHttpClient getOkHttpClient();
}
