/*
 * Request that activates payment on a device, carrying only an authContext string.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TPaymentActivateOnDeviceRequest implements Serializable {
    public String authContext;
}
