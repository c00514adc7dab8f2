/*
 * Callback contract for reporting data, success, completion, a numeric error status with message,
 * or an AttestationException failure.
 */
package aera.common;

import core.AttestationException;

public interface ResultCallback {
    void onSuccess();

    void onFinish();

    void onData(Payload payload);

    void onError(int status, String message);

    void onFailure(AttestationException failure);
}
