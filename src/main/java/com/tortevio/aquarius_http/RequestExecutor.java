package com.tortevio.aquarius_http;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;

import java.lang.reflect.Type;

/**
 * Runs a request and returns its body converted to the given type.
 */
public interface RequestExecutor<T> {

    T execute(Request request, Type type) throws RequestExecutorException;
}
