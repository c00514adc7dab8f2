/*
 * Holds one coupon offer and derives its state from two fields. A non-null redemption means USED;
 * otherwise a non-null activation date means ACTIVE; otherwise the coupon is NEW. Several graphics
 * may be attached, but only the last one is exposed.
 */
package no.meldenia.members.domain;

import com.tortevio.aquarius.utils.CollectionUtils;

import java.io.Serializable;
import java.util.List;

import no.meldenia.members.coupons.CouponState;

public class Coupon implements Serializable{

	public String offerId;
	public Long activationDate;
	public Redemption redemption;
	public String description;
	public Long endTime;
	/**
	 * Left out of equals and hashCode, so coupons that differ only here compare equal.
	 */
	public boolean isActivating;

	private List<Graphic> graphics;

	public CouponState getCouponState() {
		if (isNew()) {
			return CouponState.NEW;
		}
		if (isActive()) {
			return CouponState.ACTIVE;
		}
		return CouponState.USED;
	}

	private boolean isNew() {
		return !isActive() && !isUsed();
	}

	/**
	 * The isUsed check means a redeemed coupon never counts as active, even when it has an
	 * activation date.
	 */
	private boolean isActive() {
		return activationDate != null && !isUsed();
	}

	private boolean isUsed() {
		return redemption != null;
	}

	/**
	 * With several graphics the last one is used; otherwise the result is null.
	 */
	public Graphic getGraphic() {
		return CollectionUtils.isNotEmpty(graphics) ?
				graphics.get(graphics.size() - 1) : null;
	}

	public void setGraphics(List<Graphic> graphics) {
		this.graphics = graphics;
	}

	@Override
	public boolean equals(Object o) {
		// Compares every field except isActivating, the same set hashCode combines below.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Coupon coupon = (Coupon) o;

		if (activationDate != null ? !activationDate.equals(coupon.activationDate) : coupon.activationDate != null)
			return false;
		if (description != null ? !description.equals(coupon.description) : coupon.description != null) return false;
		if (endTime != null ? !endTime.equals(coupon.endTime) : coupon.endTime != null) return false;
		if (graphics != null ? !graphics.equals(coupon.graphics) : coupon.graphics != null) return false;
		if (offerId != null ? !offerId.equals(coupon.offerId) : coupon.offerId != null) return false;
		if (redemption != null ? !redemption.equals(coupon.redemption) : coupon.redemption != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Combines the fields equals compares, so equal coupons always hash alike.
		int result = offerId != null ? offerId.hashCode() : 0;
		result = 31 * result + (activationDate != null ? activationDate.hashCode() : 0);
		result = 31 * result + (redemption != null ? redemption.hashCode() : 0);
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
		result = 31 * result + (graphics != null ? graphics.hashCode() : 0);
		return result;
	}
}
