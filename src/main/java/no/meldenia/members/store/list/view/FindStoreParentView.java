/*
 * Collapsed header row of a store in the list. bind shows the store name, chain logo, today's
 * opening hours with an open or closed icon and an optional distance, and keeps a click listener
 * that receives this view on tap. The owner toggles selected or unselected styling and the
 * expanded state. setExpanded swaps the arrow icon and can animate its turn, keeping the
 * accumulated angle in rotation so each animation starts where the last one ended.
 */
package no.meldenia.members.store.list.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import no.meldenia.members.R;
import no.meldenia.members.domain.Store;
import no.meldenia.members.store.StoreDistanceHelper;
import no.meldenia.members.store.maps.StoreResourceProvider;
import no.meldenia.members.utils.location.LocationHelper;

public class FindStoreParentView extends LinearLayout {

  @BindView(R.id.find_store_view_title)
  TextView titleView;
  @BindView(R.id.find_store_view_subtitle)
  TextView subtitleView;
  @BindView(R.id.store_logo)
  ImageView storeLogo;
  @BindView(R.id.expand_icon_view)
  ImageView expandIconView;
  @BindView(R.id.find_store_view_distance)
  TextView distanceView;
  /**
   * Set by bind; onStoreClicked calls it, so bind must run before the row can be tapped.
   */
  private View.OnClickListener storeClickListener;
  /**
   * Current angle of the expand icon in degrees, updated after each animation and kept within
   * -359..359 by the remainder below.
   */
  private int rotation = 0;

  public FindStoreParentView(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    inflate(context, R.layout.find_store_parent_view, this);
    ButterKnife.bind(this);
    // The title starts in the unselected colour, which showUnselected also uses.
    titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
  }

  public FindStoreParentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public FindStoreParentView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public void bind(Store store, View.OnClickListener clickListener, Location location, boolean showDistance) {
    storeClickListener = clickListener;

    titleView.setText(store.name);
    // The logo drawable and its content description are both chosen by the store's chainId.
    storeLogo.setImageDrawable(ContextCompat.getDrawable(getContext(),
        StoreResourceProvider.getIconReference(store.chainId)));
    storeLogo.setContentDescription(StoreResourceProvider.getContentDescription(store.chainId));
    showDistance(store, showDistance, location);
    setOpeningHoursToday(store);
  }

  private void setOpeningHoursToday(Store store) {
    // store.openingHours and its today entry must be non-null here.
    subtitleView.setText(store.openingHours.today.text);
    int drawable = store.openingHours.isOpenNow ? R.drawable.store_opened : R.drawable.store_closed;
    // The open or closed drawable goes in the end (right) slot; 0 leaves the other three slots
    // empty.
    subtitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
  }

  private void showDistance(Store store, boolean showDistance, Location location) {
    // Distance is hidden when the caller disables it or when StoreDistanceHelper cannot compute it for
    // this location.
    if (!StoreDistanceHelper.canComputeStoreDistance(store, location) || !showDistance){
      distanceView.setText("");
      distanceView.setVisibility(View.GONE);
    } else {
      String distanceText =
          LocationHelper.distanceAsString(StoreDistanceHelper.computeDistance(store, location));
      distanceView.setText(distanceText);
      distanceView.setVisibility(View.VISIBLE);
    }
  }


  public void showSelected() {

    // The checkmark replaces the chain logo; the logo comes back only when bind runs again.
    storeLogo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_checkmark_blue));
    titleView.setTextColor(ContextCompat.getColor(getContext(),
        R.color.colorPrimary));
    titleView.setTypeface(Typeface.create("sans-serif-medium",
        Typeface.NORMAL));

  }

  @OnClick void onStoreClicked() {
    storeClickListener.onClick(this);
  }

  public void showUnselected() {
    titleView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
  }

  /**
   * The icon is swapped in both states even when animate is false. Expanding turns it by -180
   * degrees and collapsing by +180.
   */
  public void setExpanded(boolean expanded, boolean animate) {
    if (expanded) {
      expandIconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_expand_less));

      if (animate) {
        animateRotation(-180);
      }
    } else {
      expandIconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_expand_more));
      if (animate) {
        animateRotation(180);
      }
    }
  }

  /**
   * Starting at rotation 0, an expand animates 0 to -180 and stores -180, and a collapse then
   * animates -180 to 0. Two expands in a row go 0 to -180, then -180 to -360, and -360 % 360
   * stores 0, which looks the same. Each animation lasts 250 ms.
   */
  private void animateRotation(int degree) {
    ObjectAnimator animation =
        ObjectAnimator.ofFloat(expandIconView, "rotation", rotation, rotation + degree);
    animation.setDuration(250);
    animation.start();


    rotation += degree;
    rotation %= 360;
  }

  public void setExpandIconVisible(boolean visible) {
    expandIconView.setVisibility(visible ? VISIBLE : GONE);
  }

  public void setOpeningHoursVisible(boolean visible) {
    subtitleView.setVisibility(visible ? VISIBLE : GONE);
  }
}
