package com.tortevio.aquarius_http.exception;

/**
 * A request that could not be run or whose reply was not accepted.
 */
public class RequestExecutorException extends Exception {

    public RequestExecutorException(String message) {
        super(message);
    }

    public RequestExecutorException(String message, Throwable cause) {
        super(message, cause);
    }
}
