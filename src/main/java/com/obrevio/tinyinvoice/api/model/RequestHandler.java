/*
 * Adapts raw OkHttp outcomes for the HTTP library. requestFail maps thrown errors onto the
 * library's exception types, and requestSucceed turns a response into the type the caller asked
 * for. Text bodies are parsed with a shared Gson instance, and HttpData envelopes are checked so
 * that non-success codes surface as exceptions rather than results. Cache reading, writing,
 * clearing and type lookup are all forwarded to ResponseCacheHandler.
 */
package com.obrevio.tinyinvoice.api.model;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.api.exception.ResultException;
import com.obrevio.tinyinvoice.api.exception.TokenException;
import com.google.gson.JsonSyntaxException;
import com.hjq.http.EasyLog;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.exception.CancelException;
import com.hjq.http.exception.DataException;
import com.hjq.http.exception.HttpException;
import com.hjq.http.exception.NetworkException;
import com.hjq.http.exception.NullBodyException;
import com.hjq.http.exception.ServerException;
import com.hjq.http.exception.TimeoutException;
import com.hjq.http.request.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import json.GsonHolder;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

import discountLauncher.ResponseCacheHandler;

/**
 * desc   : 请求回调处理
 */
public final class RequestHandler implements IRequestHandler {

    /**
     * Needed for the connectivity service and the localized network message when mapping failures.
     */
    private final Application mApplication;

    public RequestHandler(Application application) {
        mApplication = application;
    }

    @Override
    @NonNull
    public Exception requestFail(@NonNull HttpRequest<?> httpRequest, @NonNull Exception e) {
        if (e instanceof HttpException) {
            if (e instanceof TokenException){
            }
            return e;
        } else if (e instanceof SocketTimeoutException) {
            return new TimeoutException("服务器请求超时", e);
        } else if (e instanceof UnknownHostException) {
            // An unknown host is split in two: with no active connected network it becomes a
            // connectivity error with a localized message, otherwise a server connection error.
            ConnectivityManager mConnectivityManager = (ConnectivityManager) mApplication
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // 当前的网络连接不可用
            if (mNetworkInfo == null || !mNetworkInfo.isConnected()) {
                return new NetworkException(mApplication.getString(R.string.textview_theinternetconnection),e);
            } else {
                return new ServerException("服务器连接异常", e);
            }
        } else if (e instanceof IOException) {
            // Any remaining IOException, such as a dropped stream, is reported as an interrupted
            // request.
            return new CancelException("请求被中断", e);
        } else {
            return new HttpException(e.getMessage(), e);
        }
    }

    @Override
    @NonNull
    public Object requestSucceed(@NonNull HttpRequest<?> httpRequest, @NonNull Response response, @NonNull Type type)
            throws ResultException, TokenException, DataException, NullBodyException, IOException {
        // Response and Headers are returned before the body is touched, leaving the body unread
        // for the caller.
        if (Response.class.equals(type)) {
            return response;
        } else if (Headers.class.equals(type)) {
            return response.headers();
        } else {
            ResponseBody body = response.body();
            // A missing body fails every remaining type, including String and parsed models.
            if (body == null) {
                throw new NullBodyException("服务器响应异常");
            } else if (ResponseBody.class.equals(type)) {
                return body;
            } else if (type instanceof GenericArrayType &&
                    byte.class.equals(((GenericArrayType) type).getGenericComponentType())) {
                return body.bytes();
            } else if (InputStream.class.equals(type)) {
                return body.byteStream();
            } else if (Bitmap.class.equals(type)) {
                // decodeStream returns null for data it cannot decode as an image, so this result
                // can be null.
                return BitmapFactory.decodeStream(body.byteStream());
            } else {
                String text;
                try {
                    // Reads the whole body once; a read failure is reported as a data error rather
                    // than a network one.
                    text = body.string();
                } catch (IOException e) {
                    throw new DataException("数据解析异常", e);
                }
                // Logged before parsing so the raw text is visible even when parsing fails.
                EasyLog.printJson(httpRequest, text);
                // 如果这是一个需要返回字符串的接口
                if (String.class.equals(type)) {
                    return text;
                } else {
                    try {
                        // 解析任意类型
                        Object result = GsonHolder.getGson().fromJson(text, type);
                        // 如果是框架内置的类型，那么就需要判断数据结构的正确
                        if (result instanceof HttpData) {
                            HttpData<?> httpData = (HttpData<?>) result;
                            if (httpData.isSuccess()) {
                                return result;
                            }
                            if (httpData.isTokenExpired()) {
                                throw new TokenException("登录失效");
                            }
                            throw new ResultException(httpData.getErrorMsg(), httpData);
                        }
                        // Any other parsed type is returned with no success check.
                        return result;
                    } catch (JsonSyntaxException e) {
                        throw new DataException("数据解析异常", e);
                    }
                }
            }
        }
    }

    @Override
    public void clearCache() {
        // The four cache methods only forward to ResponseCacheHandler, passing this handler along.
        ResponseCacheHandler.clearCache(this);
    }

    @Override
    public Type getType(Object api) {
        return ResponseCacheHandler.getType(this, api);
    }

    @Override
    public Object readCache(HttpRequest httpRequest, Type type, long cacheTime) {
        return ResponseCacheHandler.readCache(this, httpRequest, type, cacheTime);
    }

    @Override
    public boolean writeCache(HttpRequest httpRequest, Response response, Object result) {
        return ResponseCacheHandler.writeCache(this, httpRequest, response, result);
    }
}
