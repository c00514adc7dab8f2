/*
 * Response extending TBaseResponse that wraps one TProfile.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

import no.giantleap.columbia.transport.TBaseResponse;

public class TProfileResponse extends TBaseResponse implements Serializable {
  public TProfile profile;
}
