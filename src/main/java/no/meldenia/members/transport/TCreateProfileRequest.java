/*
 * Request body for creating a profile; every field, date of birth included, is sent as a plain
 * String.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TCreateProfileRequest implements Serializable
{
  public String password;
  public String dateOfBirth;
  public String phonenumber;
  public String membershipNumber;
  public String email;
}
