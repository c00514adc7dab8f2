/*
 * Holds the opening hours text view that its binding class fills in; the view has no behaviour of
 * its own.
 */
package no.meldenia.members.store.list.view;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import no.meldenia.members.R;

public class StoreOpeningHoursView extends LinearLayout {

  @BindView(R.id.store_opening_hours_text)
  TextView openingHoursText;

  protected StoreOpeningHoursView() {
    super(null);
  }
}
