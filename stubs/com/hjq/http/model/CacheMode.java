// Stand-in for com.hjq.http.model.CacheMode (EasyHttp).
package com.hjq.http.model;

public enum CacheMode {
    DEFAULT, NO_CACHE
}
