package com.tortevio.aquarius_http.exception;

public class ServerErrorException extends RequestExecutorException {

    public ServerErrorException(String message) {
        super(message);
    }
}
