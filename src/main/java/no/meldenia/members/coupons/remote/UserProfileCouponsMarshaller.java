/*
 * Builds a UserProfileCoupons from the server's per-membership array, one MembershipCoupons per
 * entry in the same order, each with its membership id and its coupons converted by
 * CouponMarshaller.
 */
package no.meldenia.members.coupons.remote;

import java.util.ArrayList;
import java.util.List;

import no.meldenia.members.domain.Coupon;
import no.meldenia.members.domain.MembershipCoupons;
import no.meldenia.members.domain.UserProfileCoupons;
import no.meldenia.members.transport.TMembershipCoupons;

public class UserProfileCouponsMarshaller {

    /**
     * Expects a non-null array, since the loop reads it directly; an empty array gives an empty
     * profile.
     */
    public static UserProfileCoupons toDomain(TMembershipCoupons[] membershipsCoupons) {
        ArrayList<MembershipCoupons> membershipCoupons = new ArrayList<>();
        for (TMembershipCoupons tMembershipCoupons : membershipsCoupons) {
            List<Coupon> coupons = CouponMarshaller.toDomain(tMembershipCoupons.coupons);
            membershipCoupons.add(new MembershipCoupons(tMembershipCoupons.membershipId, coupons));
        }
        return new UserProfileCoupons(membershipCoupons);
    }

}
