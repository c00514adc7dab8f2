/*
 * Lays out one RecyclerView as a header row, then for each non-empty period a label row and its
 * entries, monthly before yearly. setAdapterData merges both lists into allEntities in that order,
 * so an entity row is bound by subtracting the header and label rows above it. getItemViewType,
 * getItemCount and getPositionOffset each encode this layout and must change together.
 */
package no.meldenia.members.accounting.overview_list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import no.meldenia.members.R;

public class BenefitTotalsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private BenefitTotals headerEntity;
  private List<BenefitTotals> monthlyEntities;
  private List<BenefitTotals> yearlyEntities;
  private List<BenefitTotals> allEntities;
  private Context context;
  private OnBenefitTotalsClickListener listener;

  public BenefitTotalsAdapter(Context context) {
    this.context = context;
  }

  /**
   * Both lists must be non-null, since the merge calls addAll on each; the lists are kept by
   * reference while allEntities is rebuilt, then every row is redrawn.
   */
  public void setAdapterData(BenefitTotals headerEntity,
                             List<BenefitTotals> monthlyEntities,
                             List<BenefitTotals> yearlyEntities) {
    this.headerEntity = headerEntity;
    this.monthlyEntities = monthlyEntities;
    this.yearlyEntities = yearlyEntities;
    initAllEntitiesList();
    notifyDataSetChanged();
  }

  public void setOnEntityClickedListener(OnBenefitTotalsClickListener listener) {
    this.listener = listener;
  }

  private void initAllEntitiesList() {
    allEntities = new ArrayList<>();
    allEntities.addAll(monthlyEntities);
    allEntities.addAll(yearlyEntities);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Type 0 is the header, 2 a label and anything else an entity row; case 2 still matches after
    // default because a Java switch picks the matching label regardless of order.
    switch (viewType) {
      case 0:
        BenefitTotalsHeaderItem view = new BenefitTotalsHeaderItem(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HeaderEntityViewHolder(view);
      default:
        BenefitTotalsListItem listItem = new BenefitTotalsListItem(context);
        listItem.setLayoutParams(new RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new EntityViewHolder(listItem);
      case 2:
        BenefitTotalsLabelView labelView = new BenefitTotalsLabelView(context);
        labelView.setLayoutParams(new RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new LabelViewHolder(labelView);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof HeaderEntityViewHolder) {
      ((HeaderEntityViewHolder) holder).headerItem.bind(headerEntity == null ? null : new OverviewItem(headerEntity), entityClickListener(headerEntity));
    } else if (holder instanceof LabelViewHolder) {
      ((LabelViewHolder) holder).labelView.setHeaderLabelText(determineLabelText(position));
    } else {
      position = position - getPositionOffset(position);
      BenefitTotals entity = allEntities.get(position);
      EntityViewHolder entityViewHolder = (EntityViewHolder) holder;
      entityViewHolder.item.bind(new OverviewItem(entity), entityClickListener(entity));
      // No separator under the last monthly entry (index monthly size minus one) or the last entry
      // overall; with no monthly entries the first test compares against -1 and never matches.
      if (!(position == (allEntities).size() - yearlyEntities.size() - 1) &&
          !(position == (allEntities).size() - 1)) {
        entityViewHolder.item.showSeparator();
      }
    }
  }

  @NonNull
  private View.OnClickListener entityClickListener(final BenefitTotals entity) {
    // The listener must be set before any row is tapped, because the lambda calls it with no null
    // check.
    return v -> listener.onEntityClicked(entity);
  }

  // Number of header and label rows that precede the entity at the given adapter position.
  private int getPositionOffset(int position) {
    // With 2 monthly and 3 yearly entries the rows are header 0, label 1, monthly 2-3, label 4,
    // yearly 5-7; position 3 gives offset 2 and index 1, position 5 gives 3 and index 2, the first
    // yearly entry. With no monthly entries yearly rows start at 2 and always use 2.
    return position > 1
        && (isPositionInMonthlyEntityRange(position) || isMonthlyEntitiesEmpty())
        ? 2
        : 3;
  }

  private boolean isPositionInMonthlyEntityRange(int position) {
    return position < (monthlyEntities.size() + 2);
  }

  private boolean isMonthlyEntitiesEmpty() {
    return monthlyEntities.size() == 0;
  }

  @SuppressWarnings("ConstantConditions")
  private String determineLabelText(int position) {
    // Position 1 carries the monthly label only when monthly entries exist; otherwise it shows the
    // yearly text. The monthly label reads the header's period string, so headerEntity must be
    // non-null then.
    return position == 1 && !isMonthlyEntitiesEmpty()
        ? context.getString(R.string.last_month_header_label, headerEntity.getPeriodString())
        : context.getString(R.string.last_year_header_label);
  }

  @Override
  public int getItemViewType(int position) {
    // The second label sits right after the monthly entries, at monthly size plus 2, and exists
    // only when there are monthly entries.
    return position == 0 ? 0
        : position == 1 || (monthlyEntities.size() > 0 && position == (monthlyEntities.size() + 2))
        ? 2
        : 1;
  }

  @Override
  public int getItemCount() {
    // Until setAdapterData supplies both lists the adapter shows no rows, not even the header.
    if (monthlyEntities == null || yearlyEntities == null) {
      return 0;
    }

    int count = 1;

    count += getCountForListAndLabel(monthlyEntities);
    count += getCountForListAndLabel(yearlyEntities);
    return count;
  }

  private int getCountForListAndLabel(List<BenefitTotals> entities) {
    return entities.size() == 0
        ? 0
        : 1 + entities.size();
  }

  private class HeaderEntityViewHolder extends RecyclerView.ViewHolder {
    private BenefitTotalsHeaderItem headerItem;

    HeaderEntityViewHolder(BenefitTotalsHeaderItem header) {
      super(header);
      headerItem = header;
    }
  }

  private class EntityViewHolder extends RecyclerView.ViewHolder {
    private BenefitTotalsListItem item;

    EntityViewHolder(BenefitTotalsListItem item) {
      super(item);
      this.item = item;
    }
  }

  private class LabelViewHolder extends RecyclerView.ViewHolder {

    private BenefitTotalsLabelView labelView;

    LabelViewHolder(BenefitTotalsLabelView labelView) {
      super(labelView);
      this.labelView = labelView;
    }
  }
}
