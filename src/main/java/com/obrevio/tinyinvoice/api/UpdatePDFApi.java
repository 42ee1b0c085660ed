/*
 * Acts as both the server and the request for sending a PDF file to a URL the caller supplies.
 * Host and path come from the constructor, while body type, caching and the OkHttp client reuse
 * the shared discountLauncher helpers. Both URL fields carry HttpIgnore so they are not sent as
 * parameters, which leaves pdf as the only field the library can send.
 */
package com.obrevio.tinyinvoice.api;

import androidx.annotation.NonNull;

import com.hjq.http.annotation.HttpIgnore;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.model.BodyType;
import com.hjq.http.model.CacheMode;

import java.io.File;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;

import discountLauncher.OkHttpClientProvider;
import discountLauncher.RequestServerDefaults;

public final class UpdatePDFApi implements IRequestServer , IRequestApi {
    @HttpIgnore
    private final String mHost;
    @HttpIgnore
    private final String mApi;

    private File pdf;

    public UpdatePDFApi(String host, File pdf) {
        // With an empty path the whole URL is the host, so a complete address can be passed as
        // host.
        this(host, "", pdf);
    }

    public UpdatePDFApi(String host, String api, File pdf) {
        mHost = host;
        mApi = api;
        this.pdf = pdf;
    }


    @NonNull
    @NotNull
    @Override
    public String getHost() {
        return mHost;
    }

    @NonNull
    @NotNull
    @Override
    public String getApi() {
        return mApi;
    }

    @NonNull
    @Override
    public String toString() {
        // Mirrors how the URL is formed: host then path with no separator added, so any slash must
        // already be in one of them.
        return mHost + mApi;
    }

    @Override
    public BodyType getBodyType() {
        return RequestServerDefaults.bodyType(this);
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
