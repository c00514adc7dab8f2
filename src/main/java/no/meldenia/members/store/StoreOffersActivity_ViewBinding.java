/*
 * Binds StoreOffersActivity's eight view fields from a source view and sends clicks on the store
 * picker row to startSelectStoreActivity. Each lookup is required, so a missing id or a wrong type
 * throws during construction. unbind nulls every field and removes the click listener, and it may
 * run only once.
 */
package no.meldenia.members.store;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import no.meldenia.members.R;

public class StoreOffersActivity_ViewBinding implements Unbinder {
  private StoreOffersActivity target;

  /**
   * The only view given a listener, kept so that unbind can remove it after the fields are nulled.
   */
  private View viewSelectStore;

  public StoreOffersActivity_ViewBinding(final StoreOffersActivity target, View source) {
    this.target = target;

    View view;
    target.selectStoreTitleView = Utils.findRequiredViewAsType(source, R.id.select_store_title_view, "field 'selectStoreTitleView'", LinearLayout.class);
    target.noStoreSelectedView = Utils.findRequiredViewAsType(source, R.id.select_store_no_store_selected_view, "field 'noStoreSelectedView'", TextView.class);
    target.storeTitleView = Utils.findRequiredViewAsType(source, R.id.find_store_view_title, "field 'storeTitleView'", TextView.class);
    target.selectStoreIcon = Utils.findRequiredViewAsType(source, R.id.store_view_icon, "field 'selectStoreIcon'", ImageView.class);
    // One lookup serves both the selectStoreView field and the click handler.
    view = Utils.findRequiredView(source, R.id.select_store_view, "field 'selectStoreView' and method 'startSelectStoreActivity'");
    target.selectStoreView = Utils.castView(view, R.id.select_store_view, "field 'selectStoreView'", RelativeLayout.class);
    viewSelectStore = view;
    // The debouncing listener collapses rapid repeated taps, so fast taps on the picker row start
    // the picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startSelectStoreActivity();
      }
    });
    target.storeSubTitleView = Utils.findRequiredViewAsType(source, R.id.find_store_view_subtitle, "field 'storeSubTitleView'", TextView.class);
    target.errorText = Utils.findRequiredViewAsType(source, R.id.store_offers_error_text, "field 'errorText'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.store_offers_web_view, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    StoreOffersActivity target = this.target;
    // Guards against a second unbind once the target reference has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectStoreTitleView = null;
    target.noStoreSelectedView = null;
    target.storeTitleView = null;
    target.selectStoreIcon = null;
    target.selectStoreView = null;
    target.storeSubTitleView = null;
    target.errorText = null;
    target.webView = null;

    // The listener is removed through the saved reference, because target.selectStoreView was
    // already set to null above.
    viewSelectStore.setOnClickListener(null);
    viewSelectStore = null;
  }
}
