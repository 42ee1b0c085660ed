package com.obrevio.tinyinvoice.api.exception;

import com.hjq.http.exception.HttpException;
import com.obrevio.tinyinvoice.api.model.HttpData;

/**
 * Thrown when the server answers a request with a failure code; the message is the server's error
 * text.
 */
public final class ResultException extends HttpException {

    public ResultException(String message, HttpData<?> data) {
        // Only the message is kept. The response data is not stored.
        super(message);
    }
}
