/*
 * Watches one WebView load for a single url. A network or HTTP error on exactly that url becomes
 * one NETWORK_GENERAL_ERROR callback, and a finished page becomes one pageFinishedCallback run.
 * Each path nulls both callbacks after it fires, so per client at most one of them runs, and only
 * once.
 */
package aera.common;

import android.content.Context;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import aera.auth.Constants;
import aera.auth.ErrorCode;
import aera.auth.SdkError;
import aera.auth.StringIds;

import app.logging.Logger;
import app.logging.LoggerFactory;

public class AuthWebViewClient extends WebViewClient {

    public final Context context;
    public final String url;
    /**
     * Left non-final so both callbacks can be cleared after first use.
     */
    public Runnable pageFinishedCallback;
    public Callback errorCallback;

    public static final boolean DEBUG_ENABLED = Constants.DEBUG;
    public Logger logger = LoggerFactory.getLogger(this.getClass());


    @Override
    public void onLoadResource(final WebView view, final String url) {
        logger.debug("onLoadResource: " + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        notifyErrorForUrl(failingUrl);
        logger.debug("The webView with the following url " + failingUrl + " failed, errorCode " + errorCode);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        notifyErrorForUrl(request.getUrl().toString());
        logger.debug("The webView with the following url " + request.getUrl().toString() + " failed, errorCode " + error.getDescription());
    }
    @Override
    public void onReceivedHttpError(
            WebView view, WebResourceRequest request, WebResourceResponse response) {
        super.onReceivedHttpError(view, request, response);

        notifyErrorForUrl(request.getUrl().toString());
        logger.debug("The webView with the following url " + request.getUrl().toString() + " failed, errorCode " + response.getStatusCode());
    }

    /**
     * All three error hooks land here. The match is exact String.equals, so a subresource, a
     * redirect or a differently written url (one with an added trailing slash) is only logged.
     * Example: the page url answering 404 reaches onReceivedHttpError, matches, and errorCallback
     * gets the error; a later onPageFinished then finds pageFinishedCallback null.
     */
    public final void notifyErrorForUrl(String failingUrl) {
        if (url.equals(failingUrl) && errorCallback != null) {
            errorCallback.apply(new SdkError(
                    ErrorCode.NETWORK_GENERAL_ERROR,
                    context.getString(StringIds.NETWORK_ERROR_REASON),
                    context.getString(StringIds.NETWORK_ERROR_SUGGESTION)
            ));
            errorCallback = null;
            pageFinishedCallback = null;
        }
    }

    public AuthWebViewClient(Context context, String url, Runnable pageFinishedCallback, Callback errorCallback) {
        this.context = context;
        this.url = url;
        this.pageFinishedCallback = pageFinishedCallback;
        this.errorCallback = errorCallback;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageFinishedCallback != null) {
            pageFinishedCallback.run();
        }

        pageFinishedCallback = null;
        errorCallback = null;

        logger.debug("The webView with the following url " + url + " has finished loading");
    }
}
