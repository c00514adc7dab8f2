/*
 * Receives coupon activation results. CouponActivationTask calls the removal method first, then
 * either success or error.
 */
package no.meldenia.members.coupons

import no.meldenia.members.domain.Coupon

interface CouponActivationCallback {
    fun onRemoveCouponFromActivationMap(coupon: Coupon)

    fun onActivationFinished(coupon: Coupon)

    fun onActivationError(e: Exception)
}
