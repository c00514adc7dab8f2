/*
 * Activates a coupon on the server, then records the activation in the local coupon store. The
 * remote call runs first and throws on failure, so the store is only changed after the server
 * accepted the request. The local update is a read-modify-write of the stored coupon file, done
 * inside CouponStore.runLocked so that other store users sharing the lock do not interleave with
 * it.
 */
package no.meldenia.members.coupons.remote;

import android.content.Context;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

import java.util.List;

import no.meldenia.members.domain.Coupon;
import no.meldenia.members.domain.MembershipCoupons;
import no.meldenia.members.domain.UserMembership;
import no.meldenia.members.domain.UserProfileCoupons;
import no.meldenia.members.login.auth.AuthPersistor;

public class CouponActivationFacade {
    private final AuthPersistor authPersistor;
    private final CouponStore couponStore;
    private final Context context;

    public CouponActivationFacade(Context context) {
        this.authPersistor = new AuthPersistor(context);
        this.couponStore = new CouponStore(context);
        this.context = context;
    }

    /**
     * If requestActivation throws, the exception propagates and the local task never runs.
     */
    public void activateCoupon(UserMembership userMembership, Coupon coupon) throws RequestExecutorException {
        requestActivation(userMembership, coupon);
        couponStore.runLocked(new LocallyActivateCouponTask(couponStore, userMembership, coupon));
    }

    private void requestActivation(UserMembership userMembership, Coupon coupon) throws RequestExecutorException {
        CouponActivationFetcher couponActivationFetcher = new CouponActivationFetcher(authPersistor, context);
        couponActivationFetcher.activateCoupon(userMembership, coupon);
    }

    /**
     * Runnable run under the store lock; it loads, edits and saves in one locked step.
     */
    private static class LocallyActivateCouponTask implements Runnable {
        private final CouponStore couponStore;
        private final Coupon coupon;
        private final UserMembership userMembership;

        public LocallyActivateCouponTask(CouponStore couponStore, UserMembership userMembership, Coupon coupon) {
            this.couponStore = couponStore;
            this.coupon = coupon;
            this.userMembership = userMembership;
        }

        @Override
        public void run() {
            // The caller's coupon object is stamped too, so it shows as activated even when no
            // stored copy matches.
            coupon.activationDate = System.currentTimeMillis();

            final UserProfileCoupons userProfileCoupons = couponStore.getUserProfileCoupons();
            final MembershipCoupons membershipCoupons = userProfileCoupons.getMembershipCoupons(userMembership.getNumber());
            // A membership with no stored coupons gives a null list; assignActivationDate then
            // changes nothing, but the unchanged data is still saved.
            final List<Coupon> couponList = membershipCoupons != null ? membershipCoupons.getCoupons() : null;

            assignActivationDate(couponList, coupon.offerId, System.currentTimeMillis());
            couponStore.saveUserProfileCoupons(userProfileCoupons);
        }

        /**
         * Matches by offerId, so every stored coupon with that offer id gets the date, for example
         * two copies of one offer both become activated. Stored coupons need a non-null offerId,
         * since equals is called on it.
         */
        private void assignActivationDate(List<Coupon> coupons, String offerId, long activationDate) {
            if (coupons == null) {
                return;
            }
            for (Coupon coupon : coupons) {
                if (coupon.offerId.equals(offerId)) {
                    coupon.activationDate = activationDate;
                }
            }
        }

    }

}
