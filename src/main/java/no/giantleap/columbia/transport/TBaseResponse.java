package no.giantleap.columbia.transport;

import java.io.Serializable;

/**
 * Common result fields shared by remote call responses; errorCode and errorMessage are details
 * that go with resultCode.
 */
public class TBaseResponse implements Serializable {

    /**
     * The result code of the response. Indicates if the operation was a success,
     * or if it failed for some reason.
     */
    public TResultCode resultCode;

    /**
     * A detailed error code.
     */
    public String errorCode;

    /**
     * A detailed error message.
     */
    public String errorMessage;
}
