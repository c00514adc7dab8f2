package no.meldenia.members.accounting.overview_list;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import no.meldenia.members.R;

/**
 * The label over a group of rows in the benefit totals list (months of this year, earlier years).
 */
public class BenefitTotalsLabelView extends LinearLayout {

  @BindView(R.id.header_label_view)
  TextView headerLabel;

  public BenefitTotalsLabelView(Context context) {
    super(context);
    inflate(context, R.layout.benefit_totals_label_view, this);
    // Must follow inflate: a required ButterKnife binding throws when the header view is not there
    // yet.
    ButterKnife.bind(this);
  }

  public void setHeaderLabelText(String text) {
    headerLabel.setText(text);
  }
}
