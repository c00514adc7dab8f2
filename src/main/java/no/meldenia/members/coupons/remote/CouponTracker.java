/*
 * Reports coupon counts to analytics. Both methods count the coupons whose state is ACTIVE and
 * pass the total, the active count and the rest to UsageTrackerFacade. For 5 coupons with 2
 * active, trackCouponsReceived sends 5, 2 and 3.
 */
package no.meldenia.members.coupons.remote;

import java.util.List;

import no.meldenia.members.analytics.UsageTrackerFacade;
import no.meldenia.members.coupons.CouponState;
import no.meldenia.members.domain.Coupon;

public class CouponTracker {
    public static void trackCouponsReceived(UsageTrackerFacade usageTrackerFacade, List<Coupon> coupons) {
        int total = coupons.size();
        int active = getNumberOfActivatedCoupons(coupons);
        usageTrackerFacade.trackCouponsReceived(total, active, total - active);
    }

    public static void trackCouponActivation(UsageTrackerFacade usageTrackerFacade, Coupon coupon, List<Coupon> coupons) {
        int total = coupons.size();
        int active = getNumberOfActivatedCoupons(coupons);
        // Gives a 1-based position: the third coupon in a list of 5 becomes "3/5", and a coupon
        // not in the list gives indexOf of -1 and so "0/5".
        int index =  coupons.indexOf(coupon) + 1;
        usageTrackerFacade.trackCouponActivated(getCouponIndexString(index, total), total, getNumberOfActivatedCoupons(coupons), total - active, coupon.offerId);
    }

    private static String getCouponIndexString(int index, int total){
        return index + "/" + total;
    }

    /**
     * Counts by the state each coupon reports through getCouponState, not by any stored field.
     */
    private static int getNumberOfActivatedCoupons(List<Coupon> coupons) {
        int activatedCounter = 0;
        for (Coupon coupon : coupons) {
            if (coupon.getCouponState().equals(CouponState.ACTIVE)) {
                activatedCounter++;
            }
        }
        return activatedCounter;
    }
}
