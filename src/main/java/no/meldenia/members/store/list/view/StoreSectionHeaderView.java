/*
 * Section header row for the store list: it inflates its layout, binds the label, gives it the
 * primary colour, and setTitle replaces the label text.
 */
package no.meldenia.members.store.list.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import no.meldenia.members.R;

public class StoreSectionHeaderView extends LinearLayout {

  @BindView(R.id.store_section_label_text_view)
  TextView titleView;

  public StoreSectionHeaderView(Context context) {
    super(context);
    init(context);
  }

  /**
   * Inflation must come before ButterKnife.bind so titleView exists when it is looked up, and
   * binding must come before the colour is set on it.
   */
  private void init(Context context) {
    inflate(context, R.layout.stores_nearby_section_header, this);
    ButterKnife.bind(this);
    titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
  }

  public void setTitle(String title) {
    titleView.setText(title);
  }
}
