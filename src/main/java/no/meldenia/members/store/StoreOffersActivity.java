/*
 * Shows a store's offer leaflet in a WebView, below a header with the store name, chain icon and
 * today's opening hours. The store comes either from an intent extra, which fixes it and hides the
 * picker row, or from StoreFacade's preferred store, which leaves the picker visible. Tapping the
 * picker opens the list package's StoreOffersActivity. With singleActivityStack that screen
 * replaces this one; otherwise it returns a store through onActivityResult, which redraws the
 * header and reloads the page. On destroy, the postal-search stores and the store cache are
 * cleared.
 */
package no.meldenia.members.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import no.meldenia.members.R;
import no.meldenia.members.analytics.UsageTrackerFacade;
import no.meldenia.members.domain.Store;
import no.meldenia.members.domain.offer.StoreChainType;
import no.meldenia.members.store.maps.StoreResourceProvider;
import no.meldenia.members.utils.FontHelper;

public class StoreOffersActivity extends AppCompatActivity {

  /**
   * Marks the store-picker request so onActivityResult handles only that result.
   */
  private static final int REQUEST_CODE = 101;

  @BindView(R.id.select_store_title_view) LinearLayout selectStoreTitleView;
  @BindView(R.id.select_store_no_store_selected_view) TextView noStoreSelectedView;
  @BindView(R.id.find_store_view_title) TextView storeTitleView;
  @BindView(R.id.store_view_icon) ImageView selectStoreIcon;
  @BindView(R.id.select_store_view) RelativeLayout selectStoreView;
  @BindView(R.id.find_store_view_subtitle) TextView storeSubTitleView;
  @BindView(R.id.store_offers_error_text) TextView errorText;
  @BindView(R.id.store_offers_web_view) WebView webView;
  /**
   * When true, choosing another store replaces this screen instead of returning a result to it.
   */
  private boolean singleActivityStack;
  /**
   * Set by loadStoreFromIntent and replaced by a picked store; the header, title and offer URL all
   * read from it.
   */
  private Store store;
  private String title;
  private ActionBar actionBar;
  private UsageTrackerFacade analytics;
  private StoreChainType storeChainType;

  /**
   * The store travels as a Serializable under the key that loadStoreFromIntent checks. This intent
   * carries no stack flag, so singleActivityStack reads as false.
   */
  public static Intent createIntentForStore(Context context, Store store) {
    Bundle extras = new Bundle();
    extras.putSerializable("store.extra", store);
    Intent intent = new Intent(context, StoreOffersActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    intent.putExtras(extras);
    return intent;
  }

  /**
   * No store extra is added here, so the screen falls back to the preferred store and shows the
   * picker; the chain type is passed on to the picker screen.
   */
  public static Intent createIntentForChain(Context context, boolean singleActivityStack, StoreChainType storeChainType) {
    Intent intent = new Intent(context, StoreOffersActivity.class);
    intent.putExtra("EXTRA_IS_SINGLE_ACTIVITY_STACK", singleActivityStack);
    intent.putExtra("EXTRA_STORE_CHAIN_TYPE", storeChainType);
    return intent;
  }

  public static Intent createIntent(Context context, boolean singleActivityStack) {
    Intent intent = new Intent(context, StoreOffersActivity.class);
    intent.putExtra("EXTRA_IS_SINGLE_ACTIVITY_STACK", singleActivityStack);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.store_offers_activity);
    ButterKnife.bind(this);
    readIntentExtras();
    // Analytics must exist before loadStoreFromIntent, which tracks an offer event on the
    // store-extra path.
    initAnalytics();
    // The store and title must be known before setupViews, which uses the title for the toolbar
    // and the store's id for the URL.
    loadStoreFromIntent();
    setupViews();
    initAnalytics();
  }

  private void readIntentExtras() {
    // An absent flag reads as false and an absent chain type as null.
    singleActivityStack = getIntent().getBooleanExtra("EXTRA_IS_SINGLE_ACTIVITY_STACK", false);
    storeChainType = (StoreChainType) getIntent().getSerializableExtra("EXTRA_STORE_CHAIN_TYPE");
  }

  private void initAnalytics() {
    this.analytics = new UsageTrackerFacade(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Counted on every resume, not only at creation.
    analytics.trackScreenView("Kundeavis", true);
  }

  private void setupViews() {
    setupWebView();
    setupToolbar();
    updateStoreHeader();
  }

  private void setupToolbar() {
    // Uses the title chosen in loadStoreFromIntent.
    FontHelper.setActionBarFont(getSupportActionBar(), this, title);
    actionBar = getSupportActionBar();
    actionBar.setHomeActionContentDescription(R.string.content_description_back);
  }

  private void updateStoreHeader() {
    // A nameless store shows the nearby-stores text and hides the title and subtitle; the icon is
    // left as it is. A named store fills in the title and the opening hours.
    if (store.name == null || store.name.isEmpty()) {
      noStoreSelectedView.setText(getString(R.string.stores_nearby_title));
      noStoreSelectedView.setVisibility(View.VISIBLE);
      storeSubTitleView.setVisibility(View.GONE);
      storeTitleView.setVisibility(View.GONE);
    } else {
      updateStoreTitle();
      updateOpeningHours();
    }
  }

  private void updateStoreTitle() {
    storeTitleView.setText(store.name);
    selectStoreIcon.setImageDrawable(ContextCompat.getDrawable(this, StoreResourceProvider.getIconReference(store.chainId)));
    selectStoreIcon.setContentDescription(StoreResourceProvider.getContentDescription(store.chainId));
  }

  private void updateOpeningHours() {
    storeSubTitleView.setText(store.openingHours.today.text);
    // The open or closed icon goes in the end slot; a 0 for the other slots means no drawable
    // there.
    int icon = store.openingHours.isOpenNow  ? R.drawable.store_opened : R.drawable.store_closed;
    storeSubTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
  }

  @OnClick(R.id.select_store_view)
  void startSelectStoreActivity() {
    // This is the list package's StoreOffersActivity, a different class with the same simple name,
    // so it is written fully qualified.
    Intent intent = no.meldenia.members.store.list.StoreOffersActivity.createIntent(this, true, singleActivityStack, storeChainType);
    // With a single stack, the picker replaces this screen by starting and then finishing.
    // Otherwise this screen waits for the picked store under REQUEST_CODE.
    if (singleActivityStack) {
      startActivity(intent);
      finish();
    } else {
      startActivityForResult(intent, REQUEST_CODE);
    }
  }

  private void loadStoreFromIntent() {
    if (getIntent().hasExtra("store.extra")) {
      // A store passed in is fixed, so the picker row is hidden and the store's name becomes the
      // toolbar title.
      store = (Store) getIntent().getExtras().get("store.extra");
      selectStoreView.setVisibility(View.GONE);
      title = store.name;
      analytics.trackStoreOfferEvent(store.name);
    } else {
      // Without an extra, the membership's preferred store is shown and the picker stays
      // available, under the generic offers title.
      store = new StoreFacade(this).getPreferredStoreForMembership();
      selectStoreView.setVisibility(View.VISIBLE);
      title = getString(R.string.store_offers_title);
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void setupWebView() {
    // Together with LOAD_NO_CACHE and the app cache turned off, this makes each load fetch the
    // offers from the network.
    webView.clearCache(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Fires on any failed resource request; only a failed main page hides the whole web
        // view.
        if (request.isForMainFrame()) {
          showError(getString(R.string.error_loading_content));
        }
      }
    });
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setAppCacheEnabled(false);
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    // A store without an id loads nothing and hides the web view, while the header and picker stay
    // in place.
    if (store.id != null) {
      webView.loadUrl(buildOfferUrl());
    } else {
      webView.setVisibility(View.GONE);
    }
  }

  private void showError(String message) {
    webView.setVisibility(View.GONE);
    errorText.setText(message);
    // The error text fades in from fully transparent to opaque.
    errorText.setAlpha(0);
    errorText.animate().alpha(1).start();
  }

  private String buildOfferUrl() {
    // The store id is appended as the id query parameter; for example, id 123 ends the address in
    // ?id=123.
    return "https://leaflet.shop.example/aviser/app/?id=" + store.id;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only an OK result from this screen's own picker changes the store; a cancelled pick leaves
    // the current store and page as they are.
    if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
      store = (Store) data.getExtras().getSerializable("EXTRA_STORE");
      onStoreSelected();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The toolbar's home arrow acts like the back button.
        onBackPressed();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  private void onStoreSelected() {
    // Redraws the header for the picked store. The web view is then made visible again, since a
    // missing id or a load error may have hidden it, and the new store's page is loaded.
    updateStoreTitle();
    updateOpeningHours();
    updateViewVisibility();
    webView.setVisibility(View.VISIBLE);
    String url = buildOfferUrl();
    webView.loadUrl(url);
  }

  private void updateViewVisibility() {
    // Mirrors updateStoreHeader's empty-name rule, and also switches the title row and the
    // subtitle back on for a named store.
    if (store == null || TextUtils.isEmpty(store.name)) {
      noStoreSelectedView.setVisibility(View.VISIBLE);
      selectStoreTitleView.setVisibility(View.GONE);
      storeTitleView.setVisibility(View.GONE);
      storeSubTitleView.setVisibility(View.GONE);
    } else {
      noStoreSelectedView.setVisibility(View.GONE);
      selectStoreTitleView.setVisibility(View.VISIBLE);
      storeTitleView.setVisibility(View.VISIBLE);
      storeSubTitleView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears the postal-search stores and the store cache when this screen goes away.
    new StoreFacade(this).clearPostalSearchStores();
    clearStoreCache();
  }

  private void clearStoreCache() {
    // The cast decides which clean overload receives the null argument.
    new StoreCacheCleaner(this).clean((String) null);
  }
}
