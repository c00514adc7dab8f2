/*
 * Loads a wallet page into a WebView. The page URL is fetched from PaymentFacade off the main
 * thread and then loaded, with a progress bar covering the wait. A failed fetch, an SSL error or a
 * main-frame load error each go to showError, which hides the web view and progress bar and shows
 * a server error text. The subscription is kept so onDestroy can dispose it.
 */
package no.meldenia.members.payment.onboarding

import android.content.Context
import android.content.Intent
import android.net.http.SslError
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
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.web_view_activity.*
import no.meldenia.members.R
import no.meldenia.members.payment.remote.PaymentFacade

class WalletWebViewActivity : AppCompatActivity() {

    /**
     * Built on first use, which happens inside loadWalletUrl's callable, so construction runs on
     * the io thread.
     */
    private val remotePaymentFacade by lazy { PaymentFacade(this) }

    /**
     * Kept so onDestroy can cancel an unfinished fetch; otherwise its callbacks could reach the
     * views of a destroyed activity.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_view_activity)

        // Shown before the fetch starts; the success path and the error path each hide it again.
        progressBar.visibility = View.VISIBLE
        setupWebView()

        loadWalletUrl()
    }

    private fun loadWalletUrl() {
        // The fetch runs on an io thread and its result is delivered on the main thread, where the
        // views may be touched. Any exception thrown by the fetch arrives in the error callback.
        disposable = Single.fromCallable { remotePaymentFacade.fetchPaymentWalletHwp() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.i(TAG, "Single attempt successfully got wallet-url" + it.url)
                    webView.loadUrl(it.url)
                    progressBar.visibility = View.GONE
                }, {
                    Log.w(TAG, "Fetching URL for BankID failed", it)
                    showError()
                })
    }

    private fun setupWebView() {
        // Set before loadWalletUrl runs, so these callbacks cover the first page load.
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse) {
                // HTTP errors delivering an HTML body are left for the page to display; other
                // content types of the main page replace it with the error message.
                if (errorResponse.mimeType != "text/html" && request?.isForMainFrame == true) {
                    showError()
                }
            }

            // Every SSL error leads to the error screen, whichever resource it comes from.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                showError()
            }

            // Errors from subresources are ignored, and only a failing main page shows the error.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) showError()
            }

            // Returning false keeps all navigation inside this WebView, and the String overload
            // below does the same for platform versions that call it instead.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return false
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        }
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    /**
     * Only hides views: the page stays loaded behind them and nothing retries.
     */
    private fun showError() {
        errorTextView.text = getString(R.string.error_server)
        progressBar.visibility = View.GONE
        webView.visibility = View.GONE
    }

    companion object {
        private val TAG = javaClass.simpleName

        /**
         * Needs no extras, because the activity fetches its own URL.
         */
        fun createIntent(context: Context) = Intent(context, WalletWebViewActivity::class.java)
    }
}
