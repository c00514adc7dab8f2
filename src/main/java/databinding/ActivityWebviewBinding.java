package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import no.meldenia.members.R;

/**
 * View binding of layout/activity_webview.xml, written as the view binding generator would.
 */
public final class ActivityWebviewBinding {
    private final LinearLayout rootView;
    public final ImageView backArrow;
    public final ProgressBar loadingIndicator;
    public final ImageView more;
    public final View navigationBar;
    public final TextView smallTitle;
    public final TextView title;
    public final WebView webView;

    private ActivityWebviewBinding(LinearLayout rootView, ImageView backArrow, ProgressBar loadingIndicator,
            ImageView more, View navigationBar, TextView smallTitle, TextView title, WebView webView) {
        this.rootView = rootView;
        this.backArrow = backArrow;
        this.loadingIndicator = loadingIndicator;
        this.more = more;
        this.navigationBar = navigationBar;
        this.smallTitle = smallTitle;
        this.title = title;
        this.webView = webView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityWebviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityWebviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_webview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityWebviewBinding bind(View rootView) {
        return new ActivityWebviewBinding((LinearLayout) rootView,
                rootView.<ImageView>findViewById(R.id.backArrow),
                rootView.<ProgressBar>findViewById(R.id.loadingIndicator),
                rootView.<ImageView>findViewById(R.id.more),
                rootView.findViewById(R.id.navigationBar),
                rootView.<TextView>findViewById(R.id.smallTitle),
                rootView.<TextView>findViewById(R.id.title),
                rootView.<WebView>findViewById(R.id.webView));
    }
}
