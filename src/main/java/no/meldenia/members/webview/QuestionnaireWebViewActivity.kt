/*
 * Shows a questionnaire page in a WebView, requesting it with the stored auth token in a header,
 * and closes with RESULT_OK once the page reaches a fixed custom-scheme URL. The launcher writes
 * the extras that requiresAccessToken and setupViews read back, so the key "access.token.required"
 * must match in both places. Navigation stays inside the WebView. The custom client turns load and
 * certificate failures into showError or a hidden WebView.
 */
package no.meldenia.members.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import no.meldenia.members.R
import no.meldenia.members.login.auth.AuthPersistor
import no.meldenia.members.utils.UrlHelper
import java.util.HashMap

class QuestionnaireWebViewActivity : BaseWebViewActivity() {

    private val authPersistor by lazy { AuthPersistor(this) }

    private var tokenRequired: Boolean = false

    /**
     * Reads the flag from the intent on each call; a missing extra counts as false.
     */
    override fun requiresAccessToken(): Boolean {
        return intent.getBooleanExtra("access.token.required", false)
    }

    override fun setupViews() {
        tokenRequired = intent.getBooleanExtra("access.token.required", false)
    }

    /**
     * The double-bang throws if url is still null when content loading starts.
     */
    override fun loadContent() {
        loadUrlWithToken(url!!)
    }

    /**
     * Sends the token in an X-Token header with this one request, then shows the progress bar.
     * Pages the WebView loads later don't get the header from here.
     */
    private fun loadUrlWithToken(url: String) {
        val headers = HashMap<String, String>()
        val token = authPersistor.token
        headers["X-Token"] = token
        findViewById<WebView>(R.id.webView).loadUrl(url, headers)
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun setupWebViewClient() {
        findViewById<WebView>(R.id.webView)!!.webViewClient = object : WebViewClient() {
            // Returning false from both shouldOverrideUrlLoading forms lets the WebView load every
            // link itself instead of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?) = false
            override fun shouldOverrideUrlLoading(view: WebView?, url: String) = false

            // Every certificate error is reported through showError.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                showError()
            }

            // A link with a scheme the WebView can't open hides the WebView instead of showing an error
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Failures of subresources such as images or scripts are ignored, so only a failed
                // page load changes the screen.
                if (!request.isForMainFrame) return
                if (error.errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                    findViewById<WebView>(R.id.webView)!!.visibility = View.GONE
                } else {
                    showError()
                }
            }

            // The older four-argument callback applies the same scheme rule, but without a
            // main-frame check.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                    findViewById<WebView>(R.id.webView)!!.visibility = View.GONE
                } else {
                    showError()
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                // No return follows finish, so onPageLoaded still runs for the closing URL.
                if (url == "coop://mainscreen") {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                onPageLoaded(url)
            }
        }
    }

    companion object Launcher {
        fun createLaunchIntent(context: Context,
                         url: String,
                         titleResourceId: Int,
                         titleString: String?,
                         trackingIsLoggedIn: Boolean,
                         screenName: String?,
                         tokenRequired: Boolean
        ): Intent {

            val resolvedUrl = UrlHelper.resolveUrl(context, url)

            val intent = Intent(context, QuestionnaireWebViewActivity::class.java)
            intent.putExtra("url", resolvedUrl)
            intent.putExtra("title_resource_id", context.getString(titleResourceId))
            intent.putExtra("title_string", titleString)
            intent.putExtra("tracking_is_logged_in", trackingIsLoggedIn)
            intent.putExtra("screenName", screenName)
            intent.putExtra("access.token.required", tokenRequired)
            intent.putExtra("extra.questionnarie.result.code", 20202)

            return intent
        }
    }
}
