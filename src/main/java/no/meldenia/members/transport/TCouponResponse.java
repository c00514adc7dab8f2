/*
 * Response extending TBaseResponse with coupons grouped per membership in TMembershipCoupons
 * entries.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

import no.giantleap.columbia.transport.TBaseResponse;

public class TCouponResponse extends TBaseResponse implements Serializable {
  public TMembershipCoupons[] membershipCoupons;
}
