/*
 * Builds the lost-password page URL for a user name.
 */
package no.meldenia.members.utils

import android.net.Uri

class UrlCreatorUtil {

    companion object {
        fun createLostPasswordUrl(userName: String): String {
            var lostPasswordUrl = "https://shop.example/request-new-password-page"
            // A builder holding only a query renders as "?user=" plus the encoded name, so "a b"
            // gives "?user=a%20b".
            val lostPasswordUri = Uri.Builder().appendQueryParameter("user", userName).build()
            lostPasswordUrl += lostPasswordUri.toString()
            return lostPasswordUrl
        }
    }
}
