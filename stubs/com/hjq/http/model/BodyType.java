// Stand-in for com.hjq.http.model.BodyType (EasyHttp).
package com.hjq.http.model;

public enum BodyType {
    FORM, JSON
}
