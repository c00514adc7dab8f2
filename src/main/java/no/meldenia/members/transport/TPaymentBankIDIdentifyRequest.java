/*
 * Identify request stating which TAuthenticationPurpose it is for.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TPaymentBankIDIdentifyRequest implements Serializable {
    public TAuthenticationPurpose purpose;
}
