package com.tortevio.aquarius_http.exception;

public class InvalidResponseException extends RequestExecutorException {

    public InvalidResponseException(String message) {
        super(message);
    }
}
