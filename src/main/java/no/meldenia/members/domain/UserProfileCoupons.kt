/*
 * Holds coupon lists per membership. It finds the list for a membership id, matching exactly or
 * after StringUtils.removeCurlyBracketsUmlaut on both sides.
 */
package no.meldenia.members.domain

import no.meldenia.members.utils.StringUtils

class UserProfileCoupons(val membershipCouponsList: List<MembershipCoupons>) {

    /**
     * A null id matches nothing, so the result is null.
     */
    fun getMembershipCoupons(membershipId: String?) =
            membershipCouponsList.firstOrNull { coupons ->
                membershipId?.let {
                    coupons.membershipId == it ||
                    StringUtils.removeCurlyBracketsUmlaut(coupons.membershipId).equals(StringUtils.removeCurlyBracketsUmlaut(it))
                } ?: false
            }

    /**
     * A membership whose coupons are null counts as having none.
     */
    fun hasCoupons(): Boolean = membershipCouponsList.any { it.coupons?.size ?: 0 > 0 }
}
