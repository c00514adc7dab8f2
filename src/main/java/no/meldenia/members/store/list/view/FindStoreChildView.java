/*
 * Expanded detail row for one store in the list. bind fills opening hours, an optional comment, up
 * to three address lines, the phone number, the offers section and the service list from a Store.
 * It also keeps the store and a StoreActionListener, and taps on the offers, address and phone
 * areas forward that store to the listener. bind must therefore run before any tap reaches the
 * click methods.
 */
package no.meldenia.members.store.list.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tortevio.aquarius.utils.Strings;
import com.tortevio.util.phone.PhoneNumber;

import no.meldenia.members.R;
import no.meldenia.members.domain.Store;
import no.meldenia.members.store.list.StoreActionListener;
import no.meldenia.members.utils.HtmlCompat;
import no.meldenia.members.utils.OpeningHoursTextBuilder;

public class FindStoreChildView extends LinearLayout {

  @BindView(R.id.store_opening_hours_view)
  TextView openingHours;
  @BindView(R.id.store_navigate_address_title1)
  TextView addressTitle1;
  @BindView(R.id.store_navigate_address_title2)
  TextView addressTitle2;
  @BindView(R.id.store_navigate_address_subtitle)
  TextView addressSubtitle;
  @BindView(R.id.store_phone_number)
  TextView phoneNumber;
  @BindView(R.id.special_opening_hours_text_view)
  TextView commentView;
  @BindView(R.id.store_store_offers_view)
  LinearLayout storeOffersContainer;
  @BindView(R.id.store_services_container)
  StoreServicesView servicesView;

  /**
   * Both are set only by bind and read by the click handlers at the bottom.
   */
  private Store store;
  private StoreActionListener listener;

  public FindStoreChildView(Context context) {
    super(context);
    init(context);
  }

  /**
   * The layout is inflated into this view before ButterKnife.bind, because binding looks the
   * annotated fields up among the inflated children. Each constructor runs it.
   */
  private void init(Context context) {
    inflate(context, R.layout.find_store_child_view, this);
    ButterKnife.bind(this);
  }

  public FindStoreChildView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public FindStoreChildView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public void bind(Store store, StoreActionListener action) {
    this.store = store;
    listener = action;

    showOffersVisibility(store);
    showAddress(store);
    String openingHoursText = OpeningHoursTextBuilder.buildOpeningHoursText(store);
    // The opening hours text is HTML and is rendered through HtmlCompat. A separate plain
    // description built from the same hours is set as the content description for screen readers.
    openingHours.setText(HtmlCompat.fromHtml(openingHoursText));
    openingHours.setContentDescription(OpeningHoursTextBuilder.convertHoursToAccessibilityText(store.openingHours, getContext()));
    // Only null hides the comment; an empty string still makes the view visible with no text.
    if (store.comment != null) {
      commentView.setText(store.comment);
      commentView.setVisibility(VISIBLE);
    } else {
      commentView.setVisibility(GONE);
    }
    // The display form of the parsed number is shown here, while callStore in the activity dials
    // the dial form of the same parse.
    phoneNumber.setText(PhoneNumber.parse(store.phoneNumber).toDisplayString());

    servicesView.bind(store.storeServices);

  }

  /**
   * Each address line is hidden when Strings.isNotEmpty fails, so a store with only a first line
   * shows a single line and no gap.
   */
  private void showAddress(Store store) {
    if (Strings.isNotEmpty(store.addressLine1)) {
      addressTitle1.setVisibility(VISIBLE);
      addressTitle1.setText(store.addressLine1);
    } else {
      addressTitle1.setVisibility(GONE);
    }
    if (Strings.isNotEmpty(store.addressLine2)) {
      addressTitle2.setVisibility(VISIBLE);
      addressTitle2.setText(store.addressLine2);
    } else {
      addressTitle2.setVisibility(GONE);
    }
    String addressSubtitle = formatAddressSubtitle(store);
    if (Strings.isNotEmpty(addressSubtitle)) {
      this.addressSubtitle.setVisibility(VISIBLE);
      this.addressSubtitle.setText(addressSubtitle);
    } else {
      this.addressSubtitle.setVisibility(GONE);
    }
  }

  /**
   * Joins postal code and city with a comma, so "1234" and "Town" give "1234, Town". If one is
   * empty the other is returned alone, and if both are empty it returns null, which showAddress
   * treats as empty and hides.
   */
  private String formatAddressSubtitle(Store store) {
    if (Strings.isEmpty(store.postalCode) && Strings.isEmpty(store.city)) {
      return null;
    } else if (Strings.isEmpty(store.postalCode)) {
      return store.city;
    } else if (Strings.isEmpty(store.city)) {
      return store.postalCode;
    }

    return store.postalCode + ", " + store.city;
  }

  private void showOffersVisibility(Store store) {
    if (store.hasStoreOffers) {
      storeOffersContainer.setVisibility(View.VISIBLE);
    } else {
      storeOffersContainer.setVisibility(View.GONE);
    }
  }

  @OnClick void storeOfferClicked() {
    listener.openStoreOffers(store);
  }

  @OnClick void addressViewClicked() {
    listener.navigateToStore(store);
  }

  @OnClick void phoneViewClicked() {
    listener.callStore(store);
  }
}
