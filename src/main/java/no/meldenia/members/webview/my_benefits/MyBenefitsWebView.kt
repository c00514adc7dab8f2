/*
 * Hosts a web view that loads partner benefit pages with the member's token and selected
 * membership number sent as request headers, and re-authenticates when a page answers 401. The
 * first page comes either from the intent's data URI, rebuilt on the return URL base, or from the
 * URL extra set by createLaunchIntent; onResume chooses between them each time it runs. Navigation
 * to URLs under the benefits base is cancelled and reloaded through loadAuthenticatedUrl, while
 * other URLs turn on external navigation and go to the base class's handleUrlLoading. The web view
 * client's callbacks share the pageLoading flag, and fromNewIntent changes what a back press does.
 */
package no.meldenia.members.webview.my_benefits

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import no.meldenia.members.R
import no.meldenia.members.analytics.MyBenefitsUrlTranslator
import no.meldenia.members.login.auth.ReAuthCallback
import no.meldenia.members.login.auth.AuthPersistor
import no.meldenia.members.login.auth.ReAuthRequester
import no.meldenia.members.membercard.storage.MembershipPersistor
import no.meldenia.members.utils.CoopErrorHandler
import no.meldenia.members.utils.UrlHelper
import no.meldenia.members.webview.BaseWebViewActivity
import no.meldenia.members.webview.WebViewCookieManager
import java.net.URLDecoder

class MyBenefitsWebView : BaseWebViewActivity(), ReAuthCallback {
    private val authPersistor: AuthPersistor by lazy { AuthPersistor(this) }
    private lateinit var coopCookieManager: WebViewCookieManager
    // Set when navigation goes through shouldOverrideUrlLoading, cleared when a page starts loading
    private var pageLoading = false
    private val errorReporter = CoopErrorHandler(this)
    /**
     * Set by onNewIntent and not cleared anywhere here; while true, back presses lead to the index
     * page instead of walking the web view history.
     */
    private var fromNewIntent = false

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Copies the new data onto the stored intent, because handleLaunchUri, run from the
        // following onResume, reads the launch URI from there.
        getIntent().data = intent.data
        fromNewIntent = true
    }

    override fun initViews() {
        super.initViews()

        val webView = findViewById<WebView>(R.id.webView)

        // The cookie manager only exists after this runs, so prepareWebView and onBackPressed
        // depend on initViews having been called first.
        coopCookieManager = WebViewCookieManager(webView)
    }

    override fun setupChromeClient() {
        val webView = findViewById<WebView>(R.id.webView)

        webView.webChromeClient = WebChromeClient()
    }

    override fun isOnBenefitsPage(): Boolean {
        // Throws if currentUrl is still null, which happens when there was no launch URI and the
        // URL extra was missing.
        val url = currentUrl!!

        return isBenefitsUrl(url)
    }

    override fun reloadCurrentUrl() {
        prepareWebView()

        val url = currentUrl!!

        loadAuthenticatedUrl(url)
    }

    override fun onResume() {
        super.onResume()

        handleLaunchUri()
    }

    private fun handleLaunchUri() {
        val intent = intent
        val launchUri = intent.data

        // With a launch URI, the page loads only when its rebuilt URL differs from currentUrl, so
        // later onResume calls do not reload the same page. Without one, currentUrl is only set
        // from the extra and nothing loads here.
        launchUri?.let {
            val returnUrl = buildReturnUrl(launchUri)

            if (currentUrl != returnUrl) loadNewUrl(returnUrl)

        } ?: loadIntentUrl()
    }

    private fun loadNewUrl(url: String) {
        currentUrl = url

        prepareWebView()

        val newUrl = currentUrl!!

        loadAuthenticatedUrl(newUrl)

        usageTracker.trackPondusLoginSuccessful(newUrl)
    }

    /**
     * Keeps only the launch URI's query parameters and places them on RETURN_URL_BASE; the launch
     * URI's scheme, host and path are dropped. The closing decode undoes the builder's
     * percent-encoding, so a parameter b with the value "x y" appears in the result as b=x y, not
     * b=x%20y.
     */
    private fun buildReturnUrl(launchUri: Uri): String {
        val parameterNames = launchUri.queryParameterNames
        
        val builder = Uri.Builder()
        builder.path(RETURN_URL_BASE)

        parameterNames.forEach { 
            builder.appendQueryParameter(it, launchUri.getQueryParameter(it))
        }

        return URLDecoder.decode(builder.build().toString(), "UTF-8")
    }

    private fun loadIntentUrl() {
        val intent = intent
        val url = intent.getStringExtra(KEY_URL)

        currentUrl = url
    }

    private fun setJavaScriptEnabled(enabled: Boolean) {
        val webView = findViewById<WebView>(R.id.webView)
        if (!webView.settings.javaScriptEnabled) webView.settings.javaScriptEnabled = enabled
    }

    private fun isBenefitsUrl(url: String) = url.startsWith(BENEFITS_BASE_URL)

    /**
     * Puts the view into in-app mode before each authenticated load: external navigation off,
     * JavaScript and cookies on.
     */
    private fun prepareWebView() {
        setExternalNavigation(false)
        setJavaScriptEnabled(true)
        coopCookieManager.setCookiesEnabled(true)
    }

    override fun setupWebViewClient() {
        val webView = findViewById<WebView>(R.id.webView)!!

        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Cleared on every page start; onPageFinished records a screen view only while
                // this is still false.
                pageLoading = false
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                pageLoading = true

                val webView = findViewById<WebView>(R.id.webView)

                val url = webView.url

                // Link clicks are logged only while the current page contains the index page
                // address, and not for redirects whose current page is under the benefits base.
                if (url.contains("https://img.example/htmldata/medlemsfordeler/index.html")) {
                    val isRedirect = request.isRedirect && isBenefitsUrl(webView.url)

                    if (!isRedirect)  logLinkClick(request.url.toString())
                }

                val urlToLoad = request.url.toString()

                // Benefits URLs are also passed to logAction, which records only those whose last
                // segment maps to an action name.
                if (isBenefitsUrl(urlToLoad)) logAction(urlToLoad)

                return shouldOverride(urlToLoad)
            }

            // String-only variant: it logs a link click only when the current page equals the
            // index address exactly, then makes the same shouldOverride decision.
            override fun shouldOverrideUrlLoading(view: WebView, urlToLoad: String): Boolean {
                pageLoading = true

                val webView = findViewById<WebView>(R.id.webView)

                if (webView.url == "https://img.example/htmldata/medlemsfordeler/index.html") {
                    val currentUrl = webView.url
                    if (!isBenefitsUrl(currentUrl)) logLinkClick(urlToLoad)
                }

                return shouldOverride(urlToLoad)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse
            ) {
                // A 401 starts re-authentication; onReAuthComplete then reloads currentUrl with
                // the token stored at that point.
                if (errorResponse.statusCode == 401) authenticate() else super.onReceivedHttpError(
                    view,
                    request,
                    errorResponse
                )
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                showError()
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Failures of sub-resources are ignored; only a failed main-frame load shows the
                // error view.
                if (request.isForMainFrame) showError()
            }

            override fun onPageFinished(view: WebView, url: String) {
                // The default title is shown when the page has no title, or when its URL contains
                // the index page address.
                if (TextUtils.isEmpty(view.title) || url.contains("https://img.example/htmldata/medlemsfordeler/index.html"))
                    showDefaultTitle() else {
                    showTitle(view.title)
                }

                if (isBenefitsUrl(url) && !pageLoading) {
                    openSectionLink(url)
                }

                onPageLoaded(url)
            }
        }
    }

    /**
     * Returning true cancels the web view's own navigation. Benefits URLs are then loaded again by
     * hand, because only loadAuthenticatedUrl attaches the token and membership headers.
     */
    private fun shouldOverride(url: String): Boolean {
        if (isBenefitsUrl(url)) {
            reloadUrl(url)
            return true
        }

        // For any other URL, external navigation is switched on before the base class decides
        // whether to handle it.
        setExternalNavigation(true)

        return handleUrlLoading(url)
    }

    private fun reloadUrl(url: String) {
        prepareWebView()

        loadAuthenticatedUrl(url)
    }

    private fun authenticate() {
        ReAuthRequester(this, authPersistor).executeReAuth()
    }

    override fun onReAuthComplete() {
        val url = currentUrl!!

        loadAuthenticatedUrl(url)
    }

    override fun onReAuthError(e: Exception) {
        errorReporter.handleError(e)
    }

    private fun loadAuthenticatedUrl(url: String) {
        val additionalHttpHeaders = HashMap<String, String>()
        // The token and membership number are read again on every load, so a reload after
        // re-authentication sends the current values.
        additionalHttpHeaders[X_TOKEN_HEADER_KEY] = authPersistor.token
        additionalHttpHeaders[X_MEMBERSHIP_HEADER_KEY] = membershipNumber

        findViewById<WebView>(R.id.webView).loadUrl(url, additionalHttpHeaders)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.setVisibility(View.VISIBLE)
    }

    private val membershipNumber: String
        get() {
            // A new persistor is built on each read, so the membership selected at load time is
            // the one sent.
            val membershipPersistor = MembershipPersistor(this)

            return membershipPersistor.selectedMembershipNumber
        }

    override fun onBackPressed() {
        // After onNewIntent, a back press away from the index page clears the intent data, so the
        // next onResume does not reload the launch URI. It then returns to the index page without
        // auth headers and returns early.
        if (fromNewIntent) {
            if (findViewById<WebView>(R.id.webView).url != "https://img.example/htmldata/medlemsfordeler/index.html") {
                intent.data = null

                findViewById<WebView>(R.id.webView).loadUrl("https://img.example/htmldata/medlemsfordeler/index.html")

                coopCookieManager.setCookiesEnabled(false)
                setJavaScriptEnabled(false)

                return
            }
        }

        // History navigation applies only when the activity was not reached through onNewIntent;
        // otherwise a press on the index page falls through to super and leaves the activity.
        if (!fromNewIntent && findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()

            return
        }

        super.onBackPressed()
    }

    private fun openSectionLink(url: String) {
        val lastPart = lastPathSegmentOf(url)

        if (lastPart != null) {
            // The last path segment is mapped to a screen name and tracked as a logged-in screen
            // view.
            val linkNumber = MyBenefitsUrlTranslator.screenNameFromPondusUrl(lastPart)

            usageTracker.trackScreenView(linkNumber, true)
        }
    }

    private fun logAction(url: String) {
        val lastPart = lastPathSegmentOf(url)

        if (lastPart != null) {
            val actionNumber = MyBenefitsUrlTranslator.actionNameFromPondusUrl(lastPart)

            // A null result means the segment has no mapped action, and nothing is tracked.
            if (actionNumber != null) {
                usageTracker.trackPondusAction(actionNumber, MyBenefitsUrlTranslator.labelFromActionName(actionNumber, url), url)

                Log.d("UsageTracker", "Logged action: $actionNumber")
            }
        }
    }

    private fun logLinkClick(url: String) {
        usageTracker.trackExternalLinkEvent("img.example", url)

        Log.d("UsageTracker", "Logged link clicked: $url")
    }

    private fun lastPathSegmentOf(url: String): String {
        // The whole URL string is used as the path, so the last segment is the text after the
        // final slash; for example, a URL ending in /partner/offers gives "offers".
        val uri = Uri.Builder().path(url).build()

        return uri.lastPathSegment
    }

    companion object {
        private const val KEY_URL = "url"
        private const val KEY_TITLE_RESOURCE_ID = "title_resource_id"
        private const val KEY_TITLE_STRING = "title_string"
        private const val KEY_TRACKING_IS_LOGGED_IN = "tracking_is_logged_in"
        private const val KEY_SCREEN_NAME = "screenName"
        private const val RETURN_URL_BASE = "https://app.example/partner/login/return.html"
        private const val BENEFITS_BASE_URL = "https://app.example/partner/"
        private const val X_TOKEN_HEADER_KEY = "X-Token"
        private const val X_MEMBERSHIP_HEADER_KEY = "X-MembershipNumber"

        /**
         * Builds the intent that loadIntentUrl reads. The URL is passed through
         * UrlHelper.prepareUrl first, and the title resource ID is turned into its string before
         * it is stored.
         */
        fun createLaunchIntent(
            context: Context,
            url: String,
            titleResourceId: Int,
            titleString: String?,
            trackingIsLoggedIn: Boolean,
            screenName: String?
        ): Intent {
            val transformedUrl = UrlHelper.prepareUrl(context, url)
            val intent = Intent(context, MyBenefitsWebView::class.java)
            intent.putExtra(KEY_URL, transformedUrl)
            intent.putExtra(KEY_TITLE_RESOURCE_ID, context.getString(titleResourceId))
            intent.putExtra(KEY_TITLE_STRING, titleString)
            intent.putExtra(KEY_TRACKING_IS_LOGGED_IN, trackingIsLoggedIn)
            intent.putExtra(KEY_SCREEN_NAME, screenName)
            return intent
        }
    }
}
