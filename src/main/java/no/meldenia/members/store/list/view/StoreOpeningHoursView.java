package no.meldenia.members.store.list.view;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

/**
 * Row holding a single opening-hours text view.
 */
public class StoreOpeningHoursView extends LinearLayout {

  @BindView
  TextView openingHoursText;

  protected StoreOpeningHoursView() {
    super(null);
  }
}
