/*
 * The onboarding welcome screen records that it has been shown, plays a delayed animation over
 * five images and sends each of three buttons to login, sign-up or the store list. onCreate sets
 * the layout first, then marks the welcome as seen, binds the listeners and schedules the
 * animation. Each onResume sets the usage tracker's isEnabled to false and then reports a screen
 * view.
 */
package no.meldenia.members.welcome

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView

import no.meldenia.members.AppIds
import no.meldenia.members.R
import no.meldenia.members.login.LoginStatus
import no.meldenia.members.analytics.UsageTrackerFacade
import no.meldenia.members.login.LoginActivity
import no.meldenia.members.login.register.SignUpActivity
import no.meldenia.members.store.list.StoresAndOpeningHoursActivity
import no.meldenia.members.utils.font.ProximaNovaMediumButton

class WelcomeActivity : AppCompatActivity(), View.OnClickListener {

    private val animator = FallAndRiseAnimator()
    /**
     * Lazy because findViewById needs the content view; the list is first read inside the delayed
     * callback, after setContentView has run.
     */
    private val animatableViews: List<ImageView> by lazy {
        listOf(findViewById<ImageView>(AppIds.ViewIds.object1),
                findViewById<ImageView>(AppIds.ViewIds.object2),
                findViewById<ImageView>(AppIds.ViewIds.object3),
                findViewById<ImageView>(AppIds.ViewIds.object4),
                findViewById<ImageView>(AppIds.ViewIds.object5))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.welcome_activity)
        // This runs on every onCreate, so an activity recreated after rotation records it again.
        LoginStatus(this).setWelcomeSeen()
        bindClickListeners()
        scheduleAnimation()
    }

    override fun onResume() {
        super.onResume()
        UsageTrackerFacade(this).apply {
            isEnabled = false
            trackScreenView("Onboarding - Forside", false)
        }
    }

    private fun bindClickListeners() {
        findViewById<ProximaNovaMediumButton>(AppIds.ViewIds.loginButton).setOnClickListener(this)
        findViewById<ProximaNovaMediumButton>(AppIds.ViewIds.createUserButton).setOnClickListener(this)
        findViewById<ProximaNovaMediumButton>(AppIds.ViewIds.seeStoresButton).setOnClickListener(this)
    }

    // Starts the intro animation after a short delay
    private fun scheduleAnimation() {
        // The no-argument Handler uses the looper of the thread calling onCreate, so the animation
        // starts on the UI thread 1500 ms later.
        Handler().postDelayed({
            animator.apply {
                // init must come before action, since it supplies the root layout and the five
                // images.
                init(findViewById<ConstraintLayout>(AppIds.ViewIds.root), animatableViews)
                action()
            }
        }, 1500)
    }

    override fun onClick(v: View) {
        // Each branch looks up its button again to compare ids, and a click from any other view
        // matches no branch and does nothing.
        when (v.id) {
            findViewById<ProximaNovaMediumButton>(AppIds.ViewIds.loginButton).id -> openLogin()
            findViewById<ProximaNovaMediumButton>(AppIds.ViewIds.createUserButton).id -> startActivity(SignUpActivity.createIntent(this))
            findViewById<ProximaNovaMediumButton>(AppIds.ViewIds.seeStoresButton).id -> startActivity(StoresAndOpeningHoursActivity.createIntent(this))
        }
    }

    private fun openLogin() {
        startActivity(LoginActivity.createIntent(this, null))
    }

    companion object Launcher {

        /**
         * Returns a plain explicit intent with no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, WelcomeActivity::class.java)
        }
    }
}
