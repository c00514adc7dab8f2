/*
 * Supplies the host, the timeouts in seconds, default headers, content type, user agent and log
 * tag that the executor reads for every request.
 */
package com.tortevio.aquarius_http.config;

import android.support.annotation.NonNull;

import java.util.Map;

public interface HttpConnectionConfig {

    @NonNull
    String getHost();

    int getConnectTimeout();

    int getConnectionResponseTimeout();

    @NonNull
    String getUserAgent();

    @NonNull
    Map<String, String> getDefaultHeaders();

    @NonNull
    String getContentType();

    @NonNull
    String getLogTag();
}
