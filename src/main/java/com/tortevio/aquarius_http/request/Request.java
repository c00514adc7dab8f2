/*
 * Mutable description of one HTTP call: its method, path, query params, headers, and either text
 * or byte content. AbstractRequestExecutor turns it into an OkHttp request. If byte content is
 * present, it is used instead of the text content, and the text and byte forms carry separate
 * content types. equals and hashCode compare every field, so two requests built the same way count
 * as equal, including byte content compared element by element.
 */
package com.tortevio.aquarius_http.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {

    private List<RequestParam> params = new ArrayList<>();
    private Map<String, String> headers = new HashMap<>();
    private String path;
    private String postContent;
    private byte[] byteContent;
    private String byteContentType;
    private Method method;

    public Request() {
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public String getPostContent() {
        return this.postContent;
    }

    public boolean hasByteContent() {
        // An empty array counts as no byte content, so the text body is used instead.
        return (byteContent != null) && (byteContent.length > 0);
    }

    public byte[] getByteContent() {
        return byteContent;
    }

    public String getByteContentType() {
        return byteContentType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public void addParam(String key, String value) {
        // Duplicate keys are kept in insertion order, and each one becomes its own query
        // parameter.
        params.add(new RequestParam(key, value));
    }

    public Method getMethod() {
        return this.method;
    }

    public Map<String, String> getHeaders() {
        // Returns the field itself, so callers add headers by putting entries into this map.
        return this.headers;
    }

    public List<RequestParam> getParams() {
        return params;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Request request = (Request) o;

        if (path != null ? !path.equals(request.path) : request.path != null)
            return false;
        if (params != null ? !params.equals(request.params) : request.params != null)
            return false;
        if (headers != null ? !headers.equals(request.headers) : request.headers != null)
            return false;
        if (method != request.method) return false;
        if (postContent != null ? !postContent.equals(request.postContent) : request.postContent != null)
            return false;
        if (byteContentType != null ? !byteContentType.equals(request.byteContentType) : request.byteContentType != null)
            return false;
        // Arrays.equals compares the bytes themselves rather than the array references.
        return Arrays.equals(byteContent, request.byteContent);

    }

    @Override
    public int hashCode() {
        int result = path != null ? path.hashCode() : 0;
        result = 31 * result + (params != null ? params.hashCode() : 0);
        result = 31 * result + (headers != null ? headers.hashCode() : 0);
        result = 31 * result + (method != null ? method.hashCode() : 0);
        result = 31 * result + (postContent != null ? postContent.hashCode() : 0);
        result = 31 * result + (byteContentType != null ? byteContentType.hashCode() : 0);
        // Arrays.hashCode keeps this consistent with the content-based comparison in equals.
        result = 31 * result + (byteContent != null ? Arrays.hashCode(byteContent) : 0);
        return result;
    }

    public enum Method {
        /**
         * These names are sent to the server unchanged as the HTTP method.
         */
        GET, POST, PUT, HEAD, DELETE
    }
}
