package no.meldenia.members.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a web address in the app the user has for it (the browser), outside this app.
 */
class UrlOpener {

    companion object {
        fun openUrl(context: Context, url: String) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // With no app for the address, the failure is only logged and the user sees
                // nothing.
                CoopLogger().e("No app can open $url", e)
            }
        }
    }
}
