/*
 * Lists the three coupon tabs, each paired with a string resource for its empty-list text and a
 * fixed label used as its analytics tab id.
 */
package no.meldenia.members.coupons;

import no.meldenia.members.R;

public enum CouponState {
    
    NEW(R.string.no_new_coupons_description, "New"),
    ACTIVE(R.string.no_active_coupon_description, "Active"),
    USED(R.string.no_used_coupon_description, "Used");

    public final int emptyDescriptionResourceId;
    public final String googleAnalyticTabId;

    CouponState(int emptyDescriptionResourceId, String googleAnalyticTabId) {
        this.emptyDescriptionResourceId = emptyDescriptionResourceId;
        this.googleAnalyticTabId = googleAnalyticTabId;
    }

}
