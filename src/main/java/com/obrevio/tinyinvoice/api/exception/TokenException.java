package com.obrevio.tinyinvoice.api.exception;

import com.hjq.http.exception.HttpException;

/**
 * Thrown when the server reports that the login token has expired.
 */
public final class TokenException extends HttpException {

    public TokenException(String message) {
        // Holds the message alone, with no other state.
        super(message);
    }
}
