/*
 * Turns a promo message into the Intent to launch when its button or notification is tapped. It
 * checks expiry first, then the app's internal action map, then the promotion type. Full-screen
 * and in-app card promos go to web view activities and record a usage event while the Intent is
 * built. Other promos open an external browser or the message screen, and anything unmatched falls
 * back to the main screen.
 */
package no.meldenia.members.promo

import android.content.Context
import android.content.Intent
import android.net.Uri

import no.meldenia.members.ActivityActionMap
import no.meldenia.members.R
import no.meldenia.members.analytics.UsageTrackerFacade
import no.meldenia.members.domain.PromoMessage
import no.meldenia.members.main.MainActivity
import no.meldenia.members.promo.message.PromoMessageActivity
import no.meldenia.members.promo.message.PromoMessageExpiryHelper
import no.meldenia.members.utils.ActivityLaunchResolver
import no.meldenia.members.utils.WebProtocolHelper
import no.meldenia.members.webview.GenericWebViewActivity
import no.meldenia.members.webview.QuestionnaireWebViewActivity

/**
 * Can decide what to do when a promo button is clicked. Can start a new activity or open a
 * web browser.
 */
object PromoActionResolver {

    /**
     * Order decides the result: an expired message always yields the main screen, even if its URL
     * is mapped, and a mapped URL wins over every promotion type. For example, type "CARD" with a
     * URL in ActivityActionMap goes to ActivityLaunchResolver, not to a web view. The method
     * throws when a browser Intent is needed and the URL lacks a protocol.
     */
    @Throws(InvalidPromoMessageUrlException::class)
    fun createLaunchIntentForPromoAction(
        context: Context,
        promoMessage: PromoMessage,
        isNotificationClick: Boolean
    ): Intent {

        val actionUrl = promoMessage.actionUrl
        val promotionType = promoMessage.promotionType
        val title = promoMessage.title

        if (PromoMessageExpiryHelper.hasExpired(promoMessage.expiresAt)) {
            return MainActivity.createIntent(context)
        } else if (ActivityActionMap.getActionMap(context).containsKey(actionUrl)) {
            return ActivityLaunchResolver.createLaunchIntent(context, actionUrl)
        } else if ("FULLSCREEN" == promotionType) {
            return createIntentForGenericWebViewActivity(context, title, actionUrl)
        } else if ("CARD" == promotionType) {
            return createIntentFromCardPromo(context, promoMessage)
        } else if ("NO" == promotionType) {
            // Only a notification tap on a message marked for archiving opens the message screen.
            // An in-app tap, or a message not to be archived, goes to the browser.
            return if (isNotificationClick && promoMessage.isToBeArchived) {
                PromoMessageActivity.createLaunchIntent(context, promoMessage)
            } else {
                createIntentForExternalBrowser(actionUrl)
            }
        }

        // Reached when promotionType matches none of "FULLSCREEN", "CARD" or "NO". The comparisons
        // are case-sensitive, so "card" also lands here.
        return MainActivity.createIntent(context)
    }

    @Throws(InvalidPromoMessageUrlException::class)
    private fun createIntentFromCardPromo(context: Context, promoMessage: PromoMessage): Intent {
        return if (promoMessage.isShowWebContentInAp) {
            createIntentForQuestionaireWebViewActivity(context, promoMessage)
        } else {
            createIntentForExternalBrowser(promoMessage.actionUrl)
        }
    }

    private fun createIntentForQuestionaireWebViewActivity(
        context: Context,
        promoMessage: PromoMessage
    ): Intent {
        val usageTrackerFacade = UsageTrackerFacade(context)
        // The event is recorded while the Intent is being built, so it is tracked even if the
        // caller never starts the Intent.
        usageTrackerFacade.trackFullscreenPromoOpened(promoMessage.actionUrl)

        return QuestionnaireWebViewActivity.createLaunchIntent(
            context,
            promoMessage.actionUrl,
            R.string.privacy_policy_legal_title,
            promoMessage.title,
            true,
            "Fullskjermspromo",
            promoMessage.isAccessTokenRequired
        )
    }

    private fun createIntentForGenericWebViewActivity(
        context: Context,
        title: String,
        url: String
    ): Intent {
        val usageTrackerFacade = UsageTrackerFacade(context)
        usageTrackerFacade.trackFullscreenPromoOpened(url)

        return GenericWebViewActivity.createIntent(
            context,
            url,
            R.string.privacy_policy_legal_title,
            title,
            true,
            "Fullskjermspromo"
        )
    }

    @Throws(InvalidPromoMessageUrlException::class)
    private fun createIntentForExternalBrowser(url: String): Intent {
        // No Intent is built when WebProtocolHelper.isProtocolAdded rejects the URL. The exception
        // propagates through createLaunchIntentForPromoAction to its caller.
        if (!WebProtocolHelper.isProtocolAdded(url)) {
            throw InvalidPromoMessageUrlException()
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        return intent
    }

    /**
     * True for a null URL, or for one using ActivityActionMap.SCHEME that has no entry in the map.
     * A URL with any other scheme, such as an https link, returns false.
     */
    fun isInvalidInternalActionUrl(actionUrl: String?, context: Context): Boolean {
        return actionUrl == null || actionUrl.startsWith(ActivityActionMap.SCHEME) && !ActivityActionMap.getActionMap(
            context
        )
            .containsKey(actionUrl)
    }
}
