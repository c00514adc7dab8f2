/*
 * Settings screen that shows the app's options as rows and sends taps on them to other screens or
 * to stored settings. onCreate wires listeners, fills the push switch and version text, and
 * decides whether the payment row is shown, and onResume re-reads the consent value so it is
 * current after returning from the consent screen. Taps on the rows reach the single onClick,
 * which tells them apart by view id, while the push switch reports through onCheckedChanged, which
 * stores the choice and tracks it. debugTapCount is shared between the version panel's tap handler
 * and its delayed check.
 */
package no.meldenia.members

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SwitchCompat
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import no.meldenia.members.AppIds.ViewIds
import no.meldenia.members.analytics.UsageTrackerFacade
import no.meldenia.members.analytics.UsageTracking
import no.meldenia.members.consent.ConsentActivity
import no.meldenia.members.domain.UserProfile
import no.meldenia.members.domain.features.PaymentFeature
import no.meldenia.members.domain.features.PaymentFeatureState
import no.meldenia.members.login.UserAcceptStore
import no.meldenia.members.login.profile.UserProfileStore
import no.meldenia.members.payment.PaymentSettingsActivity
import no.meldenia.members.push.PushTokenPersistor
import no.meldenia.members.utils.FontHelper
import no.meldenia.members.utils.LogoutHelper
import no.meldenia.members.utils.ProductFlavorDifferentiator
import no.meldenia.members.utils.ViewUtils.ViewVisibility.setVisible
import no.meldenia.members.utils.developer.DevopActivity
import no.meldenia.members.utils.font.ProximaNovaMediumTextView
import no.meldenia.members.webview.GenericWebViewActivity

/**
 * The activity is its own click and checked-change listener, so every wired view reports to
 * onClick or onCheckedChanged.
 */
class SettingsActivity : AppCompatActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, SettingsActivity::class.java)
        }

    }

    private val trackerFacade: UsageTrackerFacade by lazy { UsageTrackerFacade(this) }
    private var paymentFeature: PaymentFeature? = null

    /**
     * Taps counted on the version panel since the last reset, and set back to 0 by the delayed
     * check.
     */
    private var debugTapCount: Int = 0

    val acceptedUsageTracking by lazy { UserAcceptStore(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)

        bindListeners()
        updateMobilePayView()
        setupActionBar()
        setupPushSwitch()
        setupVersionText()
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume and not only in onCreate, so the switch shows the stored consent
        // after ConsentActivity closes.
        updateConsentSwitch()
        trackerFacade.trackScreenView("Innstillinger", true)
    }

    private fun updateConsentSwitch() {
        val toggleView = findViewById<SwitchCompat>(ViewIds.consentSwitch)
        // The switch is on only for ACCEPTED; any other consent value, including null, shows it
        // off.
        toggleView.isChecked = acceptedUsageTracking.getMarketAnalysisConsent() == UserProfile.Consent.ACCEPTED
    }

    private fun bindListeners() {
        val switchView = findViewById<SwitchCompat>(ViewIds.pushNotificationSwitch)
        switchView.setOnCheckedChangeListener(this)

        findViewById<LinearLayout>(ViewIds.termsAndConditionsView).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.consentView).setOnClickListener(this)
        // The switch itself has no listener; taps are caught by this interceptor view and open the
        // consent screen instead of toggling the value here.
        findViewById<View>(ViewIds.consentSwitchInterceptor).setOnClickListener(this)
        findViewById<LinearLayout>(ViewIds.logoutView).setOnClickListener(this)
    }

    private fun updateMobilePayView() {
        val profile = UserProfileStore.getInstance(this).userProfile

        // With no stored profile or no payment feature the row is hidden and paymentFeature stays
        // null.
        if (profile == null || profile.features.paymentFeature == null) {
            val mobilePayView: LinearLayout = findViewById(ViewIds.mobilePayView)
            setVisible(mobilePayView, false)
            return
        }

        paymentFeature = profile.features.paymentFeature

        // The row becomes visible and clickable only in the ACTIVE_ON_DEVICE state; in any other
        // state its visibility is left as the layout sets it and it gets no click listener.
        if (paymentFeature?.state == PaymentFeatureState.ACTIVE_ON_DEVICE) {
            val mobilePayView: LinearLayout = findViewById(ViewIds.mobilePayView)
            setVisible(mobilePayView, true)
            findViewById<LinearLayout>(ViewIds.mobilePayView).setOnClickListener(this)
        }
    }

    private fun setupActionBar() {
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeActionContentDescription(R.string.content_description_back)
            FontHelper.setActionBarFont(this, this@SettingsActivity, getString(R.string.settings_activity_title))
        }
    }

    /**
     * Runs after bindListeners, so if the stored value differs from the switch's layout state,
     * this assignment calls onCheckedChanged, which stores the same value and sends a tracking
     * event.
     */
    private fun setupPushSwitch() {
        val pushSettings = PushTokenPersistor(this)
        val switchView = findViewById<SwitchCompat>(ViewIds.pushNotificationSwitch)
        switchView.isChecked = pushSettings.isPushEnabledInAppByUser
    }

    private fun setupVersionText() {
        var text = "2.10.6"
        text = getString(R.string.settings_version, text)

        // When notProd() is true, the formatted version text gets " - PROD" appended after a dash.
        if (ProductFlavorDifferentiator.notProd()) {
            val env = "prod".toUpperCase()
            text = "$text - $env"
        }

        findViewById<ProximaNovaMediumTextView>(ViewIds.versionTextView).text = text

        setupVersionPanel()
    }

    // Five taps on the version panel within two seconds open the developer screen.
    private fun setupVersionPanel() {
        val versionPanel = findViewById<LinearLayout>(ViewIds.versionInfoPanel)
        versionPanel.setOnClickListener {
            debugTapCount++

            if (debugTapCount == 1) {
                findViewById<LinearLayout>(ViewIds.versionInfoPanel).postDelayed({
                    // The count must be exactly 5 when the two seconds end, so six or more taps in
                    // that window open nothing and start a new series after the reset.
                    if (debugTapCount == 5) {
                        startActivity(DevopActivity.createIntent(this@SettingsActivity))
                    }
                    debugTapCount = 0
                }, 2000)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return false
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Stores the switch state first, so the stored value is set before the tracking event is
        // sent.
        PushTokenPersistor(this).isPushEnabledInAppByUser = isChecked
        trackPushChange(isChecked)
    }

    private fun trackPushChange(enabled: Boolean) {
        UsageTrackerFacade(this).trackPushNotificationSubscription("Push-notifikasjon", (if (enabled) "Skrudd på" else "Skrudd av"))
    }

    override fun onClick(v: View) {
        val id = v.id

        // Each comparison looks the view up again and compares ids; a view that matches none of
        // them, like the version panel, is ignored.
        if (id == findViewById<LinearLayout>(ViewIds.termsAndConditionsView).id) {
            openTermsPage()
            return
        }

        if (id == findViewById<RelativeLayout>(ViewIds.consentView).id || id == findViewById<View>(ViewIds.consentSwitchInterceptor).id) {
            openConsentPage()
            return
        }

        // This branch is reached only when updateMobilePayView attached this listener, which needs
        // the ACTIVE_ON_DEVICE state.
        if (id == findViewById<LinearLayout>(ViewIds.mobilePayView).id) {
            startActivity(PaymentSettingsActivity.createIntent(this))
            return
        }

        if (id == findViewById<LinearLayout>(ViewIds.logoutView).id) {
            logout()
            return
        }
    }

    private fun openTermsPage() {
        val termsUrl = "https://cdn.example/htmldata/terms/index.html"
        val genericWebViewIntent = GenericWebViewActivity.createIntent(this, termsUrl, R.string.terms_and_conditions_title, null, false, "Vilkår")
        startActivity(genericWebViewIntent)
    }

    private fun openConsentPage() {
        startActivity(ConsentActivity.createIntent(this))
    }

    private fun logout() {
        // Tracking is cleared and the facade disabled before LogoutHelper runs, so no tracking
        // call is made through this facade during or after logout.
        UsageTracking.instance(this).clearTracker(this)
        trackerFacade.isEnabled = false

        LogoutHelper.logOutLaunchingLogin(this, true)
    }
}
