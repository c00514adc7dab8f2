/*
 * Reports a payment result together with the POS purchase summary as confirmation.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TPaymentResultUpdateRequest implements Serializable {

    public TPaymentResult result;
    public TPOSPurchaseSummary confirmation;

}
