// Stand-in for com.hjq.http.config.IRequestApi (EasyHttp): the path of a request.
package com.hjq.http.config;

public interface IRequestApi {
    String getApi();
}
