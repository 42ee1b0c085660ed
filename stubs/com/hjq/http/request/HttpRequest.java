// Stand-in for com.hjq.http.request.HttpRequest (EasyHttp): sends the request with OkHttp to the local server named by the system property "easyhttp.server" (default http://127.0.0.1:8089, this machine), whatever host the api names, and hands the result to the listener on the main thread.
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;

import com.hjq.http.EasyConfig;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.IRequestHost;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.listener.OnHttpListener;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class HttpRequest<T extends HttpRequest<?>> {
    private IRequestApi api;
    RequestBody body;

    abstract String method();

    @SuppressWarnings("unchecked")
    public T api(IRequestApi api) {
        this.api = api;
        return (T) this;
    }

    private String url(String host) {
        HttpUrl named = HttpUrl.get(host + api.getApi());
        HttpUrl local = HttpUrl.get(System.getProperty("easyhttp.server", "http://127.0.0.1:8089"));
        return named.newBuilder().scheme(local.scheme()).host(local.host()).port(local.port()).build().toString();
    }

    /**
     * The handler's getType is never called here. Only the listener class's own parameterized
     * interfaces count, so a listener typed through a superclass gets Object.
     */
    private static Type resultType(Object listener) {
        for (Type t : listener.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType) return ((ParameterizedType) t).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void request(OnHttpListener<?> listener) {
        EasyConfig config = EasyConfig.getInstance();
        IRequestServer server = config.getServer();
        IRequestHandler handler = config.getHandler();
        OkHttpClient client = server != null && server.getOkHttpClient() != null ? server.getOkHttpClient() : config.getClient();
        String host = api instanceof IRequestHost ? ((IRequestHost) api).getHost() : server.getHost();
        // No cache is read or written, whatever the cache mode.
        Request request = new Request.Builder().url(url(host)).method(method(), body).build();
        Type type = resultType(listener);
        Handler main = new Handler(Looper.getMainLooper());
        OnHttpListener raw = listener;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Exception failure = handler.requestFail(HttpRequest.this, e);
                main.post(() -> raw.onFail(failure));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Object result = handler.requestSucceed(HttpRequest.this, response, type);
                    main.post(() -> raw.onSucceed(result));
                } catch (Exception e) {
                    Exception failure = handler.requestFail(HttpRequest.this, e);
                    main.post(() -> raw.onFail(failure));
                }
            }
        });
    }
}
