package com.tortevio.aquarius_http.response;

import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * Turns a response body into an object of the given type.
 */
public interface ResponseStreamConverter {

    Object read(InputStream inputStream, Type type) throws ResponseStreamConverterException;
}
