/*
 * Builds a NetworkRequest from a spec, an attempt context, extra strings and response bytes.
 */
package app.network.request;

import java.util.List;

import s2.RequestSpec;

public interface RequestBuilder {
  NetworkRequest buildRequest(
    RequestSpec requestSpec,
    RequestExecutionContext executionContext,
    List<String> extraData,
    byte[] responseData
  );
}
