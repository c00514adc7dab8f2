/*
 * Response extending TBaseResponse that wraps one TPaymentApprovalInquiry.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

import no.giantleap.columbia.transport.TBaseResponse;

public class TPAIResponse extends TBaseResponse implements Serializable {
    public TPaymentApprovalInquiry inquiry;
}
