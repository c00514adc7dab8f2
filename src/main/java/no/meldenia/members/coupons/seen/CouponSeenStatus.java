/*
 * Records whether one coupon offer has been seen by one membership, using a millisecond timestamp
 * that stays null until setSeen is called. Equality ignores the timestamp, so a stored status
 * matches a fresh one for the same pair.
 */
package no.meldenia.members.coupons.seen;

@SuppressWarnings("WeakerAccess")
public class CouponSeenStatus {
	public String offerId;

	private String membershipNumber;
	private Long seenDate;

	public CouponSeenStatus(String offerId, String membershipNumber) {
		this.offerId = offerId;
		this.membershipNumber = membershipNumber;
	}

	public void setSeen() {
		seenDate = System.currentTimeMillis();
	}

	public boolean unseenForMembership(String membershipNumber) {
		// Throws NullPointerException if this status was built with a null membership number.
		return seenDate == null && this.membershipNumber.equals(membershipNumber);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CouponSeenStatus that = (CouponSeenStatus) o;

		if (offerId != null ? !offerId.equals(that.offerId) : that.offerId != null) return false;
		if (membershipNumber != null ? !membershipNumber.equals(that.membershipNumber) : that.membershipNumber != null)
			return false;

		return true;
	}
}
