package no.meldenia.members.webview

import android.webkit.CookieManager
import android.webkit.WebView

/**
 * Turns the cookies of one web view on or off, third-party cookies included.
 */
class WebViewCookieManager(private val webView: WebView) {

    fun setCookiesEnabled(enabled: Boolean) {
        // The accept-cookie switch is process-wide; only the third-party switch is set per web
        // view.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(enabled)
        cookieManager.setAcceptThirdPartyCookies(webView, enabled)
    }
}
