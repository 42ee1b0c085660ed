// Stand-in for com.hjq.http.exception.DataException (EasyHttp).
package com.hjq.http.exception;

public class DataException extends HttpException {
    public DataException(String message) {
        super(message);
    }

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}
