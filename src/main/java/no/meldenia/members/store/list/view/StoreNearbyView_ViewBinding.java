/*
 * Binds StoreNearbyView's title, distance and icon fields to required views under source and sends
 * taps on the whole source view to selectStore, which ignores them while the row has no click
 * listener. unbind nulls the three fields and removes the debounced listener. Calling it after the
 * bindings are cleared throws IllegalStateException.
 */
package no.meldenia.members.store.list.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import no.meldenia.members.R;

public class StoreNearbyView_ViewBinding implements Unbinder {
  private StoreNearbyView target;

  private View source;

  public StoreNearbyView_ViewBinding(final StoreNearbyView target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.store_view_title, "field 'titleView'", TextView.class);
    target.distanceView = Utils.findRequiredViewAsType(source, R.id.store_view_distance, "field 'distanceView'", TextView.class);
    target.storeViewIcon =
        Utils.findRequiredViewAsType(source, R.id.store_view_icon, "field 'storeViewIcon'", ImageView.class);
    // Stored so unbind can later detach the listener from this same view.
    this.source = source;
    source.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectStore();
      }
    });
  }

  @Override
  public void unbind() {
    StoreNearbyView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.distanceView = null;
    target.storeViewIcon = null;

    source.setOnClickListener(null);
    source = null;
  }
}
