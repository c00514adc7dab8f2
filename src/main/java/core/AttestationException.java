package core;

import aera.auth.SdkError;

/**
 * An unchecked failure of an SDK flow, carrying the error handed back to the caller.
 */
public class AttestationException extends RuntimeException {

    private final SdkError error;

    public AttestationException(SdkError error) {
        super(error.toString());
        this.error = error;
    }

    public AttestationException(SdkError error, Throwable cause) {
        super(error.toString(), cause);
        this.error = error;
    }

    public SdkError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "SdkUncheckedException{code=" + error + '}';
    }
}
