/*
 * Payment activation request: a PIN plus an authContext string.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TPaymentActivationRequest implements Serializable {
    public String pin;
    public String authContext;
}
