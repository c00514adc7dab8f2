/*
 * One coupon: its offer id, description, graphics, Long activation and end times, and a redemption
 * record.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TCoupon implements Serializable {
  public Long activationDate;
  public Long endTime;
  public String offerId;
  public String description;
  public TGraphic[] graphics;
  public TRedemption redemption;
}
