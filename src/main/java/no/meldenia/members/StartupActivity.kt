/*
 * Entry screen that checks Google Play Services and then sends the user on to the right first
 * screen. Routing runs once, from onCreate or from the first onResume where Play Services pass,
 * guarded by hasRouted. Launches carrying one of three push actions go to the coupon lists or a
 * promo target through routeFromIntent; all others go to welcome, login or the post-login screen.
 * Target intents are started with their parent stack, and PushServiceCallback errors show a
 * resolution dialog or an OK dialog that closes the activity.
 */
package no.meldenia.members

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.TaskStackBuilder
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Toast
import com.google.android.gms.common.GoogleApiAvailability
import no.meldenia.members.analytics.UsageTrackerFacade
import no.meldenia.members.coupons.CouponListActivity
import no.meldenia.members.coupons.RedeemedCouponsActivity
import no.meldenia.members.domain.PromoMessage
import no.meldenia.members.login.LoginRedirectIntentFactory
import no.meldenia.members.login.LoginActivity
import no.meldenia.members.login.LoginStatus
import no.meldenia.members.main.MainActivity
import no.meldenia.members.promo.InvalidPromoMessageUrlException
import no.meldenia.members.promo.PromoRouter
import no.meldenia.members.push.PlayServiceChecker
import no.meldenia.members.push.PushServiceCallback
import no.meldenia.members.utils.CoopErrorHandler
import no.meldenia.members.utils.DialogFactory
import no.meldenia.members.utils.UrlOpener
import no.meldenia.members.welcome.WelcomeActivity

class StartupActivity : AppCompatActivity(), PushServiceCallback {

    private lateinit var trackerFacade: UsageTrackerFacade
    private lateinit var playServiceChecker: PlayServiceChecker
    /**
     * Set by route so onResume does not route a second time after onCreate already did.
     */
    private var hasRouted = false

    private val isCouponOrPromoAction: Boolean
        get() {
            val action = intent.action
            return ("no.meldenia.members.ACTION_NEW_COUPONS" == action ||
                    "no.meldenia.members.ACTION_REDEEMED_COUPONS" == action ||
                    "no.meldenia.members.ACTION_PROMO_MESSAGE" == action)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackerFacade = UsageTrackerFacade(this)
        playServiceChecker = PlayServiceChecker(this, this)
        if (playServiceChecker.checkPlayServices()) {
            route()
        }
    }

    private fun route() {
        // finish() is called here only for the login/welcome branch; the push-action branch calls
        // it only when resolvePromoIntent opens a URL directly.
        hasRouted = true
        if (isCouponOrPromoAction) {
            routeFromIntent()
        } else {
            routeToLoginOrWelcome()
            finish()
        }
    }

    /**
     * A null target starts nothing; otherwise the target's declared parent activities are placed
     * under it so Back leads to them.
     */
    private fun startIntent(nextIntent: Intent?) {
        if (nextIntent != null) {
            TaskStackBuilder
                    .create(this)
                    .addNextIntentWithParentStack(nextIntent)
                    .startActivities()
        }
    }

    private fun routeToLoginOrWelcome() {
        when {
            !isLoggedIn -> {
                if (!hasSeenWelcome()) {
                    startIntent(WelcomeActivity.createIntent(this))
                } else {
                    startIntent(LoginActivity.createIntent(this))
                }
            }
            else -> {
                // For logged-in users the next screen is chosen by LoginRedirectIntentFactory.
                startIntent(LoginRedirectIntentFactory.getNextActivityIntent(this))
            }
        }
    }

    private fun routeFromIntent() {
        var nextIntent: Intent? = null
        when (intent.action) {
            "no.meldenia.members.ACTION_REDEEMED_COUPONS" -> {
                trackerFacade.trackOpenedByPushNotification("REDEEMED")
                nextIntent = RedeemedCouponsActivity.createLaunchIntent(this)
            }
            "no.meldenia.members.ACTION_NEW_COUPONS" -> {
                trackerFacade.trackOpenedByPushNotification("NEW")
                nextIntent = CouponListActivity.createLaunchIntent(this)
            }
            "no.meldenia.members.ACTION_PROMO_MESSAGE" -> {
                val promo = promoMessageExtra
                if (promo != null) {
                    trackPromoType(promo)
                    nextIntent = buildPromoIntent(promo)
                } else {
                    // A promo action without a message in the extras falls back to the main
                    // screen.
                    nextIntent = MainActivity.createIntent(this)
                }
            }
        }
        startIntent(nextIntent)
    }

    private fun buildPromoIntent(promo: PromoMessage): Intent? {
        var nextIntent: Intent? = null

        // With both actionUrl and promotionType empty there is nothing to route, so the main
        // screen opens.
        if (TextUtils.isEmpty(promo.actionUrl) && TextUtils.isEmpty(promo.promotionType)) {
            nextIntent = MainActivity.createIntent(this)
        } else {
            // If tryOpenUrl returns true, nextIntent stays null and startIntent starts nothing.
            // Otherwise "CARD" goes to the main screen and any other type, such as "FULLSCREEN",
            // goes to resolvePromoIntent.
            if (!PromoRouter.tryOpenUrl(promo.actionUrl, this)) {
                if ("CARD".equals(promo.promotionType)) {
                    nextIntent = MainActivity.createIntent(this)
                } else {
                    nextIntent = resolvePromoIntent(promo)
                }
            }
        }

        return nextIntent
    }

    private fun resolvePromoIntent(promo: PromoMessage): Intent? {
        var intent: Intent? = null

        if (PromoRouter.canRoute(promo, true)) {
            try {
                // If routing throws, the error message is shown as a toast and null is returned,
                // so no screen is started.
                intent = PromoRouter.route(this, promo)
            } catch (e: InvalidPromoMessageUrlException) {
                Toast.makeText(this, CoopErrorHandler(this).getErrorMessage(e), Toast.LENGTH_LONG).show()
            }

        } else {
            if (TextUtils.isEmpty(promo.actionUrl)) {
                intent = MainActivity.createIntent(this)
            } else {
                // The URL is opened directly and this activity finished; null is returned, so
                // startIntent adds nothing.
                UrlOpener.openUrl(this, promo.actionUrl)
                finish()
            }
        }

        return intent
    }

    private fun trackPromoType(promo: PromoMessage) {
        val type = promo.promotionType
        // A null type or one other than the three listed is not tracked.
        if (type != null) {
            when (type) {
                "NO" -> trackerFacade.trackOpenedByPushNotification("PROMO:NONE")
                "CARD" -> trackerFacade.trackOpenedByPushNotification("PROMO:CARD")
                "FULLSCREEN" -> trackerFacade.trackOpenedByPushNotification("PROMO:FULLSCREEN")
            }
        }
    }

    private val promoMessageExtra: PromoMessage?
        get() = intent.getSerializableExtra("promo_extra") as PromoMessage?

    private val isLoggedIn: Boolean
        get() {
            // A new LoginStatus is created on each read, so the current stored state is used.
            val status = LoginStatus(this)
            return status.isLoggedIn
        }

    private fun hasSeenWelcome(): Boolean {
        val status = LoginStatus(this)
        return status.hasSeenWelcome()
    }

    override fun onResume() {
        super.onResume()
        // Availability is checked again on each resume, for example after the user returns from
        // the Play Services error dialog. Routing happens here if it did not happen in onCreate.
        if (playServiceChecker.checkPlayServices() && !hasRouted) {
            route()
        }
    }

    override fun onUserResolveableError(errorCode: Int, requestCode: Int) {
        // Shows the Play Services dialog that lets the user fix the problem; onResume checks again
        // when the user comes back.
        GoogleApiAvailability.getInstance()
                .getErrorDialog(this, errorCode, requestCode)
                .show()
    }

    override fun onDeviceNotSupportedError() {
        // Pressing OK finishes the activity, since the app cannot continue without Play Services
        // support.
        val listener = DialogInterface.OnClickListener { _, _ -> finish() }
        DialogFactory.showOkDialog(
                getString(R.string.app_name),
                getString(R.string.error_google_play_services_not_supported),
                this,
                listener
        )
    }

}
