/*
 * Lazily builds one OkHttpClient and returns that same instance to every caller; synchronization
 * ensures concurrent first calls build only one client.
 */
package com.tortevio.aquarius_http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

class HttpClientProvider {

    private static OkHttpClient httpClient;

    static synchronized OkHttpClient getHttpClient(int connectTimeoutSeconds, int responseTimeoutSeconds) {
        // The arguments are used only on the first call; later calls with different timeouts get
        // the original client.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(responseTimeoutSeconds, TimeUnit.SECONDS)
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .build();
        }

        return httpClient;
    }

}
