/*
 * Response extending TBaseResponse with a payment status and the user's response, each as an enum.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

import no.giantleap.columbia.transport.TBaseResponse;

public class TPAIPosStatusResponse extends TBaseResponse implements Serializable {
    public TPAIPaymentStatus paymentStatus;
    public TPAIUserResponse userResponse;
}
