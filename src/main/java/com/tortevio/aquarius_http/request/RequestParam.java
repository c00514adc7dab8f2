package com.tortevio.aquarius_http.request;

/**
 * One query parameter of a request.
 */
public class RequestParam {

    private final String key;
    private final String value;

    public RequestParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RequestParam)) {
            return false;
        }
        RequestParam other = (RequestParam) o;
        return equal(key, other.key) && equal(value, other.value);
    }

    @Override
    public int hashCode() {
        return 31 * (key == null ? 0 : key.hashCode()) + (value == null ? 0 : value.hashCode());
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
