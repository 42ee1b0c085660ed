/*
 * Supplies a server configuration for the HTTP library with a host of its own. Body type, cache
 * time, cache mode and the OkHttp client all come from shared helpers in discountLauncher, which
 * receive this instance. Only the host is specific to this class.
 */
package com.obrevio.tinyinvoice.api;

import com.hjq.http.config.IRequestServer;
import com.hjq.http.model.BodyType;
import com.hjq.http.model.CacheMode;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;

import discountLauncher.OkHttpClientProvider;
import discountLauncher.RequestServerDefaults;

public class HistroySever implements IRequestServer {
    @Override
    public BodyType getBodyType() {
        return RequestServerDefaults.bodyType(this);
    }

    @NotNull
    @Override
    public String getHost() {
        return "https://history-api.example/";
    }

    @Override
    public long getCacheTime() {
        return RequestServerDefaults.cacheTime(this);
    }

    @Override
    public CacheMode getCacheMode() {
        return RequestServerDefaults.cacheMode(this);
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return OkHttpClientProvider.okHttpClient(this);
    }
}
