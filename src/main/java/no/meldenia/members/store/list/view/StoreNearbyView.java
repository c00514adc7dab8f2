package no.meldenia.members.store.list.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import no.meldenia.members.R;

/**
 * Nearby-store row with title, distance and icon. Taps go to clickListener when one is set;
 * otherwise they are ignored.
 */
public class StoreNearbyView extends LinearLayout {

  @BindView(R.id.store_view_title)
  TextView titleView;
  @BindView(R.id.store_view_distance)
  TextView distanceView;
  @BindView(R.id.store_view_icon)
  ImageView storeViewIcon;

  private View.OnClickListener clickListener;

  protected StoreNearbyView() {
    super(null);
  }

  @OnClick void selectStore() {
    if (clickListener != null) {
      clickListener.onClick(this);
    }
  }
}
