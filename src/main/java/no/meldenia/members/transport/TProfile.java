/*
 * Member profile with memberships and features, plus a three-valued marketing consent next to a
 * separate hasConsented boolean.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TProfile implements Serializable {
  public String id;
  public String fullName;
  public String firstName;
  public TMembership[] memberships;
  public TFeatures features;
  public TConsent marketingAnalysisConsent;
  public boolean hasConsented;

}
