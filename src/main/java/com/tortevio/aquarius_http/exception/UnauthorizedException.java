package com.tortevio.aquarius_http.exception;

public class UnauthorizedException extends RequestExecutorException {

    public UnauthorizedException(String message) {
        super(message);
    }
}
