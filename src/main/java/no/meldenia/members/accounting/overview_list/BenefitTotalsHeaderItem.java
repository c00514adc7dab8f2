/*
 * Renders the header row of a benefit totals list: a year title, a yield label, yield and
 * consumption amounts, and a chevron. bind chooses between a zero-filled empty state when the item
 * is null and the item's own values otherwise. Only the item path stores the click listener, which
 * the whole-view click handler forwards to. Both item amounts go through formatAmount, which draws
 * their last two characters smaller.
 */
package no.meldenia.members.accounting.overview_list;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import no.meldenia.members.R;
import no.meldenia.members.utils.DateFormatter;

public class BenefitTotalsHeaderItem extends ConstraintLayout {

  @BindView(R.id.yearly_text_label)
  TextView yearlyTextLabel;
  @BindView(R.id.member_yield_label)
  TextView memberYieldLabel;
  @BindView(R.id.member_yield_amount_view)
  TextView memberYieldAmount;
  @BindView(R.id.member_consumption_amount_view)
  TextView memberConsumptionAmount;
  @BindView(R.id.chevron_right_image)
  ImageView chevronRight;

  /**
   * Set only by showBenefitTotals; while it is null, onEntityClicked ignores clicks.
   */
  private OnClickListener clickListener;

  public BenefitTotalsHeaderItem(Context context) {
    super(context);
    initView(context);
  }

  private void initView(Context context) {
    // Inflates into this view itself, so ButterKnife.bind(this) below finds the layout's children
    // under this view.
    inflate(context, R.layout.benefit_totals_header_item, this);

    ButterKnife.bind(this);

  }

  public void bind(OverviewItem item, View.OnClickListener clickListener) {
    if (item == null) {
      showEmptyState();
    } else {
      showBenefitTotals(item, clickListener);
    }

  }

  private void showEmptyState() {
    // The empty state titles itself with the current year from DateFormatter rather than an item's
    // time dimension.
    yearlyTextLabel.setText(getContext().getString(R.string.benefit_accounting_current_year_title, DateFormatter
        .getCurrentYearOnly()));
    // Fixed placeholder strings; they skip formatAmount, so their last two characters keep full
    // size.
    memberYieldAmount.setText("0,00 kr");
    memberConsumptionAmount.setText("0,00 kr");
    chevronRight.setVisibility(GONE);
  }

  private void showBenefitTotals(OverviewItem overviewItem, View.OnClickListener clickListener) {
    this.clickListener = clickListener;

    yearlyTextLabel.setText(
        getContext().getString(R.string.benefit_accounting_current_year_title, overviewItem.getTimeDimension()));
    memberYieldLabel.setText(overviewItem.getYieldLabel());
    memberYieldAmount.setText(formatAmount(overviewItem.getYieldAmount()));
    memberConsumptionAmount.setText(formatAmount(overviewItem.getConsumptionAmount()));
  }

  @OnClick
  void onEntityClicked() {
    // Guards the empty state, where no listener has been stored.
    if (clickListener != null) {
      clickListener.onClick(this);
    }
  }

  // Shrinks the last two characters of the amount text
  private Spannable formatAmount(String memberYieldAmount) {
    Spannable span = new SpannableString(memberYieldAmount);
    // 0.8 means the affected characters are drawn at 80% of the view's text size.
    float relativeSize = 0.8f;
    RelativeSizeSpan sizeSpan = new RelativeSizeSpan(relativeSize);
    // Precondition: the amount text has at least two characters, or the start index goes negative.
    // Example: "125,50" has length 6, so the start is 4 and the span covers "50".
    int startPos = memberYieldAmount.length() - 2;
    span.setSpan(sizeSpan, startPos, memberYieldAmount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return span;
  }
}
