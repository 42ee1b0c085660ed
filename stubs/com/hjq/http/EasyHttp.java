// Stand-in for com.hjq.http.EasyHttp: starts POST and PUT requests over OkHttp.
package com.hjq.http;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.request.PostRequest;
import com.hjq.http.request.PutRequest;

public final class EasyHttp {
    public static PostRequest post(LifecycleOwner owner) {
        // The owner is ignored here; EasyHttp cancels the request when the owner is destroyed.
        return new PostRequest();
    }

    public static PutRequest put(LifecycleOwner owner) {
        return new PutRequest();
    }
}
