/*
 * Generic reply envelope: code 0 marks success and 1001 an expired token, which RequestHandler
 * maps to separate exceptions.
 */
package com.obrevio.tinyinvoice.api.model;

public class HttpData<T> {

    private int errorCode;
    private String errorMsg;
    private T data;

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }
    public boolean isTokenExpired() {
        return errorCode == 1001;
    }


}
