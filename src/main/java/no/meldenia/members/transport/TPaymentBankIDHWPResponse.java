/*
 * Response extending TBaseResponse with a single url string.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

import no.giantleap.columbia.transport.TBaseResponse;

public class TPaymentBankIDHWPResponse extends TBaseResponse implements Serializable {

  public String url;
}
