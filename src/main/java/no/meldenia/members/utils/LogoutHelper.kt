/*
 * Signs the user out by wiping locally kept session data, and can start the login screen
 * afterwards. Both public logout entry points go through clearData, which runs a fixed list of
 * clear steps, each building its own store or helper from the given Context. The terms-acceptance
 * store is wiped only on manual logout. The saved user id is left alone unless
 * clearLoginCredentials is called separately.
 */
package no.meldenia.members.utils

import android.content.Context
import android.content.Intent
import android.support.v4.app.TaskStackBuilder

import no.meldenia.members.analytics.UsageTracking
import no.meldenia.members.coupons.remote.CouponStore
import no.meldenia.members.login.LoginActivity
import no.meldenia.members.login.UserAcceptStore
import no.meldenia.members.login.auth.AuthPersistor
import no.meldenia.members.login.profile.UserProfileStore
import no.meldenia.members.my_offers.features.MyOffersBadgeStore
import no.meldenia.members.my_offers.features.MyOffersClickAnimationStore
import no.meldenia.members.promo.storage.PromoMessageStore
import no.meldenia.members.push.PushFacade
import no.meldenia.members.store.PreferredStoreStore
import no.meldenia.members.store.SelectedChainStore
import no.meldenia.members.utils.badge.IconBadgeHelper

class LogoutHelper {

    companion object {
        fun logOutLaunchingLogin(context: Context, manualLogout: Boolean) {
            logOut(context, manualLogout)
            // Data is cleared before the login screen is started, so it opens with no stored
            // tokens.
            launchLoginActivity(context)
        }

        fun logOut(context: Context, manualLogout: Boolean) {
            clearData(context, manualLogout)
        }

        private fun clearData(context: Context, manualLogout: Boolean) {
            clearPreferredStore(context)
            clearAuth(context)
            clearPushToken(context)
            clearCoupons(context)
            clearStoreHistory(context)
            clearPromoMessages(context)
            clearSelectedChain(context)
            clearBadges(context)
            clearFeatures(context)
            // Accepted terms survive an automatic logout and are wiped only when the user logs out
            // manually.
            if (manualLogout) {
                clearUserAcceptStore(context)
            }
            clearTracker(context)
        }

        private fun clearSelectedChain(context: Context) {
            SelectedChainStore(context).clearAllPreferredChains()
        }

        private fun clearPreferredStore(context: Context) {
            // Preferred stores are kept per membership number, so they are cleared one by one for
            // each membership in the cached profile; with no profile or no memberships nothing is
            // removed.
            val userProfile = UserProfileStore.getInstance(context).userProfile
            if (userProfile != null && userProfile.memberships != null) {
                val preferredStoreStore = PreferredStoreStore(context)
                for (userMembership in userProfile.memberships) {
                    preferredStoreStore.clearPreferredStoreForMembership(userMembership.number)
                }
            }
        }

        private fun clearAuth(context: Context) {
            val auth = AuthPersistor(context)
            auth.token = null
            auth.setRefreshToken(null)
        }

        private fun clearPushToken(context: Context) {
            PushFacade(context).unregisterPushToken()
        }

        private fun clearCoupons(context: Context) {
            val store = CouponStore(context)
            store.deleteFile()
        }

        private fun clearPromoMessages(context: Context) {
            val store = PromoMessageStore(context)
            store.deleteAllPromoMessages()
        }

        private fun clearStoreHistory(context: Context) {
            val store = StoreHistoryHelper(context)
            store.clearStoreHistory()
        }

        private fun clearTracker(context: Context) {
            UsageTracking.instance(context).clearTracker(context)
        }

        private fun clearUserAcceptStore(context: Context) {
            UserAcceptStore(context).clear()
        }

        /**
         * Not part of clearData, so logOut keeps the stored user id; callers that want it gone
         * call this separately.
         */
        fun clearLoginCredentials(context: Context) {
            AuthPersistor(context).setUserId(null)
        }

        private fun clearBadges(context: Context) {
            MyOffersBadgeStore(context).clear()

            val badgeHelper = IconBadgeHelper(context)
            // Both counts are zeroed before displayBadgeCount, so the icon badge is redrawn with
            // zero.
            badgeHelper.setCouponBadgeCount(0)
            badgeHelper.setMyOffersBadgeCount(0)
            badgeHelper.displayBadgeCount()
        }

        private fun clearFeatures(context: Context) {
            MyOffersClickAnimationStore(context).clear()
        }

        private fun launchLoginActivity(context: Context) {
            val loginIntent = Intent(context, LoginActivity::class.java)
            // The login activity is launched together with its declared parent stack, which
            // TaskStackBuilder builds from the manifest's parent activity entries.
            TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(loginIntent)
                .startActivities()
        }
    }
}
