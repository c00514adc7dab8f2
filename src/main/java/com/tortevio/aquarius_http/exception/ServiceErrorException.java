package com.tortevio.aquarius_http.exception;

public class ServiceErrorException extends RequestExecutorException {

    public ServiceErrorException(String message) {
        super(message);
    }
}
