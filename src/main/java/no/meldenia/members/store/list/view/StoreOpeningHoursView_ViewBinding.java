/*
 * Looks up the required opening hours text view under source and stores it in the target's field.
 * unbind nulls that field and throws IllegalStateException if it is called after the bindings are
 * already cleared. No click listeners are set up, so there is nothing else to undo.
 */
package no.meldenia.members.store.list.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import no.meldenia.members.R;

public class StoreOpeningHoursView_ViewBinding implements Unbinder {
  private StoreOpeningHoursView target;

  public StoreOpeningHoursView_ViewBinding(StoreOpeningHoursView target, View source) {
    this.target = target;

    target.openingHoursText =
        Utils.findRequiredViewAsType(source, R.id.store_opening_hours_text, "field 'openingHoursText'", TextView.class);
  }

  @Override
  public void unbind() {
    StoreOpeningHoursView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.openingHoursText = null;
  }
}
