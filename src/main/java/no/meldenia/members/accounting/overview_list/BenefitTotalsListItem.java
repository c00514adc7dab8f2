/*
 * Renders one row of the benefit totals list: a time dimension badge, a yield label, and yield and
 * consumption amounts shown exactly as the item supplies them. bind copies the item's strings into
 * the views and stores the click listener that a click on the whole row forwards to. It styles the
 * badge light for monthly items and dark for every other period. The separator is only ever made
 * visible here, and nothing in this view hides it again.
 */
package no.meldenia.members.accounting.overview_list;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import no.meldenia.members.R;

public class BenefitTotalsListItem extends ConstraintLayout {

  @BindView(R.id.time_dimension_view)
  TextView timeDimensionView;
  @BindView(R.id.member_yield_label)
  TextView memberYieldLabel;
  @BindView(R.id.member_yield_amount_view)
  TextView memberYieldAmount;
  @BindView(R.id.member_consumption_amount_view)
  TextView memberConsumptionAmount;
  @BindView(R.id.separator)
  View separatorView;
  /**
   * Read by onEntityClicked with no null check, so bind must run before the row can be clicked.
   */
  private View.OnClickListener clickListener;

  public BenefitTotalsListItem(Context context) {
    super(context);
    initView(context);
  }

  private void initView(Context context) {

    inflate(context, R.layout.benefit_totals_item, this);

    ButterKnife.bind(this);
  }

  public void bind(OverviewItem item, View.OnClickListener clickListener) {

    this.clickListener = clickListener;
    setTimeDimension(item.getTimeDimension());
    setMemberYieldLabel(item.getYieldLabel());
    setMemberYieldAmount(item.getYieldAmount());
    setMemberConsumptionAmount(item.getConsumptionAmount());

    // Only Period.MONTH gets the light badge; every other period falls to the dark branch.
    if(item.getPeriod().equals(OverviewItem.Period.MONTH)) {
      applyLightStyle();
    }
    else {
      applyDarkStyle();
    }
  }

  public void setTimeDimension(String timeDimension) {
    timeDimensionView.setText(timeDimension);
  }

  public void setMemberYieldAmount(String yieldAmount) {
    memberYieldAmount.setText(yieldAmount);
  }

  public void setMemberYieldLabel(String yieldLabel) {
    memberYieldLabel.setText(yieldLabel);
  }

  public void setMemberConsumptionAmount(String consumptionAmount) {
    memberConsumptionAmount.setText(consumptionAmount);
  }

  /**
   * Both styles set the background and the text colour, so a reused row never keeps the previous
   * item's badge look.
   */
  public void applyDarkStyle() {
    timeDimensionView.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.bg_dark_blue_circle));
    timeDimensionView.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorDetail));
  }

  public void applyLightStyle() {
    timeDimensionView.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.bg_light_blue_circle));
    timeDimensionView.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary));
  }

  /**
   * One-way: the view has no counterpart that hides the separator.
   */
  public void showSeparator() {
    separatorView.setVisibility(View.VISIBLE);
  }

  @OnClick
  void onEntityClicked() {
    clickListener.onClick(this);
  }
}
