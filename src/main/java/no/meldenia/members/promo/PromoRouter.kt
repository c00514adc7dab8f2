package no.meldenia.members.promo

import android.app.Activity
import android.content.Intent
import no.meldenia.members.ActivityActionMap
import no.meldenia.members.domain.PromoMessage
import no.meldenia.members.utils.ActivityLaunchResolver

/**
 * Routes a promo message opened from a notification: a coop:// link starts its screen, the
 * promotion types that PromoActionResolver knows get its intent.
 */
object PromoRouter {

    /**
     * Starts the screen of a coop:// link from the action map; any other URL is left to the caller.
     */
    fun tryOpenUrl(url: String?, activity: Activity): Boolean {
        // Only URLs that are keys of the action map start a screen. Null or unknown URLs return
        // false.
        if (url == null || !ActivityActionMap.getActionMap(activity).containsKey(url)) {
            return false
        }
        activity.startActivity(ActivityLaunchResolver.createLaunchIntent(activity, url))
        return true
    }

    /**
     * True for the promotion types that PromoActionResolver has a screen for.
     */
    @Suppress("UNUSED_PARAMETER")
    fun canRoute(promo: PromoMessage, isNotificationClick: Boolean): Boolean =
            promo.promotionType in listOf("FULLSCREEN", "CARD", "NO")

    /**
     * Throws when the promo's action link can not be opened.
     */
    @Throws(InvalidPromoMessageUrlException::class)
    fun route(activity: Activity, promo: PromoMessage): Intent =
            PromoActionResolver.createLaunchIntentForPromoAction(activity, promo, true)
}
