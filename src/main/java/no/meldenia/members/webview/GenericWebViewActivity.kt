/*
 * Shows a web page that needs no access token and adds no views or content loading of its own.
 * Callers start it with the intent from the launcher, which resolves the URL and packs the title,
 * tracking flag and screen name as extras.
 */
package no.meldenia.members.webview

import android.content.Context
import android.content.Intent
import no.meldenia.members.utils.UrlHelper

/**
 * Activity for displaying web pages
 */
class GenericWebViewActivity : BaseWebViewActivity() {

    override fun requiresAccessToken(): Boolean {
        return false
    }

    override fun setupViews() {}

    override fun loadContent() {}

    companion object Launcher {
        /**
         * Builds the start intent. The title resource is looked up here, so the title_resource_id
         * extra holds the title text rather than the numeric id.
         */
        fun createIntent(context: Context,
                         url: String,
                         titleResourceId: Int,
                         titleString: String?,
                         trackingIsLoggedIn: Boolean,
                         screenName: String?
        ): Intent {

            val resolvedUrl = UrlHelper.resolveUrl(context, url)

            val intent = Intent(context, GenericWebViewActivity::class.java)
            intent.putExtra("url", resolvedUrl)
            intent.putExtra("title_resource_id", context.getString(titleResourceId))
            intent.putExtra("title_string", titleString)
            intent.putExtra("tracking_is_logged_in", trackingIsLoggedIn)
            intent.putExtra("screenName", screenName)

            return intent
        }
    }
}
