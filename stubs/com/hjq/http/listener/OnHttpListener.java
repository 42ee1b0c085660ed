// Stand-in for com.hjq.http.listener.OnHttpListener (EasyHttp).
package com.hjq.http.listener;

public interface OnHttpListener<T> {
    void onSucceed(T result);

    void onFail(Exception e);
}
