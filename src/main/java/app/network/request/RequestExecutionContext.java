/*
 * Carries the attempt number and the previous response code to a RequestBuilder, with equality and
 * hashing over both fields.
 */
package app.network.request;

import kotlin.jvm.internal.Intrinsics;

public final class RequestExecutionContext {
  public final int attemptNumber;
  /**
   * May be null. Equality treats two nulls as equal, and hashing counts null as 0.
   */
  public final Integer previousResponseCode;

  public RequestExecutionContext(int attemptNumber, Integer previousResponseCode) {
    this.attemptNumber = attemptNumber;
    this.previousResponseCode = previousResponseCode;
  }

  public final int getAttemptNumber() {
    return attemptNumber;
  }

  public final Integer getPreviousResponseCode() {
    return previousResponseCode;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof RequestExecutionContext)) return false;
    RequestExecutionContext that = (RequestExecutionContext) other;

    if (attemptNumber != that.attemptNumber) return false;
    if (!Intrinsics.areEqual(previousResponseCode, that.previousResponseCode)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Example: attempt 2 with code 404 hashes to 2 * 31 + 404 = 466.
    int result = Integer.hashCode(attemptNumber) * 31;
    return result + (previousResponseCode == null ? 0 : previousResponseCode.hashCode());
  }

  @Override
  public String toString() {
    return "RequestExecutionContext(attemptNumber=" + attemptNumber + ", previousResponseCode=" + previousResponseCode + ")";
  }
}
