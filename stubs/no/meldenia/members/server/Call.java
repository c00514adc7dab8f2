// Part of the member server stand-in (see MemberServer): one request as the handlers read it.
package no.meldenia.members.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Call {

    private static final Gson GSON = new Gson();

    final String method;
    /** Without the leading "/" and the query. */
    final String path;
    /** What follows a prefix route's path. */
    String rest;
    final String body;
    final MemberData data;
    private final HttpExchange exchange;
    private final Map<String, String> query;

    Call(HttpExchange exchange, MemberData data) throws IOException {
        this.exchange = exchange;
        this.data = data;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getRawPath().replaceFirst("^/+", "");
        query = decodePairs(exchange.getRequestURI().getRawQuery());
        body = read(exchange.getRequestBody());
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A query parameter, or null. */
    String query(String name) {
        return query.get(name);
    }

    /** A query parameter that the call must have. */
    String required(String name) throws ServiceError {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            throw new ServiceError("MISSING_PARAMETER", "Missing parameter " + name);
        }
        return value;
    }

    /** The body as an application/x-www-form-urlencoded form. */
    Map<String, String> form() {
        return decodePairs(body);
    }

    JsonObject json() throws ServiceError {
        JsonElement element = body.isEmpty() ? null : GSON.fromJson(body, JsonElement.class);
        if (element == null || !element.isJsonObject()) {
            throw new ServiceError("INVALID_REQUEST", "Expected a JSON object");
        }
        return element.getAsJsonObject();
    }

    /** The member whose X-Token this is: 401 when it is missing or unknown, INVALID_TOKEN when expired. */
    JsonObject member() throws Failure {
        String token = header("X-Token");
        if (token == null || !data.knowsAccessToken(token)) {
            throw new Failure(401, MemberServer.error("invalid_token", "Missing or unknown token"));
        }
        JsonObject member = data.memberByAccessToken(token);
        if (member == null) {
            throw new ServiceError("INVALID_TOKEN", "The token has expired");
        }
        return member;
    }

    private static Map<String, String> decodePairs(String text) {
        Map<String, String> pairs = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int at = pair.indexOf('=');
                pairs.put(decode(at < 0 ? pair : pair.substring(0, at)), at < 0 ? "" : decode(pair.substring(at + 1)));
            }
        }
        return pairs;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Ends the call with an HTTP status and a JSON body. */
    static class Failure extends Exception {
        final int status;
        final JsonElement body;

        Failure(int status, JsonElement body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }

        Failure(String message) {
            super(message);
            this.status = 200;
            this.body = null;
        }
    }

    /** Ends an API call with 200 and a resultCode other than SUCCESS. */
    static class ServiceError extends Failure {
        final String resultCode;
        final String errorCode;

        ServiceError(String errorCode, String message) {
            this("PERMANENT_ERROR", errorCode, message);
        }

        ServiceError(String resultCode, String errorCode, String message) {
            super(message);
            this.resultCode = resultCode;
            this.errorCode = errorCode;
        }
    }
}
