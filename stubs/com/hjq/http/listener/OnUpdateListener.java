// Stand-in for com.hjq.http.listener.OnUpdateListener (EasyHttp).
package com.hjq.http.listener;

public interface OnUpdateListener<T> extends OnHttpListener<T> {
    void onProgress(int progress);
}
