/*
 * onCreate reads "url" into both url and currentUrl and then runs initViews, setupViews,
 * showDefaultTitle, trackScreen and loadPage in that order. Subclasses change the screen through
 * the open hooks. loadPage picks one source: loadContent when requiresAccessToken, a reload of
 * currentUrl when isOnBenefitsPage, else the launch url if it is not empty. The WebViewClient
 * sends link clicks to handleUrlLoading, main-frame errors to showError and finished pages to
 * onPageLoaded. onPageLoaded keeps currentUrl up to date and hides the progress bar.
 */
package no.meldenia.members.webview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import no.meldenia.members.R
import no.meldenia.members.analytics.UsageTrackerFacade
import no.meldenia.members.utils.FontHelper

/**
 * A screen with one web view. The launch intent carries "url", the title ("title_string", else
 * the string in "title_resource_id"), and the tracked "screenName" with "tracking_is_logged_in".
 * Pages that need the access token are loaded by the subclass (loadContent); others are loaded
 * here.
 */
abstract class BaseWebViewActivity : AppCompatActivity() {

    /**
     * Created on first use, which is trackScreen during onCreate when a screen name is given.
     */
    protected val usageTracker: UsageTrackerFacade by lazy { UsageTrackerFacade(this) }

    var url: String? = null
    /**
     * Starts as the launch address and follows each finished page, so reloadCurrentUrl returns to
     * where the user last was.
     */
    var currentUrl: String? = null

    // When set, links leave the app for the browser instead of loading here.
    private var externalNavigation = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_view_activity)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        url = intent.getStringExtra("url")
        currentUrl = url

        // Views and the web view client are set up before loadPage, so the first load already goes
        // through the client below.
        initViews()
        setupViews()
        showDefaultTitle()
        trackScreen()
        loadPage()
    }

    open fun requiresAccessToken(): Boolean = false

    open fun setupViews() {}

    open fun loadContent() {}

    /**
     * Subclasses that override this without calling super lose JavaScript, DOM storage and both
     * clients.
     */
    open fun initViews() {
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        setupChromeClient()
        setupWebViewClient()
    }

    open fun setupChromeClient() {
        findViewById<WebView>(R.id.webView).webChromeClient = WebChromeClient()
    }

    open fun setupWebViewClient() {
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            // false lets the WebView load the link itself; true means it went to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleUrlLoading(url)

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Failed images, scripts and other subresources are ignored; only a failed page
                // replaces the view with the error text.
                if (request.isForMainFrame) showError()
            }

            override fun onPageFinished(view: WebView, url: String) {
                onPageLoaded(url)
            }
        }
    }

    open fun isOnBenefitsPage(): Boolean = false

    open fun reloadCurrentUrl() {
        findViewById<WebView>(R.id.webView).loadUrl(currentUrl)
        showProgress()
    }

    private fun loadPage() {
        if (requiresAccessToken()) {
            loadContent()
        } else if (isOnBenefitsPage()) {
            reloadCurrentUrl()
        } else if (!TextUtils.isEmpty(url)) {
            findViewById<WebView>(R.id.webView).loadUrl(url)
            showProgress()
        }
    }

    private fun showProgress() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    fun onPageLoaded(url: String) {
        currentUrl = url
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    fun showError() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        // The web view stays hidden afterwards; nothing in this class shows it again.
        findViewById<WebView>(R.id.webView).visibility = View.GONE
        findViewById<TextView>(R.id.errorText).visibility = View.VISIBLE
    }

    fun showTitle(title: String) {
        val actionBar = supportActionBar
        if (actionBar != null) FontHelper.setActionBarFont(actionBar, this, title) else setTitle(title)
    }

    fun showDefaultTitle() {
        // title_string wins; both missing gives an empty title.
        val title = intent.getStringExtra("title_string") ?: intent.getStringExtra("title_resource_id")
        showTitle(title ?: "")
    }

    fun setExternalNavigation(external: Boolean) {
        externalNavigation = external
    }

    /**
     * Returns true when the link was handed to another app: every link while external navigation
     * is on, and links that are not web addresses (tel:, mailto:, market:...).
     */
    fun handleUrlLoading(url: String): Boolean {
        // With external navigation off, an http or https link returns false and loads here, while
        // tel:123 is handed to another app.
        if (!externalNavigation && (url.startsWith("http://") || url.startsWith("https://"))) {
            return false
        }
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // No app can take it, so the WebView is left to try it itself.
            return false
        }
        return true
    }

    private fun trackScreen() {
        val screenName = intent.getStringExtra("screenName")
        if (screenName != null) {
            // The logged-in flag defaults to false when the extra is absent.
            usageTracker.trackScreenView(screenName, intent.getBooleanExtra("tracking_is_logged_in", false))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
