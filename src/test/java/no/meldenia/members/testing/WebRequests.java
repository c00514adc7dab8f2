/*
 * Builds anonymous implementations of the two objects a WebViewClient's onReceivedError receives,
 * with fixed answers. Tests can then hand a client a failed image or other sub-resource load
 * without loading any page.
 */
package no.meldenia.members.testing;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.Map;

/** What a web view tells its client of a page's own resource, such as an image, that failed. */
public final class WebRequests {

    private WebRequests() {
    }

    public static WebResourceRequest subResource(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            // Returning false marks the request as a page's own resource rather than the page
            // itself. The other answers are fixed: GET, no headers, no redirect, no user gesture.
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    public static WebResourceError hostNotFound() {
        return new WebResourceError() {
            // The host-lookup error code is paired with its network error text.
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }
}
