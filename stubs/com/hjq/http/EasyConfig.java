// Stand-in for com.hjq.http.EasyConfig (EasyHttp): the client, server and handler every request uses.
package com.hjq.http;

import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.IRequestServer;

import okhttp3.OkHttpClient;

public final class EasyConfig {
    private static EasyConfig instance;
    OkHttpClient client;
    IRequestServer server;
    IRequestHandler handler;

    public static EasyConfig with(OkHttpClient client) {
        EasyConfig config = new EasyConfig();
        config.client = client;
        return config;
    }

    public static EasyConfig getInstance() {
        if (instance == null) throw new IllegalStateException("EasyConfig.with(...).into() was not called");
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public IRequestServer getServer() {
        return server;
    }

    public IRequestHandler getHandler() {
        return handler;
    }

    public EasyConfig setServer(IRequestServer server) {
        this.server = server;
        return this;
    }

    public EasyConfig setHandler(IRequestHandler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Installs the config without any checks, while EasyHttp's into throws when the client, server
     * or handler is missing.
     */
    public void into() {
        instance = this;
    }
}
