/*
 * Connects FindStoreChildView's annotated fields to views found under source and wires three tap
 * targets to its click methods; unbind undoes both. Each lookup is required, so a missing id or
 * wrong view type makes the constructor fail instead of leaving a null field. The three clickable
 * views are kept in fields only so unbind can remove their debounced listeners. A second call to
 * unbind throws IllegalStateException.
 */
package no.meldenia.members.store.list.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import no.meldenia.members.R;

public class FindStoreChildView_ViewBinding implements Unbinder {
  private FindStoreChildView target;

  private View storeOffersView;

  private View navigationView;

  private View phoneView;

  public FindStoreChildView_ViewBinding(final FindStoreChildView target, View source) {
    this.target = target;

    // One local is reused for the three clickable lookups; each is copied to its own field before
    // the next lookup replaces it.
    View view;
    target.openingHours = Utils.findRequiredViewAsType(source, R.id.store_opening_hours_view, "field 'openingHours'", TextView.class);
    target.commentView = Utils.findRequiredViewAsType(source, R.id.special_opening_hours_text_view, "field 'commentView'", TextView.class);
    target.addressTitle1 = Utils.findRequiredViewAsType(source, R.id.store_navigate_address_title1, "field 'addressTitle1'", TextView.class);
    target.addressTitle2 =
        Utils.findRequiredViewAsType(source, R.id.store_navigate_address_title2, "field 'addressTitle2'", TextView.class);
    target.addressSubtitle =
        Utils.findRequiredViewAsType(source, R.id.store_navigate_address_subtitle, "field 'addressSubtitle'", TextView.class);
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.store_phone_number, "field 'phoneNumber'", TextView.class);
    // The offers container is both a field and a click target, so it is found once and then cast.
    // The description names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.store_store_offers_view, "field 'storeOffersContainer' and method 'storeOfferClicked'");
    target.storeOffersContainer = Utils.castView(view, R.id.store_store_offers_view, "field 'storeOffersContainer'", LinearLayout.class);
    storeOffersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.storeOfferClicked();
      }
    });
    target.servicesView =
        Utils.findRequiredViewAsType(source, R.id.store_services_container, "field 'servicesView'", StoreServicesView.class);
    // The navigation and phone areas are click targets only, so they are not stored on the target
    // view.
    view = Utils.findRequiredView(source, R.id.store_navigation_view, "method 'addressViewClicked'");
    navigationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addressViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.store_phone_view, "method 'phoneViewClicked'");
    phoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.phoneViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FindStoreChildView target = this.target;
    // Clearing target first makes a repeated unbind fail here instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.openingHours = null;
    target.commentView = null;
    target.addressTitle1 = null;
    target.addressTitle2 = null;
    target.addressSubtitle = null;
    target.phoneNumber = null;
    target.storeOffersContainer = null;
    target.servicesView = null;

    // Removing the listeners drops the anonymous classes that hold target, so the views no longer
    // reach the unbound row.
    storeOffersView.setOnClickListener(null);
    storeOffersView = null;
    navigationView.setOnClickListener(null);
    navigationView = null;
    phoneView.setOnClickListener(null);
    phoneView = null;
  }
}
