package no.meldenia.members

import android.content.Context
import no.meldenia.members.accounting.BenefitAccountOverviewActivity
import no.meldenia.members.coupons.CouponListActivity
import no.meldenia.members.coupons.RedeemedCouponsActivity
import no.meldenia.members.domain.UserProfile
import no.meldenia.members.login.profile.UserProfileStore
import no.meldenia.members.main.MainActivity
import no.meldenia.members.my_offers.offer.MyOffersActivity
import no.meldenia.members.promo.inbox.PromoMessageInboxActivity
import no.meldenia.members.store.StoreOffersActivity
import no.meldenia.members.store.list.StoresAndOpeningHoursActivity
import no.meldenia.members.store.maps.StoreMapActivity
import no.meldenia.members.webview.GenericWebViewActivity

object ActivityActionMap {
    /**
     * Every caller shares this map, because getActionMap hands out this same instance, so entries
     * stay between calls and later puts overwrite earlier ones.
     */
    private val sActionMap = HashMap<String, Class<*>>()
    var BENEFITS_ID: String = "member/benefits"
        private set
    var CIRCLE_K_BENEFITS_ID: String = "member/benefits/circlek"
        private set
    private var COOP_MEMBER_ID = "member"
    private var COUPONS_ID = "coupons"
    private var COUPONS_REDEEMED_ID = "coupons/redeemed"
    private var MESSAGES_ID = "messages"
    var WEEKLY_DEALS_ID: String = "member/weeklydeals"
        private set
    private var ACCOUNT_ID = "member/account"
    private var STORES_ID = "stores"
    private var STORES_MAP_ID = "stores/map"
    private var OFFERS_ID = "member/offers"
    private var SETTINGS_ID = "settings"
    var SCHEME: String = "coop://"
        private set

    init {
        // Runs after the property initializers above, so BENEFITS_ID is already set and the result
        // is "member/benefits/circlek", the same as its initial value.
        CIRCLE_K_BENEFITS_ID = "$BENEFITS_ID/circlek"
    }

    fun getActionMap(context: Context): HashMap<String, Class<*>> {
        sActionMap.put("$SCHEME$COUPONS_ID", CouponListActivity::class.java)
        sActionMap.put("$SCHEME$COUPONS_REDEEMED_ID", RedeemedCouponsActivity::class.java)
        sActionMap.put("$SCHEME$COOP_MEMBER_ID", MainActivity::class.java)
        sActionMap.put("$SCHEME$BENEFITS_ID", GenericWebViewActivity::class.java)
        sActionMap.put("$SCHEME$WEEKLY_DEALS_ID", GenericWebViewActivity::class.java)
        sActionMap.put("$SCHEME$ACCOUNT_ID", BenefitAccountOverviewActivity::class.java)
        sActionMap.put("$SCHEME$STORES_ID", StoresAndOpeningHoursActivity::class.java)
        sActionMap.put("$SCHEME$STORES_MAP_ID", StoreMapActivity::class.java)
        // Evaluated on every call, so a change to the stored profile shows up the next time the
        // map is requested.
        sActionMap.put("$SCHEME$OFFERS_ID", determineOfferActivity(context))
        sActionMap.put("$SCHEME$MESSAGES_ID", PromoMessageInboxActivity::class.java)
        sActionMap.put("$SCHEME$SETTINGS_ID", SettingsActivity::class.java)
        sActionMap.put("$SCHEME$CIRCLE_K_BENEFITS_ID", GenericWebViewActivity::class.java)

        // Returns the shared mutable map itself, so any caller that modifies it changes what later
        // callers receive.
        return sActionMap
    }

    /**
     * Reads the stored profile; users flagged isPartOfRtePilot go to MyOffersActivity, everyone
     * else (and anyone not logged in) to StoreOffersActivity.
     */
    private fun determineOfferActivity(context: Context): Class<*> {
        val userProfileStore: UserProfileStore = UserProfileStore.getInstance(context)
        val userProfile: UserProfile? = userProfileStore.userProfile
        if (userProfile?.isPartOfRtePilot == true) {
            return MyOffersActivity::class.java
        } else
            return StoreOffersActivity::class.java
    }
}
