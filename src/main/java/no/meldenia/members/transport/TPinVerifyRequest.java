/*
 * Request carrying one PIN to verify.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TPinVerifyRequest implements Serializable {
  public String pin;
}
