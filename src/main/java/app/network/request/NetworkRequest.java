/*
 * Holds one request's id, description, url, headers, body bytes and content type, with equality,
 * hashing and toString built from all six fields. The body is compared and hashed by its contents
 * through Arrays, so two requests whose bodies are distinct arrays holding the same bytes are
 * equal.
 */
package app.network.request;

import java.util.Arrays;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkRequest {
  public final String requestId;
  public final String description;
  public final String url;
  public final Map<String, String> headers;
  public final byte[] body;
  public final String contentType;

  public NetworkRequest(
    String requestId,
    String description,
    String url,
    Map<String, String> headers,
    byte[] body,
    String contentType
  ) {
    this.requestId = requestId;
    this.description = description;
    this.url = url;
    this.headers = headers;
    this.body = body;
    this.contentType = contentType;
  }

  public final byte[] getBody() {
    return body;
  }

  public final String getContentType() {
    return contentType;
  }

  public final String getDescription() {
    return description;
  }

  public final Map<String, String> getHeaders() {
    return headers;
  }

  public final String getRequestId() {
    return requestId;
  }

  public final String getUrl() {
    return url;
  }

  @Override
  public String toString() {
    // The body prints as a list of byte numbers, for example [1, 2].
    return "Request(id=" + requestId + ", description=" + description + ", url=" + url + ", headers=" + headers
      + ", body=" + Arrays.toString(body) + ", contentType=" + contentType + ")";
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof NetworkRequest)) return false;
    NetworkRequest that = (NetworkRequest) other;

    if (!Intrinsics.areEqual(requestId, that.requestId)) return false;
    if (!Intrinsics.areEqual(description, that.description)) return false;
    if (!Intrinsics.areEqual(url, that.url)) return false;
    if (!Intrinsics.areEqual(headers, that.headers)) return false;
    if (!Arrays.equals(body, that.body)) return false;
    if (!Intrinsics.areEqual(contentType, that.contentType)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // hashCode is called directly on requestId, description, url and headers, so a null in any of
    // them throws NullPointerException. Only contentType may be null here.
    int result = requestId.hashCode();
    result = 31 * result + description.hashCode();
    result = 31 * result + url.hashCode();
    result = 31 * result + headers.hashCode();
    result = 31 * result + Arrays.hashCode(body);
    // A null contentType adds 0 to the hash.
    result = 31 * result + (contentType == null ? 0 : contentType.hashCode());
    return result;
  }
}
