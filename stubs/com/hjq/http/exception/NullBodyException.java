// Stand-in for com.hjq.http.exception.NullBodyException (EasyHttp).
package com.hjq.http.exception;

public class NullBodyException extends HttpException {
    public NullBodyException(String message) {
        super(message);
    }

    public NullBodyException(String message, Throwable cause) {
        super(message, cause);
    }
}
