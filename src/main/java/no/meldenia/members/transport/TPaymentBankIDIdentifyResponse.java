/*
 * Response extending TBaseResponse that returns an authContext string, a field the PIN and
 * activation requests also carry.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

import no.giantleap.columbia.transport.TBaseResponse;

public class TPaymentBankIDIdentifyResponse extends TBaseResponse implements Serializable {
    public String authContext;
}
