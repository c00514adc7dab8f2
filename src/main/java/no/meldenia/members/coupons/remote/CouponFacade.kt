/*
 * Supplies coupon lists for the selected membership, either from the local CouponStore or by
 * starting a CouponFetcherTask that reports back through this class. A fetch result is saved to
 * the store and used to update the unseen counts. It is then filtered to the selected membership
 * and to coupons not in the USED state before it reaches the CouponFacadeCallback. The cached and
 * used getters read the same store, so they reflect the last saved fetch. The selected membership
 * number is read from MembershipPersistor on each filter.
 */
package no.meldenia.members.coupons.remote

import android.content.Context

import no.meldenia.members.coupons.CouponFacadeCallback
import no.meldenia.members.coupons.CouponState
import no.meldenia.members.coupons.seen.CouponSeenStatusStore
import no.meldenia.members.domain.Coupon
import no.meldenia.members.domain.UserProfileCoupons
import no.meldenia.members.login.auth.AuthPersistor
import no.meldenia.members.membercard.storage.MembershipPersistor

class CouponFacade : CouponFetcherTask.CouponFetcherTaskCallback {
    private val context: Context
    /**
     * Set only by the two-argument constructor. Fetch results and errors are sent to it, so
     * getCouponsFromServer relies on that constructor.
     */
    private lateinit var callback: CouponFacadeCallback
    private val authPersistor: AuthPersistor
    private val couponStore: CouponStore
    private val couponSeenStatusStore: CouponSeenStatusStore
    /**
     * Holds the latest fetch task so stopTasks can cancel it. A new fetch replaces the reference
     * without cancelling the old task.
     */
    private var couponFetcherTask: CouponFetcherTask? = null

    constructor(context: Context, callback: CouponFacadeCallback) : this(context) {
        this.callback = callback
    }

    constructor(context: Context) {
        this.context = context
        this.authPersistor = AuthPersistor(context)
        this.couponStore = CouponStore(context)
        this.couponSeenStatusStore = CouponSeenStatusStore(context)
    }

    fun getCachedCoupons(): List<Coupon> {
        val userProfileCoupons = couponStore.userProfileCoupons
        return findActiveAndNew(selectCouponsForCurrentMembership(userProfileCoupons))
    }

    fun getCouponsFromServer() {
        couponFetcherTask = CouponFetcherTask(context, this)
        couponFetcherTask?.execute(authPersistor)
    }

    override fun onCouponsFetched(userProfileCoupons: UserProfileCoupons) {
        // The full list is saved before filtering, so the store keeps coupons for every membership
        // and later getter calls can select from it.
        couponStore.save(userProfileCoupons.membershipCouponsList)
        updateNumberOfUnseenCoupons(userProfileCoupons)
        val filteredCoupons = findActiveAndNew(selectCouponsForCurrentMembership(userProfileCoupons))
        callback.onCouponsFetched(filteredCoupons)
    }

    private fun updateNumberOfUnseenCoupons(userProfileCoupons: UserProfileCoupons) {
        couponSeenStatusStore.updateNumberOfUnseenCoupons(userProfileCoupons.membershipCouponsList)
    }

    fun setAllCouponsSeenForMembership(memberNumber: String) {
        couponSeenStatusStore.setAllCouponsSeenForMembership(memberNumber)
    }

    override fun onFetchCouponsFailed(exception: Exception?) {
        // When the exception is null, the callback receives nothing.
        exception?.let {
            callback.onCouponFetchingError(exception)
        }
    }

    fun getUsedCoupons(): List<Coupon> {
        val userProfileCoupons = couponStore.userProfileCoupons
        return findUsed(selectCouponsForCurrentMembership(userProfileCoupons))
    }

    fun stopTasks() {
        couponFetcherTask?.cancel(true)
    }

    private fun selectCouponsForCurrentMembership(userProfileCoupons: UserProfileCoupons): List<Coupon> {
        val membershipCoupons = userProfileCoupons.getMembershipCoupons(MembershipPersistor(context).selectedMembershipNumber)
        // When there are no coupons for the selected membership number, the result is an empty
        // list instead of null.
        return if (membershipCoupons != null) membershipCoupons.coupons else emptyList()
    }

    private fun findActiveAndNew(coupons: List<Coupon>): List<Coupon> =
        coupons.filterNot { it.couponState == CouponState.USED }

    private fun findUsed(coupons: List<Coupon>): List<Coupon> =
        coupons.filter { it.couponState == CouponState.USED }

    fun getNumberOfUnseenCoupons(memberNumber: String): Int =
        couponSeenStatusStore.getUnseenCountForMembership(memberNumber)
}
