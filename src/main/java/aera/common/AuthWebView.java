/*
 * Hosts an authentication web page in a full-size WebView, layered with a centered loading overlay
 * and a centered error panel with a retry button, and switches between them by fading alpha. The
 * constructor builds the views, then creates authHandler. Its execute call binds two JavaScript
 * bridges, installs an AuthWebViewClient for the url and loads it. Page results arrive through the
 * bridges and are posted to the UI thread before reaching the success or error callback. The
 * canRetry flag, set false only by showError, gates the retry button, which reruns the runnable
 * stored by loadWithCallbacks.
 */
package aera.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import aera.auth.ErrorCode;
import aera.auth.SdkError;
import aera.auth.StringIds;

import app.logging.ApiLevels;
import app.logging.Logger;
import app.logging.LoggerFactory;
import app.logging.StringUtils;

public class AuthWebView extends BaseErrorView {

    public Logger logger = LoggerFactory.getLogger(this.getClass());
    public WebView webView;
    public LinearLayout loadingView;
    public TextView loadingText;
    /**
     * Inverted gate for the retry button: a click reruns retryRunnable only while this is false.
     */
    public boolean canRetry = true;
    public TaskRunner authHandler;

    /**
     * Views are added as WebView, error panel, then loading overlay, so by default the later ones
     * draw over the WebView; all three start at alpha 0, and showContent runs only after they
     * exist.
     */
    public AuthWebView(final Context context, String title, String description, String number, final boolean acceptThirdPartyCookies) {
        super(context, title, description, number);
        setupWebView(context, acceptThirdPartyCookies);
        setupErrorViews(context);
        setupLoadingViews(context);
        showContent(context, title, description, number);
        authHandler = new TaskRunner() {
            @Override
            public void execute(final String url, final Runnable onFinished, final Callback<SdkError> errorCallback, final Callback<VerificationResult> successCallback) {
                // Removing both bridges first drops the objects tied to the previous execute's
                // callbacks before new ones are added under the same names.
                webView.removeJavascriptInterface("handler");
                webView.removeJavascriptInterface("errHandler");
                webView.addJavascriptInterface(new Object() {
                    @JavascriptInterface
                    public void handleAuthenticationError(final String errorCode) {
                        logger.debug("handleAuthenticationError: " + errorCode);

                        // Bridge methods are called off the UI thread, so the callback work is
                        // posted to this view.
                        AuthWebView.this.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.removeJavascriptInterface("errHandler");
                                Telemetry.log("Cancel and other errors");
                                // Code "1000" or an empty code maps to USER_CANCELLED, and any
                                // other code maps to the other failure ErrorCode; e.g. "42" gives
                                // that failure code with detail "AuthError:42".
                                if (StringUtils.isNotEmpty(errorCode)) {
                                    if ("1000".equals(errorCode)) {
                                        errorCallback.apply(new SdkError(ErrorCode.USER_CANCELLED, "Operation failed", null, "AuthError:" + errorCode));
                                    } else {
                                        errorCallback.apply(new SdkError(ErrorCode.BANKID_FAILED, "Operation failed", null, "AuthError:" + errorCode));
                                    }
                                } else {
                                    errorCallback.apply(new SdkError(ErrorCode.USER_CANCELLED, "Operation failed", null, "AuthError:" + errorCode));
                                }
                            }
                        });
                    }
                }, "errHandler");
                webView.addJavascriptInterface(new Object() {
                    @JavascriptInterface
                    public void handleAuthenticationResponse(final String publicKey, final String token, final String payload) {
                        AuthWebView.this.post(new Runnable() {
                            @Override
                            public void run() {
                                // successCallback runs inside the try, so an exception it throws,
                                // not only one from the setters, reaches errorCallback as
                                // INITIALIZATION_ERROR carrying the exception message.
                                try {
                                    VerificationResult result = new VerificationResult();
                                    result.setToken(token);
                                    result.setPublicKey(publicKey);
                                    result.setPayload(payload);
                                    webView.removeJavascriptInterface("handler");
                                    successCallback.apply(result);
                                } catch (Exception e) {
                                    errorCallback.apply(new SdkError(ErrorCode.INITIALIZATION_ERROR, e.getMessage(), null));
                                }
                            }
                        });
                    }
                }, "handler");
                webView.getSettings().setDomStorageEnabled(true);
                // A fresh client per execute binds this url with onFinished and errorCallback,
                // reports failures only for exactly this url, and fires at most one of the two.
                webView.setWebViewClient(new AuthWebViewClient(context, url, onFinished, errorCallback));
                webView.loadUrl(url);
            }
        };
    }

    public TaskRunner getAuthHandler() {
        return authHandler;
    }

    /**
     * Only fades the overlay and clears its text; the other panels keep their alpha.
     */
    public void hideLoading() {
        loadingView.animate().alpha(0);
        loadingText.setText("");
    }

    public final void setupWebView(Context context, final boolean acceptCookies) {
        if (ApiLevels.supportsWindowInsets()) {
            // Pads this view by the top and bottom system bar insets and consumes them, so child
            // views receive no insets.
            ViewCompat.setOnApplyWindowInsetsListener(this, new androidx.core.view.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(0, systemBarInsets.top, 0, systemBarInsets.bottom);
                    return WindowInsetsCompat.CONSUMED;
                }
            });
        }

        webView = new WebView(context);
        addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The page stays invisible until showWebView fades it in.
        webView.setAlpha(0);

        WebSettings settings = webView.getSettings();
        // JavaScript is required for the bridges; file-scheme access is turned off in all three
        // forms.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // Where supported, the third-party setting applies to this WebView only; otherwise the
        // process-wide CookieManager accept flag is set, which affects every WebView.
        if (ApiLevels.supportsThirdPartyCookies()) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, acceptCookies);
        } else {
            CookieManager.getInstance().setAcceptCookie(acceptCookies);
        }

        String userAgent = settings.getUserAgentString() + " authsdk/1.64";
        settings.setUserAgentString(userAgent);
    }

    /**
     * Fades the other panels out and brings biometricView to full alpha at translationY 0;
     * canRetry returns to true, so retry clicks only log.
     */
    public void showBiometricView() {
        canRetry = true;
        logger.debug("showBiometricView");
        webView.animate().alpha(0);
        errorView.animate().alpha(0);
        loadingView.animate().alpha(0);
        biometricView.animate().alpha(1);
        biometricView.animate().translationY(0);
    }

    public void showWebView() {
        canRetry = true;
        webView.animate().alpha(1);
        // errorView becomes GONE only once its fade ends, leaving layout and touch handling after
        // the animation; showError makes it VISIBLE again.
        errorView.animate().alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                errorView.setVisibility(GONE);
            }
        });
        loadingView.animate().alpha(0);

        animateOut();
    }


    /**
     * Setting canRetry false here is what arms the retry button. The panel shows the error's
     * reason as its title and its suggestion as its message, and lastError keeps the error.
     */
    public void showError(SdkError error) {
        canRetry = false;
        lastError = error;
        webView.animate().alpha(0);
        errorView.setVisibility(VISIBLE);
        errorView.animate().alpha(1);
        loadingView.animate().alpha(0);
        errorTitle.setText(error.getReason());
        errorMessage.setText(error.getSuggestion());
        animateOut();
    }

    /**
     * Unlike the other show methods, this leaves canRetry unchanged.
     */
    public final void showLoadingMessage(String description) {
        webView.animate().alpha(0);
        errorView.animate().alpha(0);
        loadingView.animate().alpha(1);
        loadingText.setText(description);
        animateOut();
    }

    public void load(final String url, final Runnable onFinished) {
        loadWithCallbacks(url, onFinished, null);
    }

    /**
     * onFinished must be non-null because the runnable calls it. The runnable runs once at once
     * and is kept in retryRunnable, so the retry button repeats the same url and onFinished.
     * lastError is cleared, and cancel replaces any earlier cancelCallback.
     */
    public void loadWithCallbacks(final String url, final Runnable onFinished, Runnable cancel) {
        lastError = null;
        cancelCallback = cancel;
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                AuthWebView.loadUrlInternal(AuthWebView.this, url);
                onFinished.run();
            }
        };
        retryRunnable.run();
    }

    /**
     * Only switches to the loading overlay, with the url itself as the overlay text.
     */
    public static void loadUrlInternal(final AuthWebView okView, String url) {
        okView.showLoadingMessage(url);
    }

    /**
     * The text sits above the spinner, both centered, and the overlay starts hidden.
     */
    private void setupLoadingViews(final Context context) {
        loadingView = new LinearLayout(context);
        loadingView.setOrientation(LinearLayout.VERTICAL);
        loadingView.setAlpha(0);
        loadingText = new TextView(context);
        ProgressBar loadingSpinner = new ProgressBar(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        loadingView.addView(loadingText, layoutParams);
        loadingView.addView(loadingSpinner, layoutParams);

        RelativeLayout.LayoutParams centerViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        addView(loadingView, centerViewParams);
    }

    public void setupErrorViews(final Context context) {
        this.errorView = new LinearLayout(context);
        this.errorView.setOrientation(LinearLayout.VERTICAL);
        this.errorView.setAlpha(0);
        this.errorTitle = new TextView(context);
        this.errorMessage = new TextView(context);
        Button errorButton = new Button(context);
        errorButton.setText(StringIds.RETRY);
        // Trace: showError sets canRetry false, so a click runs retryRunnable, which shows the
        // loading overlay and calls onFinished. canRetry stays false until showWebView or
        // showBiometricView, so each later click reruns it. With no retryRunnable, a click does
        // nothing.
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.debug("onClick");

                if (retryRunnable != null) {
                    if (canRetry) {
                        logger.debug("disableErrorRetryButton");
                    } else {
                        retryRunnable.run();
                    }
                }
            }
        });


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        this.errorView.addView(errorButton, layoutParams);
        this.errorView.addView(this.errorTitle, layoutParams);
        this.errorView.addView(this.errorMessage, layoutParams);

        RelativeLayout.LayoutParams centerViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        addView(this.errorView, centerViewParams);
    }
}
