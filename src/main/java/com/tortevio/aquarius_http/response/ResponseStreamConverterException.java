package com.tortevio.aquarius_http.response;

public class ResponseStreamConverterException extends Exception {

    public ResponseStreamConverterException(String message) {
        super(message);
    }
}
