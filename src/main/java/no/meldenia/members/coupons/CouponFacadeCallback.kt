/*
 * Receives coupons from CouponFacade, already filtered to the selected membership and excluding
 * USED ones.
 */
package no.meldenia.members.coupons

import no.meldenia.members.domain.Coupon

interface CouponFacadeCallback {
    fun onCouponsFetched(couponList: List<Coupon>)

    fun onCouponFetchingError(e: Exception)
}
