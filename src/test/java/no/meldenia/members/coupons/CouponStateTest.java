/*
 * Steps one Coupon through the three states by setting its fields, checking that a redemption
 * decides the state whatever the activation date.
 */
package no.meldenia.members.coupons;

import static org.junit.Assert.assertEquals;

import no.meldenia.members.domain.Coupon;
import no.meldenia.members.domain.Redemption;

import org.junit.Test;

/**
 * A coupon's state: used with a redemption, else active with an activation date, else new.
 */
public class CouponStateTest {

    @Test
    public void redemptionWinsOverActivationDateWhichWinsOverNew() {
        Coupon coupon = new Coupon();
        assertEquals(CouponState.NEW, coupon.getCouponState());

        coupon.activationDate = 1767225600000L;
        assertEquals(CouponState.ACTIVE, coupon.getCouponState());

        coupon.redemption = new Redemption();
        assertEquals(CouponState.USED, coupon.getCouponState());

        // Clearing the activation date still leaves USED, so the redemption alone decides.
        coupon.activationDate = null;
        assertEquals(CouponState.USED, coupon.getCouponState());
    }
}
