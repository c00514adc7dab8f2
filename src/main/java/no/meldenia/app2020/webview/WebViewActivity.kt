/*
 * Hosts a full-screen WebView that is configured by a serialized WebviewConfig and reports what
 * happens in it as JSON WebviewEvent strings sent by local broadcast. onCreate inflates the layout
 * through applyNavigationBar, applies the web settings, installs a WebViewClient and loads the
 * configured URL. Configs that arrive later, by broadcast or onNewIntent, go through applyConfig,
 * which repeats the same steps on the existing view. Every navigation passes through
 * shouldOverrideUrl, which decides whether a URL loads in the view, is left to Flutter, or is
 * launched outside the app. Load failures go to reportError, and the companion's messenger must be
 * set by newIntent before the action-sheet button can open its channel.
 */
package no.meldenia.app2020.webview

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import android.support.v7.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import res.AnimationIds
import res.DrawableIds
import res.StringIds

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

import java.util.Locale

import databinding.ActivityWebviewBinding

import no.meldenia.app2020.usage_tracking.AnalyticsParameter
import no.meldenia.app2020.usage_tracking.ParameterValueType

import app.analytics.AnalyticsTracker

import payment.AeraRegistrar

import webviewsupport.ActionSheetHandler
import webviewsupport.ExternalUrlLauncher
import webviewsupport.WebviewEventType
import webviewsupport.WebviewType

class WebViewActivity : AppCompatActivity() {

    /**
     * Current config, replaced by applyConfig. shouldOverrideUrl, onResume, onDestroy and
     * reportError all read it, so onCreate assigns it before any of them can run.
     */
    private lateinit var webViewConfig: WebviewConfig
    /**
     * Created on the first tap of the "more" button and reused for later taps.
     */
    lateinit var channelToFlutter: MethodChannel
    /**
     * Stays false until onPageFinished. While it is false, shouldOverrideUrl lets every
     * non-"store:" URL load and records it as loadedUrl, so redirects during the first load pass
     * through unchecked. loadInitialUrl resets it for each new config.
     */
    private var pageLoaded = false
    /**
     * The URL whose failures count as main-page failures in reportError. It is never assigned when
     * the config URL is empty; reportError's catch then absorbs the resulting exception.
     */
    lateinit var loadedUrl: String

    companion object {
        /**
         * Shared by all instances and overwritten by each newIntent call. The action-sheet click
         * handler reads it, so newIntent must have run in this process first.
         */
        private lateinit var messenger: BinaryMessenger

        /**
         * The config travels as a Serializable extra under "CONFIG", the same key that onCreate,
         * onNewIntent and urlReceiver read back.
         */
        fun newIntent(
            context: Context,
            flutterMessenger: BinaryMessenger,
            config: WebviewConfig
        ): Intent {
            messenger = flutterMessenger
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("CONFIG", config)
            return intent
        }

    }

    val logTag = "WebViewActivity"

    private lateinit var binding: ActivityWebviewBinding

    /**
     * Returns true when the WebView must not navigate by itself. The checks run in a fixed order:
     * the "store:" scheme is caught first, even before the first page finishes, then the
     * first-load pass-through, then the internal-URL check, and last the reload with extra
     * headers.
     */
    private fun shouldOverrideUrl(url: String): Boolean {
        val lowercaseUrl = url.lowercase();
        if (lowercaseUrl.startsWith("store:")) {
            sendEvent(
                WebviewEvent(
                    url = url,
                    eventType = WebviewEventType.InternalUrlWillOpen.key(),
                    webviewType = webViewConfig.webviewType
                )
            )
            // send event and do NOT continue and launch the url, this is handled in Flutter
            return true;
        }

        // Before the first onPageFinished every URL is allowed, and the latest one becomes
        // loadedUrl.
        if (!pageLoaded) {
            loadedUrl = url
            return false
        }

        if (url != webViewConfig.url && !webViewConfig.allowAllUrlsInWebview) {
            // Urls that are not internal are reported and not loaded in the web view
            val incomingSchemeHostPath = Uri.parse(url.lowercase(Locale.getDefault()))
            val incomingScheme = incomingSchemeHostPath.scheme ?: ""
            val incomingHost = incomingSchemeHostPath.host ?: ""
            var incomingPath = incomingSchemeHostPath.path ?: ""
            if (incomingPath == "/" ) {
                incomingPath = "";
            }


            // An entry matches when scheme and host are equal and either the entry has no path or
            // the incoming path starts with it. For example, an entry with path /account matches
            // /account/orders and also /accounting, because this is a plain prefix test. A null
            // internalUrls list makes every URL external.
            val isFoundInInInternalUrls = webViewConfig.internalUrls?.any { internalUrl ->
                val scheme = internalUrl.scheme
                val host = internalUrl.host
                var path = internalUrl.path ?: ""
                if (path == "/") {
                    path = ""
                }
                val result = (incomingScheme == scheme
                        && incomingHost == host
                        && (path == "" || incomingPath.startsWith(path)))
                result

            } ?: false
            // External URLs are reported before any launching, and the method then returns true so
            // the WebView never loads them.
            if (!isFoundInInInternalUrls) {
                sendEvent(
                    WebviewEvent(
                        url = url,
                        eventType = WebviewEventType.ExternalUrlOpened.key(),
                        webviewType = webViewConfig.webviewType
                    )
                )
                // For this host nothing is opened from here; the ExternalUrlOpened event sent
                // above is the only thing that leaves the activity.
                if (incomingScheme == "https" && incomingHost == "store.example") {
                    Log.i(logTag, "Launching external url from flutter for seamless transfer to store.example")
                } else if (incomingHost.contains("store", true)) {
                    // Hosts containing "store" get utm_id = 10 appended
                    val urlWithUtm = Uri.parse(url).buildUpon()
                        .appendQueryParameter("utm_id", "10")
                        .build()
                        .toString()
                    // The utm parameter is added to the url as received, so the launched address
                    // keeps the case of the one reported in the event.
                    ExternalUrlLauncher.open(this, url = urlWithUtm)
                } else {
                    // Other external URLs are launched unchanged.
                    ExternalUrlLauncher.open(this, url);
                }
                return true
            }
        }


        // Reached for the start URL, for internal matches, and for every URL when
        // allowAllUrlsInWebview is set.
        sendEvent(
            WebviewEvent(
                url = url,
                eventType = WebviewEventType.InternalUrlWillOpen.key(),
                webviewType = webViewConfig.webviewType
            )
        )

        // With extra headers, the view is told to load the URL again with the headers and the
        // original navigation is cancelled. Without this step, in-page navigations would load
        // without the headers. When false is returned, the WebView navigates normally.
        if (!webViewConfig.additionalHeaders.isNullOrEmpty()) {
            binding.webView.loadUrl(url, webViewConfig.additionalHeaders!!)
            return true
        }

        return false
    }

    /**
     * Sends an in-process broadcast with the action "SEND_WEBVIEW_EVENT_ACTION". Only receivers
     * registered with LocalBroadcastManager in this process get it.
     */
    fun sendEvent(event: WebviewEvent) {
        val intent = Intent("SEND_WEBVIEW_EVENT_ACTION")
        intent.putExtra("WEBVIEW_EVENT_ACTION_INTENT_EXTRA", event.toJsonString())
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Applies a config that arrives after onCreate. binding must already exist, because
     * applyWebSettings uses it before applyNavigationBar could inflate it.
     */
    fun applyConfig(config: WebviewConfig) {
        this.webViewConfig = config
        // This fallback uses the same values as the one in onCreate.
        val decoration = config.decoration ?: Decoration(4294967295L, 4278203495L, 4294967295L, 4282691583L)
        applyWebSettings(config, decoration)
        applyNavigationBar(config.title, decoration, config.useSmallNavigationBar ?: false)
        loadInitialUrl(config)
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. ACTION_NEW_URL reconfigures and
     * reloads this same view, and ACTION_CLOSE finishes the activity with the transition.
     */
    private val urlReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context, intent: Intent) {
            if ("ACTION_NEW_URL" == intent.action) {
                val config: WebviewConfig = intent.getSerializableExtra("CONFIG") as WebviewConfig
                applyConfig(config)
            } else if ("ACTION_CLOSE" == intent.action) {
                closeWithTransition()
            } else Log.w(logTag, "Received unexpected broadcast : $intent")
        }
    }


    /**
     * Results are passed on to the payment plugin when one is registered; the null-safe call skips
     * this otherwise.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AeraRegistrar.getPlugin()?.forwardActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back first walks the WebView history, and only closes the activity when there is no history
     * left.
     */
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
            closeWithTransition()
        }
    }

    /**
     * The order matters: applyNavigationBar must run before anything touches binding, because that
     * is where the layout is inflated and set as content.
     */
    @SuppressLint("SetJavaScriptEnabled", "RestrictedApi", "ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()

        // First initiate config with default params if the loading below fails
        var config = WebviewConfig(
            url = "",
            title = "",
            userAgent = "",
            enableJavascript = true,
            additionalHeaders = hashMapOf(),
            allowAllUrlsInWebview = true,
            webviewType = WebviewType.generic,
            decoration = Decoration(4294967295L, 4278203495L, 4294967295L, 4282691583L)
        )

        // Loading the config for this webview from the intent
        try {
            // A missing extra yields null, and casting null to the non-null type throws. The catch
            // then keeps the default config, whose empty URL makes loadInitialUrl load nothing.
            config = intent.getSerializableExtra("CONFIG") as WebviewConfig
        } catch (e: Exception) {
            // Keep the default config
        }

        this.webViewConfig = config

        // For coopay views, FLAG_SECURE blocks screenshots and screen capture. On Android 13 and
        // above, the recents thumbnail is disabled as well.
        if (config.webviewType == WebviewType.coopay) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                setRecentsScreenshotEnabled(false)
            }
        }

        val decoration = config.decoration ?: Decoration(4294967295L, 4278203495L, 4294967295L, 4282691583L)

        applyNavigationBar(config.title, decoration, config.useSmallNavigationBar ?: false)
        binding.loadingIndicator.visibility = View.VISIBLE

        applyWebSettings(config, decoration)
        // The client is installed before loadInitialUrl, so the first load already reaches
        // shouldOverrideUrl and onPageFinished.
        binding.webView.webViewClient = createWebViewClient()
        // This static call turns debugging off for every WebView in the process, not only this
        // one.
        WebView.setWebContentsDebuggingEnabled(false)
        binding.backArrow.setOnClickListener { closeWithTransition() }
        binding.backArrow.contentDescription =
            "${resources.getString(StringIds.backArrow)}. "

        // The receiver is registered before the first load, so close or new-URL broadcasts sent
        // during loading are handled.
        val intentFilter = IntentFilter("ACTION_NEW_URL")
        intentFilter.addAction("ACTION_CLOSE")
        LocalBroadcastManager.getInstance(this).registerReceiver(urlReceiver, intentFilter)

        loadInitialUrl(config)

        // Forward the url if this activity was opened by a VIEW intent
        val intent = intent
        // A VIEW intent's data string is forwarded as ACTION_URL_ACTION_RECEIVED. If the data
        // string is null, the extra is null too.
        if (Intent.ACTION_VIEW == intent?.action) {
            val urlAction = intent.dataString
            val broadcastIntent = Intent("ACTION_URL_ACTION_RECEIVED")
            broadcastIntent.putExtra("ACTION_URL_ACTION_VALUE", urlAction)
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)
        }
    }

    /**
     * Sends WebviewClosed with an empty URL, stops listening for broadcasts, and turns off
     * third-party cookies for this view if they were on.
     */
    override fun onDestroy() {
        super.onDestroy()
        sendEvent(
            WebviewEvent(
                url = "",
                eventType = WebviewEventType.WebviewClosed.key(),
                webviewType = webViewConfig.webviewType
            )
        )
        LocalBroadcastManager.getInstance(this).unregisterReceiver(urlReceiver)
        val cm: CookieManager = CookieManager.getInstance()
        if (cm.acceptThirdPartyCookies(binding.webView)) {
            cm.setAcceptThirdPartyCookies(binding.webView, false)
        }
    }

    /**
     * getIntent still returns the original intent, because setIntent is not called. The new
     * intent's URL is forwarded the same way as in onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Forward the url if this activity was opened by a VIEW intent
        if (Intent.ACTION_VIEW == intent?.action) {
            val urlAction = intent.dataString
            val broadcastIntent = Intent("ACTION_URL_ACTION_RECEIVED")
            broadcastIntent.putExtra("ACTION_URL_ACTION_VALUE", urlAction)
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)
        }

        // An intent without a "CONFIG" extra throws on the cast and is ignored, so the current
        // page stays.
        try {
            applyConfig(intent?.getSerializableExtra("CONFIG") as WebviewConfig)
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * A coopay view hands itself to the payment plugin on every resume, so the plugin always holds
     * the activity in the foreground.
     */
    override fun onResume() {
        super.onResume()

        // Give the payment plugin the current activity
        if (webViewConfig.webviewType == WebviewType.coopay)
            AeraRegistrar.getPlugin()?.updateActivity(this)
    }

    /**
     * overridePendingTransition must come after finish to replace the default exit animation.
     */
    fun closeWithTransition() {
        finish()
        overridePendingTransition(AnimationIds.enterAnim, AnimationIds.exitAnim)
    }

    fun applyNavigationBar(title: String, decoration: Decoration, useSmallNavigationBar: Boolean) {

        // The first call, from onCreate, inflates and sets the layout; later calls from
        // applyConfig only restyle it.
        if (!this::binding.isInitialized) {
            binding = ActivityWebviewBinding.inflate(layoutInflater)
            val layout = binding.root
            setContentView(layout)
            // On API 35 and above, the system bar insets are applied as top margins on the back
            // arrow, the "more" button and the small title, and as a bottom margin on the root.
            // Returning CONSUMED stops child views from receiving the insets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(layout) { _, windowInsets ->
                    val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

                    binding.backArrow.layoutParams =
                        (binding.backArrow.layoutParams as ViewGroup.MarginLayoutParams).apply {
                            topMargin = insets.top
                        }

                    binding.more.layoutParams =
                        (binding.more.layoutParams as ViewGroup.MarginLayoutParams).apply {
                            topMargin = insets.top
                        }
                    binding.smallTitle.layoutParams =
                        (binding.smallTitle.layoutParams as ViewGroup.MarginLayoutParams).apply {
                            topMargin = insets.top
                        }

                    layout.layoutParams =
                        (layout.layoutParams as ViewGroup.MarginLayoutParams).apply {
                            bottomMargin = insets.bottom
                        }

                    WindowInsetsCompat.CONSUMED
                }
            }
        }

        // Exactly one of the two titles is given the text; the other is hidden.
        if (useSmallNavigationBar) {
            binding.title.visibility = View.GONE
            binding.smallTitle.text = title
        } else {
            binding.title.text = title
            binding.smallTitle.visibility = View.GONE
        }

        // Colors are stored as Long and truncated to an ARGB Int; for example, 0xFF112233 becomes
        // -15654349.
        binding.title.setTextColor(decoration.navBarTextColor.toInt())
        binding.smallTitle.setTextColor(decoration.navBarTextColor.toInt())
        window.statusBarColor = decoration.navBarBackgroundColor.toInt()
        val decorView = window.decorView

        // A background luminance above 0.179 sets the light-status-bar flag, and this assignment
        // replaces all other UI flags. The else branch clears only that bit and keeps the rest.
        if (ColorUtils.calculateLuminance(decoration.navBarBackgroundColor.toInt()) > 0.179) {
            // Using black system icons if the background color is light
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Using white system icons if the background color is dark
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility =
                    decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }

        binding.navigationBar.setBackgroundColor(decoration.navBarBackgroundColor.toInt())
        binding.backArrow.setImageDrawable(getTintedDrawable(DrawableIds.backArrow, decoration.navBarActionColor.toInt()))

        // Read from webViewConfig rather than a parameter, so callers must assign webViewConfig
        // before this call, as onCreate and applyConfig both do.
        val actionSheet = webViewConfig.actionSheet;
        if (actionSheet != null) {
            binding.more.visibility = View.VISIBLE;
            binding.more.setImageDrawable(getTintedDrawable(DrawableIds.more, decoration.navBarActionColor.toInt()))
            // If messenger was never set by newIntent, the channel creation throws and the catch
            // only logs it.
            binding.more.setOnClickListener {
                try {
                    if (!this::channelToFlutter.isInitialized) {
                        channelToFlutter = MethodChannel(
                            messenger,
                            "WebviewActionSheetActions"
                        )
                    }

                    ActionSheetHandler.show(
                        this,
                        channelToFlutter,
                        layoutInflater,
                        actionSheet,
                    )
                } catch (e: Exception) {
                    Log.w(logTag, "Creating and calling channel to flutter failed", e)
                }
            }
            binding.more.contentDescription =
                "${resources.getString(StringIds.more)}. "
        } else {
            binding.more.visibility = View.GONE
        }
    }

    /**
     * Nullable options are applied only when they are non-null, so an absent value leaves the
     * earlier setting in place. For example, useCache=false followed by a config with
     * useCache=null keeps LOAD_NO_CACHE. DOM storage is turned on with JavaScript but never turned
     * off.
     */
    private fun applyWebSettings(config: WebviewConfig, decoration: Decoration) {
        binding.webView.setBackgroundColor(decoration.webViewBackgroundColor.toInt())
        binding.webView.settings.userAgentString = config.userAgent
        binding.webView.settings.javaScriptEnabled = config.enableJavascript

        if (config.enableJavascript) binding.webView.settings.domStorageEnabled = true

        // Passing true also deletes the cache files on disk, not only the in-memory cache.
        config.clearCache?.let { if (it) binding.webView.clearCache(true) }
        config.useCache?.let { if (!it) binding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE }
        config.enableThirdPartyCookies?.let {
            val cookieManager: CookieManager = CookieManager.getInstance()
            cookieManager.setAcceptThirdPartyCookies(binding.webView, it)
        }
        config.useBuiltInZoomControls?.let { binding.webView.settings.builtInZoomControls = it }
        config.loadWithOverviewMode?.let { binding.webView.settings.loadWithOverviewMode = it }
        config.displayZoomControls?.let { binding.webView.settings.displayZoomControls = it }
    }

    private fun createWebViewClient() = object : WebViewClient() {

        // Both overloads route into shouldOverrideUrl; the String overload serves older platform
        // versions. A null URL returns false, so the WebView loads it normally.
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            return request.url?.toString()?.let {
                shouldOverrideUrl(it)
            } ?: false
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return url?.let {
                shouldOverrideUrl(url)
            } ?: false
        }

        // Fires for every page that finishes, not only the first. From this point on,
        // shouldOverrideUrl applies the internal-URL checks.
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            pageLoaded = true
            url?.let {
                sendEvent(
                    WebviewEvent(
                        url = url,
                        eventType = WebviewEventType.InternalUrlOpened.key(),
                        webviewType = webViewConfig.webviewType
                    )
                )
            }
            binding.loadingIndicator.visibility = View.INVISIBLE
        }

        // Fires for failed subresources as well as the main page; reportError filters these for
        // non-coopay views by comparing against loadedUrl.
        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            val url = request.url
            Log.w(logTag, "onReceivedError for URL $url   error:${error.errorCode}  description:${error.description}")
            val errorText = "onReceivedError (${error.errorCode}):${error.description}"
            reportError(errorText, request.url.toString())
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedHttpError(
            view: WebView,
            request: WebResourceRequest,
            errorResponse: WebResourceResponse
        ) {
            Log.w(
                logTag,
                "onReceivedHttpError (${errorResponse.statusCode}) for URL ${request.url}  reason:${errorResponse.reasonPhrase}"
            )
            // Failed favicon requests are logged but not reported.
            if (!request.url.toString().endsWith("/favicon.ico"))
                reportError(
                    "onReceivedHttpError (${errorResponse.statusCode}):${errorResponse.reasonPhrase}",
                    request.url.toString()
                )
            super.onReceivedHttpError(view, request, errorResponse)
        }


        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler,
            error: SslError
        ) {
            Log.w(logTag, "onReceivedSslError for URL ${error.url}   error:$error")
            val errorText = "onReceivedSslError:$error"
            reportError(errorText, error.url.toString())
            // The base implementation cancels the load, so the page does not continue after a
            // certificate error.
            super.onReceivedSslError(view, handler, error)
        }
    }

    /**
     * Throws for an unknown resource id. SRC_ATOP keeps the drawable's alpha shape and replaces
     * its colors with the given one.
     */
    private fun getTintedDrawable(id: Int, color: Int): Drawable {
        val drawable = ContextCompat.getDrawable(this, id)
            ?: throw IllegalArgumentException("No drawable found for id : $id")

        drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        return drawable
    }

    /**
     * An empty URL loads nothing and leaves pageLoaded and loadedUrl unchanged.
     */
    private fun loadInitialUrl(config: WebviewConfig) {
        if (config.url.isNotEmpty()) {
            val extraHeaders = config.additionalHeaders
            pageLoaded = false
            loadedUrl = config.url
            if (extraHeaders.isNullOrEmpty()) {
                binding.webView.loadUrl(config.url)
            } else {
                binding.webView.loadUrl(config.url, extraHeaders)
            }
        }
    }

    fun reportError(errorMessage: String, url: String?) {
        try {
            if (!this.isFinishing) {
                if (webViewConfig.webviewType == WebviewType.coopay) {
                    AnalyticsTracker(this).trackEvent(
                        listOf(
                            AnalyticsParameter(
                                parameterName = "opening_context",
                                value = webViewConfig.openingContext,
                                valueType = ParameterValueType.stringValue
                            ),
                            AnalyticsParameter(
                                parameterName = "error_category",
                                value = webViewConfig.errorCategory,
                                valueType = ParameterValueType.stringValue
                            ),
                            AnalyticsParameter(
                                parameterName = "url",
                                value = url,
                                valueType = ParameterValueType.stringValue
                            ),
                            AnalyticsParameter(
                                parameterName = "errorMessage",
                                value = errorMessage,
                                valueType = ParameterValueType.stringValue
                            ),
                        ),
                        "debugging_webview_error"
                    )
                } else if (loadedUrl == url) {
                    // Only report events for the webview specific url
                    sendEvent(
                        WebviewEvent(
                            url = webViewConfig.url,
                            eventType = WebviewEventType.MainUrlFailed.key(),
                            webviewType = webViewConfig.webviewType
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // This catch also covers a loadedUrl that was never assigned.
            Log.w(logTag, e)
        }
    }
}
