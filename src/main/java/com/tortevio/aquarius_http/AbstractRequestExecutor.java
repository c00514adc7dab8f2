/*
 * Turns the library's own Request into an OkHttp request, runs it synchronously on a shared client
 * and maps the reply either to a converted object or to a typed exception. The URL is built from
 * the configured host plus the request's path and query params. Headers are merged, and POST, PUT
 * and DELETE get a body. On a 2xx reply the body stream goes to the ResponseStreamConverter, and
 * the subclass then checks the result in checkForServiceError. Other statuses go to
 * checkForHttpError, which throws based on the status code or a forced-upgrade header. Subclasses
 * can hook in before conversion and can override the upgrade handling.
 */
package com.tortevio.aquarius_http;

import android.net.Uri;
import android.util.Log;

import com.tortevio.aquarius_http.config.HttpConnectionConfig;
import com.tortevio.aquarius_http.exception.InvalidResponseException;
import com.tortevio.aquarius_http.exception.NotModifiedException;
import com.tortevio.aquarius_http.exception.OutdatedProtocolVersionException;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.exception.ServerErrorException;
import com.tortevio.aquarius_http.exception.UnauthorizedException;
import com.tortevio.aquarius_http.request.RequestParam;
import com.tortevio.aquarius_http.response.ResponseStreamConverter;
import com.tortevio.aquarius_http.response.ResponseStreamConverterException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URI;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class AbstractRequestExecutor implements RequestExecutor {

    private final HttpConnectionConfig config;
    private final ResponseStreamConverter converter;
    private final OkHttpClient httpClient;

    public AbstractRequestExecutor(HttpConnectionConfig config, ResponseStreamConverter converter) {
        this.config = config;
        this.converter = converter;
        // The client is cached for the whole process, so only the timeouts of the first executor
        // created take effect.
        this.httpClient = HttpClientProvider.getHttpClient(config.getConnectTimeout(), config.getConnectionResponseTimeout());
    }

    private static String infoForRequest(Request request) {
        return MessageFormat.format("{0} towards: {1}", request.method(), request.url().toString());
    }

    /**
     * This runs on every converted success body except a 204; throwing here turns a 2xx reply into
     * an error.
     */
    public abstract void checkForServiceError(Object converted) throws RequestExecutorException;

    @Override
    public Object execute(com.tortevio.aquarius_http.request.Request request, Type type) throws RequestExecutorException {
        Request httpRequest = toHttpRequest(request);

        try {
            Response response = performCall(httpRequest);

            // handleResponse returns false only if checkForHttpError returns without throwing,
            // which happens only when an overridden handleForcedUpgrade doesn't throw; execute
            // then returns null.
            if (handleResponse(response)) {
                return handleSuccess(type, response);
            } else {
                return null;
            }

        } catch (RequestExecutorException re) {
            // Typed exceptions such as UnauthorizedException pass through unchanged so callers can
            // catch them; any other failure is wrapped with the method and URL.
            throw re;

        } catch (Exception e) {
            throw new RequestExecutorException("Error while executing " + infoForRequest(httpRequest), e);
        }
    }

    private boolean handleResponse(Response response) throws ResponseStreamConverterException, IOException, RequestExecutorException {
        // OkHttp treats only status codes 200 to 299 as successful.
        if (response.isSuccessful()) {
            return true;
        } else {
            checkForHttpError(response);
        }

        return false;
    }

    private Object handleSuccess(Type returnType, Response okHttpResponse) throws ResponseStreamConverterException, IOException, RequestExecutorException {
        /*
        204 No Content
        The server successfully processed the request, but is not returning any content.
        Usually used as a response to a successful delete request.
        */
        if (okHttpResponse.code() == 204) {
            // A 204 skips both the converter and checkForServiceError.
            return null;
        }

        InputStream contentStream = okHttpResponse.body().byteStream();
        // The converter reads straight from the live body stream.
        Object converted = converter.read(contentStream, returnType);
        checkForServiceError(converted);

        return converted;
    }

    private Response performCall(Request httpRequest) throws Exception {
        Response response = httpClient.newCall(httpRequest).execute();
        printResponse(response);
        // The hook runs before the status is examined, so it sees error responses as well as
        // successful ones.
        preResponseConvert(response);

        return response;
    }

    private Request toHttpRequest(com.tortevio.aquarius_http.request.Request request) {
        HttpUrl url = getUrl(request);

        Request.Builder builder = new Request.Builder();
        builder.url(url);

        Map<String, String> headers = new HashMap<>();
        // Request headers overwrite defaults that have the same key, and User-Agent from the
        // config always wins. Keys are compared case-sensitively here, so "user-agent" from the
        // request stays as a separate entry.
        headers.putAll(config.getDefaultHeaders());
        headers.putAll(request.getHeaders());
        headers.put("User-Agent", config.getUserAgent());

        builder.headers(Headers.of(headers));

        if (request.hasByteContent()) {
            // header() replaces any Connection value merged above.
            builder.header("Connection", "Keep-Alive");
        }

        builder.method(findMethod(request.getMethod()), findRequestBody(request));

        return builder.build();
    }

    private HttpUrl getUrl(com.tortevio.aquarius_http.request.Request request) {
        String host = stripTrailingSlash(config.getHost());

        Uri.Builder builder = Uri.parse(host).buildUpon();

        String strippedRequestPath = stripLeadingSlash(request.getPath());
        // The path is appended as already encoded, so callers must encode it themselves, while
        // appendQueryParameter encodes the keys and values.
        builder.appendEncodedPath(strippedRequestPath);

        List<RequestParam> params = request.getParams();
        if (params != null) {
            for (RequestParam requestParam : params) {
                builder.appendQueryParameter(requestParam.getKey(), requestParam.getValue());
            }
        }

        String urlAsString = builder.build().toString();
        // URI.create throws on a malformed string; because toHttpRequest runs before execute's try
        // block, that error is not wrapped in RequestExecutorException.
        URI uri = URI.create(urlAsString);
        return HttpUrl.get(uri);
    }

    private static String stripTrailingSlash(String text) {
        if ((text != null) && text.endsWith("/")) {
            return text.substring(0, text.length() - 1);
        }

        return text;
    }

    private static String stripLeadingSlash(String text) {
        // The length check keeps a lone "/" as it is.
        if ((text != null) && text.startsWith("/") && (text.length() > 1)) {
            return text.substring(1);
        }

        return text;
    }

    private RequestBody findRequestBody(com.tortevio.aquarius_http.request.Request request) {
        com.tortevio.aquarius_http.request.Request.Method method = request.getMethod();

        switch (method) {
            case POST:
            case PUT:
            case DELETE:
                if (request.hasByteContent()) {
                    return RequestBody.create(MediaType.parse(request.getByteContentType()), request.getByteContent());
                } else {
                    // OkHttp requires a body for POST and PUT, so missing text content is sent as
                    // an empty body with the configured content type.
                    String postContent = request.getPostContent() != null ? request.getPostContent() : "";
                    return RequestBody.create(MediaType.parse(config.getContentType()), postContent);
                }

            default:
                // GET and HEAD carry no body, which OkHttp requires for those methods.
                return null;
        }
    }

    private String findMethod(com.tortevio.aquarius_http.request.Request.Method method) {
        // The enum constant names are the HTTP verbs, so toString can be sent as the method.
        return method.toString();
    }

    private void printResponse(Response response) {
        if (response != null) {
            Log.d(config.getLogTag(), "Got response: " + response.code() + " for request " + response.request().toString());
        } else {
            Log.d(config.getLogTag(), "Got no response.");
        }
    }

    protected void checkForHttpError(Response response) throws RequestExecutorException {
        if (response == null) {
            throw new RequestExecutorException("No response, nothing to read.");
        }

        int statusCode = response.code();
        // The body is read before the upgrade check, so it is consumed even when an upgrade is
        // forced.
        String errorBody = getBodyFromErrorResponse(response);

        if (isForcedUpdate(response)) {
            handleForcedUpgrade(response);
            return;
        }

        // Because the client doesn't follow redirects, a 304 ends up here and gets its own
        // exception, while other 3xx codes fall through to InvalidResponseException.
        if ((statusCode == 401) || (statusCode == 403)) {
            throw new UnauthorizedException(errorBody);
        } else if (statusCode == 500) {
            throw new ServerErrorException(errorBody);
        } else if (statusCode == 304) {
            throw new NotModifiedException(errorBody);
        }

        throw new InvalidResponseException(errorBody);
    }

    private String getBodyFromErrorResponse(Response response) {
        String string = null;

        if (response.body() != null) {
            try {
                // string() consumes the body; if reading fails, the exception carries a null
                // message.
                string = response.body().string();
            } catch (IOException ignored) {
            }
        }

        return string;
    }

    protected void handleForcedUpgrade(Response response) throws OutdatedProtocolVersionException {
        // The default always throws, so a forced upgrade never returns normally unless a subclass
        // overrides this.
        throw new OutdatedProtocolVersionException(extractUpgradeURL(response));
    }

    protected void preResponseConvert(Response response) throws Exception {
        // NO-OP
    }

    protected String extractUpgradeURL(Response response) {
        return (response != null) ? response.header("X-Upgrade-URL") : null;
    }

    private boolean isForcedUpdate(Response response) {
        String header = response.header("X-Client-Upgrade");
        // Only the value "force", in any letter case, triggers an upgrade.
        return ((header != null) && header.equalsIgnoreCase("force"));
    }
}
