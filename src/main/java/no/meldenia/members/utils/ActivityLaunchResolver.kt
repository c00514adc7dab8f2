/*
 * Turns an action URI into an Intent to start. Three fixed URIs, each formed by joining
 * ActivityActionMap.SCHEME with an id, open a web view. Parallel helpers take that same URI and
 * give the web view's URL, title resource and screen name. Any other URI is looked up in the map
 * from ActivityActionMap. When no target is found, the result falls back to MainActivity's intent,
 * so the caller always gets an Intent back.
 */
package no.meldenia.members.utils

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import no.meldenia.members.ActivityActionMap
import no.meldenia.members.R
import no.meldenia.members.main.MainActivity
import no.meldenia.members.webview.GenericWebViewActivity
import no.meldenia.members.webview.my_benefits.MyBenefitsWebView

class ActivityLaunchResolver {

    companion object {
        fun createLaunchIntent(context: Context, actionUri: String): Intent {
            val actionMap = ActivityActionMap.getActionMap(context)
            // The web view branch is tested first, so these three URIs open a web view even if the
            // action map also holds them.
            return if (isWeeklyDealsAction(actionUri) || isMemberBenefitsAction(actionUri) || isCircleBenefitsAction(actionUri)) {
                createWebViewIntent(context, actionUri)
            } else {
                // If the URI is absent from the map the main screen opens instead.
                val target = actionMap[actionUri]
                if (target != null) Intent(context, target) else MainActivity.createIntent(context)
            }
        }

        private fun createWebViewIntent(context: Context, actionUri: String): Intent {
            val url = getUrlForActionUri(actionUri)
            val titleRes = getTitleStringResForActionUri(actionUri)
            val tracker = getScreenNameForActionUri(actionUri)
            // This method is only reached for the three web view URIs, and each of them gets a
            // URL, a title and a screen name from the helpers below, so the check passes on this
            // path and url is non-null here.
            return if (isValid(url, titleRes, tracker))
                // Circle benefits open MyBenefitsWebView; member benefits and weekly deals share
                // GenericWebViewActivity.
                if (isCircleBenefitsAction(actionUri))
                    MyBenefitsWebView.createLaunchIntent(context, url!!, titleRes, null, true, tracker)
                else
                    GenericWebViewActivity.createIntent(context, url!!, titleRes, null, true, tracker)
            else
                MainActivity.createIntent(context)
        }

        /**
         * Returns true as soon as any one of the three values is present.
         */
        private fun isValid(url: String?, titleRes: Int, tracker: String?): Boolean {
            return !TextUtils.isEmpty(url) || titleRes != -1 || !TextUtils.isEmpty(tracker)
        }

        /**
         * Returns null for any URI other than the three web view actions.
         */
        private fun getUrlForActionUri(actionUri: String): String? {
            return if (isMemberBenefitsAction(actionUri))
                "https://cdcimg.shop.example/htmldata/medlemsfordeler/index.html"
            else if (isCircleBenefitsAction(actionUri))
                "https://cdcapp.shop.example/circlek/"
            else if (isWeeklyDealsAction(actionUri))
                "https://cdcimg.shop.example/htmldata/ukens_medlemskupp/index.html"
            else null
        }

        // Returns a string resource id for the web view title, or -1 if none
        private fun getTitleStringResForActionUri(actionUri: String): Int {
            if (isMemberBenefitsAction(actionUri) || isCircleBenefitsAction(actionUri))
                return R.string.menu_item_member_benefits
            else if (isWeeklyDealsAction(actionUri))
                return R.string.weekly_deals_title
            return -1
        }

        private fun getScreenNameForActionUri(actionUri: String): String? {
            if (isMemberBenefitsAction(actionUri) || isCircleBenefitsAction(actionUri)) {
                return "Faste medlemsfordeler"
            } else if (isWeeklyDealsAction(actionUri)) {
                return "Medlemskupp"
            }
            return null
        }

        private fun isWeeklyDealsAction(actionUri: String): Boolean {
            // Matches only the exact concatenation of scheme and id; case and any trailing
            // characters must agree.
            return ActivityActionMap.SCHEME + ActivityActionMap.WEEKLY_DEALS_ID == actionUri
        }

        private fun isMemberBenefitsAction(actionUri: String): Boolean {
            return ActivityActionMap.SCHEME + ActivityActionMap.BENEFITS_ID == actionUri
        }

        private fun isCircleBenefitsAction(actionUri: String): Boolean {
            return ActivityActionMap.SCHEME + ActivityActionMap.CIRCLE_K_BENEFITS_ID == actionUri
        }
    }

}
