/*
 * Stores the coupon and offer counts in the private "icon_badge" preferences. displayBadgeCount
 * reads both, adds them and broadcasts the sum with the package and launcher activity names.
 * Setting a count does not update the badge, so displayBadgeCount has to follow.
 */
package no.meldenia.members.utils.badge

import android.content.Context
import android.content.Intent

/**
 * Keeps the unseen coupon and offer counts and shows their sum as the launcher icon badge, for
 * launchers that listen for the badge broadcast.
 */
class IconBadgeHelper(private val context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun setCouponBadgeCount(count: Int) {
        // apply writes to disk later, but the in-memory value changes at once, so a
        // displayBadgeCount right after sees it.
        preferences.edit().putInt(KEY_COUPONS, count).apply()
    }

    fun setMyOffersBadgeCount(count: Int) {
        preferences.edit().putInt(KEY_MY_OFFERS, count).apply()
    }

    fun displayBadgeCount() {
        // An unset count reads as 0: coupons 3 with no offers stored gives 3.
        val count = preferences.getInt(KEY_COUPONS, 0) + preferences.getInt(KEY_MY_OFFERS, 0)
        // With no launch intent for the package, the class name extra is sent as null.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        context.sendBroadcast(Intent(ACTION_BADGE_COUNT_UPDATE)
                .putExtra("badge_count", count)
                .putExtra("badge_count_package_name", context.packageName)
                .putExtra("badge_count_class_name", launchIntent?.component?.className))
    }

    companion object {
        private const val PREFERENCES_NAME = "icon_badge"
        private const val KEY_COUPONS = "coupons"
        private const val KEY_MY_OFFERS = "my_offers"
        private const val ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE"
    }
}
