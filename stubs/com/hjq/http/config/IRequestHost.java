// Stand-in for com.hjq.http.config.IRequestHost (EasyHttp): the host of a request.
package com.hjq.http.config;

public interface IRequestHost {
    String getHost();
}
