/*
 * A member's phone, email and registration status, as returned by TMemberStatusResponse.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TMemberStatus implements Serializable{
  public String phone;
  public String email;
  public TRegistrationStatus registrationStatus;
}
