/*
 * Response extending TBaseResponse with a payment session URL, both plain and in encoded form.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

import no.giantleap.columbia.transport.TBaseResponse;

public class TMembershipPaymentSessionResponse extends TBaseResponse implements Serializable {
    public String encodedUrl;
    public String url;
}
