/*
 * Single callback the owner implements to reload coupons when a refresh is requested.
 */
package no.meldenia.members.coupons

interface RefreshCouponBroadcastListener {
    fun onDoRefresh()
}
