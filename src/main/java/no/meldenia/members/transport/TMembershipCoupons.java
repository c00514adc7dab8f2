/*
 * Pairs a membership id with the coupons that belong to it.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TMembershipCoupons implements Serializable {
  public String membershipId;
  public TCoupon[] coupons;
}
