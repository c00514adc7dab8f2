/*
 * Request to activate an offer for a membership, also sending the client's OS name and version.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TCouponActivationRequest implements Serializable
{
  public String offerId;
  public String membershipId;
  public String osName;
  public String osVersion;
}
