/*
 * Persists the My Offers click-animation settings in a private preferences file: whether the
 * feature is enabled, whether it has been shown, which animation type to use and whether the click
 * was logged. canShowAnimation combines the first two, so the animation plays only while it is
 * enabled and not yet marked shown. clear wipes every flag at once.
 */
package no.meldenia.members.my_offers.features

import android.content.Context

import com.crashlytics.android.Crashlytics

import no.meldenia.members.domain.Features

class MyOffersClickAnimationStore(context: Context) {
    companion object {
        private const val COOP_CLICK_ANIMATION_PREFS = "click.animation.prefs"
        private const val KEY_CLICK_ANIMATION_ENABLED = "click.animation.enabled"
        private const val KEY_CLICK_ANIMATION_HAS_SHOWN = "click.animation.hasShown"
        private const val KEY_CLICK_ANIMATION_TYPE = "click.animation.type"
        private const val KEY_CLICK_LOGGED = "click.logging.performed"
    }

    private val sharedPreferences = context.getSharedPreferences(COOP_CLICK_ANIMATION_PREFS, Context.MODE_PRIVATE)

    fun canShowAnimation(): Boolean {
        return isFeatureEnabled() && !hasShownFeature()
    }

    private fun isFeatureEnabled(): Boolean {
        return sharedPreferences.getBoolean(KEY_CLICK_ANIMATION_ENABLED, false)
    }

    private fun hasShownFeature(): Boolean {
        return sharedPreferences.getBoolean(KEY_CLICK_ANIMATION_HAS_SHOWN, false)
    }

    fun setHasShownFeature() {
        sharedPreferences.edit().putBoolean(KEY_CLICK_ANIMATION_HAS_SHOWN, true).apply()
    }

    fun setHasClickFeatureEnabled(canShow: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_CLICK_ANIMATION_ENABLED, canShow).apply()
    }

    /**
     * Stores the enum constant's name so that getClickAnimationType can rebuild it with valueOf.
     */
    fun setClickAninmationType(clickAnimationType: Features.MyOffersClickAnimation) {
        sharedPreferences.edit().putString(KEY_CLICK_ANIMATION_TYPE, clickAnimationType.name).apply()
    }

    fun isClickLogged(): Boolean {
        return sharedPreferences.getBoolean(KEY_CLICK_LOGGED, false)
    }

    /**
     * Only ever set to true; clear is the only way back to false.
     */
    fun setIsClickedLogged() {
        sharedPreferences.edit().putBoolean(KEY_CLICK_LOGGED, true).apply()
    }

    fun getClickAnimationType(): Features.MyOffersClickAnimation {
        var animationType: Features.MyOffersClickAnimation

        try {
            // If no type was saved, or the saved name matches no constant, valueOf throws. The
            // exception is then reported to Crashlytics and NONE is returned.
            animationType = Features.MyOffersClickAnimation.valueOf(sharedPreferences.getString(KEY_CLICK_ANIMATION_TYPE, ""))
        } catch (e: IllegalArgumentException) {
            Crashlytics.logException(e)
            animationType = Features.MyOffersClickAnimation.NONE
        }

        return animationType
    }

    fun clear() {
        sharedPreferences.edit().clear().apply()
    }
}
