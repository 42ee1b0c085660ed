// Stand-in for com.hjq.http.EasyLog (EasyHttp): logs a response.
package com.hjq.http;

import android.util.Log;

import com.hjq.http.request.HttpRequest;

public final class EasyLog {
    public static void printJson(HttpRequest<?> request, String json) {
        Log.d("EasyHttp", json);
    }
}
