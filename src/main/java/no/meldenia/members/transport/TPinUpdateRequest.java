/*
 * PIN change request carrying the old PIN and the updated PIN.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TPinUpdateRequest implements Serializable {
  public String oldPin;
  public String updatedPin;
}
