/*
 * Groups coupons under one membership id. CouponSeenStatusStore walks these groups to build
 * per-membership seen statuses.
 */
package no.meldenia.members.domain;

import java.io.Serializable;
import java.util.List;

public class MembershipCoupons implements Serializable {

	private final String membershipId;
	private final List<Coupon> coupons;

	public MembershipCoupons(String membershipId, List<Coupon> coupons) {
		this.membershipId = membershipId;
		this.coupons = coupons;
	}

	public String getMembershipId() {
		return membershipId;
	}

	public List<Coupon> getCoupons() {
		return coupons;
	}
}
