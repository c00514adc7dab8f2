/*
 * Response extending TBaseResponse that carries a single dummyToken string.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

import no.giantleap.columbia.transport.TBaseResponse;

public class TDummyAuthResponse extends TBaseResponse implements Serializable {
  public String dummyToken;
}
