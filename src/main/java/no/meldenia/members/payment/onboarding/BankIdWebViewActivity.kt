/*
 * Runs a BankID identification inside a WebView and then routes the user on from its result. Once
 * the user profile arrives, the code asks the payment backend for a BankID page URL off the main
 * thread and loads it with JavaScript enabled. The page signals its outcome by navigating to a
 * "coop" scheme URL, which is intercepted and handed to handleReturnUrl. A successful return sends
 * the query to the backend to authenticate. The response then leads to a rejection screen, PIN
 * creation, device activation followed by the wallet, or a PIN reset. All background calls share
 * the single disposable field, and each new call or shown error disposes the previous one first.
 */
package no.meldenia.members.payment.onboarding

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.crashlytics.android.Crashlytics

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Callable

import no.meldenia.members.AppIds.ViewIds
import no.meldenia.members.R
import no.meldenia.members.domain.UserProfile
import no.meldenia.members.domain.features.PaymentFeatureState
import no.meldenia.members.login.profile.UserProfileCallback
import no.meldenia.members.login.profile.UserProfileFacade
import no.meldenia.members.payment.remote.PaymentFacade
import no.meldenia.members.transport.TAuthenticationPurpose
import no.meldenia.members.transport.TPaymentActivateOnDeviceRequest
import no.meldenia.members.transport.TPaymentBankIDHWPResponse
import no.meldenia.members.transport.TPaymentBankIDIdentifyRequest
import no.meldenia.members.transport.TPaymentBankIDIdentifyResponse
import no.meldenia.members.utils.CoopLogger
import no.meldenia.members.utils.ErrorMessageResolver
import no.meldenia.members.utils.font.ProximaNovaTextView
import no.meldenia.members.utils.font.TiemposHeadlineMediumTextView

/**
 * Implements UserProfileCallback so the profile loader started in onCreate reports back through
 * onUserProfileFetched or onUserProfileFetchFailed.
 */
class BankIdWebViewActivity : AppCompatActivity(), UserProfileCallback {
    /**
     * Built on first use, which happens inside an io-thread callable. Kotlin's default lazy is
     * synchronized, so only one instance is ever created.
     */
    private val remotePaymentFacadeLazy: PaymentFacade by lazy {
        PaymentFacade(this)
    }

    /**
     * Holds the one background request whose callbacks may still touch the views; null when
     * nothing is pending.
     */
    private var disposable: Disposable? = null
    /**
     * Throws UninitializedPropertyAccessException if read before onUserProfileFetched runs. Both
     * buildIdentifyRequest and processIdentifyResponse read it.
     */
    private lateinit var mobilePayState: PaymentFeatureState
    private val errorMessageResolver = ErrorMessageResolver(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bank_id_web_view)
        // The profile arrives through onUserProfileFetched, which sets mobilePayState and only then
        // fetches the BankID URL. buildIdentifyRequest reads that state, so the fetch must follow
        // the load.
        loadUserProfile()
        // The spinner stays up while the profile and URL load; loadUrl, the URL fetch's success
        // handler or showErrorMessage hide it.
        val progressBar = findViewById<ProgressBar>(ViewIds.progressBar)
        progressBar.visibility = View.VISIBLE
        setupWebView()
    }

    private fun loadUserProfile() {
        val listener = this@BankIdWebViewActivity
        val context = this@BankIdWebViewActivity
        val profileLoader = UserProfileFacade(context, listener)
        val source = UserProfileFacade.DesiredMethodType.FROM_FILE
        profileLoader.fetchUserProfile(source)
    }

    override fun onUserProfileFetched(userProfile: UserProfile) {
        // The double-bang throws a NullPointerException inside this callback if the profile
        // carries no payment feature.
        mobilePayState = userProfile.features.paymentFeature!!.state

        fetchBankIdUrl()
    }

    /**
     * Only an error text is shown here; the retry and cancel buttons appear only through
     * showAuthFailedState.
     */
    override fun onUserProfileFetchFailed(e: Exception) {
        val errorMessage = errorMessageResolver.getErrorMessage(e)
        showErrorMessage(errorMessage)
    }

    override fun onUserProfileUpdated(profile: UserProfile) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val webView = findViewById<WebView>(ViewIds.webView)
        val webSettings = webView.settings
        // JavaScript must be on for the BankID page to run.
        webSettings.javaScriptEnabled = true
        webView.webViewClient = (object : WebViewClient() {

            // This request-based overload is used on newer API levels and the string overload at
            // the next method on older ones. Both treat the scheme the same way. Returning true
            // stops the WebView from loading the "coop" URL itself; false lets any other URL load
            // normally.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val uri = request.url
                if (uri.scheme == "coop") {
                    handleReturnUrl(request.url)
                    return true
                }
                return false
            }

            @SuppressWarnings("deprecation")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri = Uri.parse(url)
                if (uri.scheme == "coop") {
                    handleReturnUrl(uri)
                    return true
                }
                return false
            }

            // Only a non-HTML error response for the main frame reaches the error message, for
            // example a JSON 500 reply to the page request itself.
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse) {
                //Don't bother the user if it's an html page
                if (errorResponse.mimeType == "text/html") {
                    return
                }
                //Sub-resource errors do not break the page itself
                if (request?.isForMainFrame != true) {
                    return
                }

                val message = getString(R.string.error_server)
                showErrorMessage(message)
            }

            // Any certificate problem is shown as a server error. Through showErrorMessage this
            // also cancels the pending request and blanks the page.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                val errorMessage = getString(R.string.error_server)
                showErrorMessage(errorMessage)
            }

            // This overload can check isForMainFrame. The older one below has no frame
            // information, so there every error other than -10 is reported.
            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                //Error code -10 happens if scheme is coop.
                //We handle the coop scheme already. So just ignore.
                if (error.errorCode != -10 && request.isForMainFrame) {
                    val errorMessage = getString(R.string.error_server)
                    showErrorMessage(errorMessage)
                }
                return
            }

            @SuppressWarnings("deprecation")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                //Error code -10 happens if scheme is coop. We handle the coop scheme already. So just ignore.
                if (errorCode != -10) {
                    val errorMessage = getString(R.string.error_server)
                    showErrorMessage(errorMessage)
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
            }
        })
    }

    private fun handleReturnUrl(uri: Uri) {
        if (uri.path == "/auth/return") {
            authenticate(uri.query)
        } else if (uri.path == "/auth/fail") {
            showAuthFailedState()
        } else {
            // Any other path is logged to Crashlytics as well as shown, since the page returned
            // something outside the two expected routes.
            val error = BadReturnUrlException("Return URL is invalid")
            Crashlytics.logException(error)
            val errorMessage = errorMessageResolver.getErrorMessage(error)
            showErrorMessage(errorMessage)
        }
    }

    private fun showAuthFailedState() {
        val errorMessage = getString(R.string.payment_login_bank_id_auth_failed)
        showErrorMessage(errorMessage)

        val authFailedTitle = findViewById<TiemposHeadlineMediumTextView>(ViewIds.authFailedTitle)
        authFailedTitle.visibility = View.VISIBLE

        val retryAuthenticationButton = findViewById<ProximaNovaTextView>(ViewIds.retryAuthenticationButton)
        retryAuthenticationButton.visibility = View.VISIBLE
        val cancelButton = findViewById<ProximaNovaTextView>(ViewIds.cancelButton)
        cancelButton.visibility = View.VISIBLE

        // setOnClickListener replaces the previous listener, so repeated failures do not stack
        // handlers. Retry reuses the mobilePayState already loaded and restores the WebView that
        // showErrorMessage hid.
        findViewById<ProximaNovaTextView>(ViewIds.retryAuthenticationButton).setOnClickListener {
            fetchBankIdUrl()
            findViewById<ProximaNovaTextView>(ViewIds.errorTextView).visibility = View.GONE
            findViewById<ProximaNovaTextView>(ViewIds.retryAuthenticationButton).visibility = View.GONE
            findViewById<ProximaNovaTextView>(ViewIds.cancelButton).visibility = View.GONE
            findViewById<TiemposHeadlineMediumTextView>(ViewIds.authFailedTitle).visibility = View.GONE
            findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
            findViewById<WebView>(ViewIds.webView).visibility = View.VISIBLE
        }

        findViewById<ProximaNovaTextView>(ViewIds.cancelButton).setOnClickListener {
            // Cancel behaves like the back button, leaving this screen without a result.
            onBackPressed()
        }
    }

    private fun showErrorMessage(message: String) {
        // Disposing first means a late success callback cannot reload the WebView or hide the
        // error after it is shown.
        disposeCurrentRequest()
        val errorTextView = findViewById<ProximaNovaTextView>(ViewIds.errorTextView)
        errorTextView.text = message
        errorTextView.visibility = View.VISIBLE
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
        val webView = findViewById<WebView>(ViewIds.webView)
        webView.visibility = View.GONE
        // Loading about:blank drops the BankID page, so no further redirects or errors arrive from
        // it while it is hidden.
        webView.loadUrl("about:blank")
    }

    private fun fetchBankIdUrl() {

        // The callable runs on an io thread, so buildIdentifyRequest and its read of
        // mobilePayState happen there too.
        val callable = Callable<TPaymentBankIDHWPResponse> {
            //Returns the URL to the BankID web page as response.
            getPaymentFacade().requestBankIdUrl(buildIdentifyRequest())
        }

        // On failure the auth-failed state with its retry button is shown, rather than a plain
        // error.
        disposable = Single.fromCallable(callable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    CoopLogger().d("Single attempt successfully got BankID-url : ${response.url}")
                    loadUrl(response.url)
                    findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                }, { error ->
                    showAuthFailedState()
                    Log.w("BANKID_VIEW", "Fetching URL for BankID failed", error)
                })
    }

    private fun loadUrl(url: String) {
        // By the time this runs the fetch has already delivered its result, so this mainly clears
        // the field.
        disposeCurrentRequest()
        findViewById<WebView>(ViewIds.webView).loadUrl(url)
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
    }

    private fun buildIdentifyRequest(): TPaymentBankIDIdentifyRequest {
        // Because it is a when expression over the enum, adding a new state breaks compilation
        // until it is mapped. For example, ENROLLED becomes ACTIVATE_MPAY_ON_DEVICE.
        val purpose = when (mobilePayState) {
            PaymentFeatureState.INACTIVE -> TAuthenticationPurpose.MPAY_ENROLLMENT
            PaymentFeatureState.ENROLLED -> TAuthenticationPurpose.ACTIVATE_MPAY_ON_DEVICE
            PaymentFeatureState.ACTIVE_ON_DEVICE -> TAuthenticationPurpose.PIN_RESET
        }
        return TPaymentBankIDIdentifyRequest().apply {
            this.purpose = purpose
        }
    }

    private fun authenticate(authContext: String?) {
        // Disposing before the new request keeps at most one callback chain alive.
        disposeCurrentRequest()

        val callable = Callable<TPaymentBankIDIdentifyResponse> {
            // A return URL without a query is sent as an empty string.
            getPaymentFacade().authenticate(authContext ?: "")
        }

        disposable = Single.fromCallable(callable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    CoopLogger().d("Single attempt successfully authenticated ${response.authContext}")
                    // If this starts another activity it also finishes this one; in the ENROLLED
                    // case activation is still running, so the WebView is hidden and the spinner
                    // shown.
                    processIdentifyResponse(response)
                    findViewById<WebView>(ViewIds.webView).visibility = View.GONE
                    findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
                }, { error ->
                    showAuthFailedState()
                    Log.w("BANKID_VIEW", "Authentication failed", error)
                })
    }

    private fun processIdentifyResponse(response: TPaymentBankIDIdentifyResponse) {
        val authContext = response.authContext
        val errorCode = response.errorCode
        // The membership check comes first, so NOT_MEMBERSHIP_OWNER rejects for every state.
        // Otherwise the branch matches the purpose chosen in buildIdentifyRequest: INACTIVE
        // creates a PIN, ENROLLED activates the device, and ACTIVE_ON_DEVICE (the else) resets the
        // PIN.
        when {
            errorCode == "NOT_MEMBERSHIP_OWNER" -> {
                startActivity(PaymentOnboardingRejectedActivity.createIntent(this))
                finish()
            }
            mobilePayState == PaymentFeatureState.INACTIVE -> {
                startActivity(PinInputActivity.createIntent(this, authContext, PinInputActivity.PinMode.CREATE_PIN))
                finish()
            }
            mobilePayState == PaymentFeatureState.ENROLLED -> activateOnDevice(authContext)
            else -> {
                startActivity(PinInputActivity.createIntent(this, authContext, PinInputActivity.PinMode.RESET_PIN))
                finish()
            }
        }
    }

    private fun activateOnDevice(authContext: String) {
        val request = TPaymentActivateOnDeviceRequest().apply {
            this.authContext = authContext
        }

        // The authenticate request that led here has already completed; clearing it before storing
        // the new one keeps the single-request rule.
        disposeCurrentRequest()

        val callable = Callable<Unit> {
            getPaymentFacade().activateOnDevice(request)
        }

        // On success the wallet opens and this screen closes; on failure the resolved error is
        // shown with no retry button.
        disposable = Single.fromCallable(callable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.i("BANKID_VIEW", "Successfully activated new device")
                    openWallet()
                }, { error ->
                    val errorMessage = errorMessageResolver.getErrorMessage(error)
                    showErrorMessage(errorMessage)
                    Log.w("BANKID_VIEW", "Device activation failed", error)
                })
    }

    private fun openWallet() {
        startActivity(WalletWebViewActivity.createIntent(this))
        finish()
    }

    private fun disposeCurrentRequest() {
        // Safe-call plus null reset makes repeated calls harmless, including when nothing is
        // pending.
        disposable?.dispose()
        disposable = null
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy stops any callback from reaching views of a destroyed
        // activity.
        disposeCurrentRequest()
        super.onDestroy()
    }

    private fun getPaymentFacade(): PaymentFacade = remotePaymentFacadeLazy

    companion object IntentFactory {
        /**
         * No extras are needed, since the activity loads everything it uses from the user profile.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, BankIdWebViewActivity::class.java)
            return intent
        }
    }

}
