/*
 * Shows the detail lines for one period as a RecyclerView list: a label row first, then one row
 * per line with its formatted amount and a bar whose position BenefitDetailsProvider scales. With
 * no lines, it shows a single warning row instead. The list is taken from the provider once, in
 * the constructor.
 */
package no.meldenia.members.accounting.details;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import no.meldenia.members.R;
import no.meldenia.members.utils.AmountFormatter;

class BenefitDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BenefitDetailsProvider detailProvider;
    private Context context;
    private List<BenefitDetailLine> benefitDetailList;

    BenefitDetailsAdapter(Context context, BenefitDetailsProvider detailProvider) {
        this.context = context;
        this.detailProvider = detailProvider;
        benefitDetailList = detailProvider.getBenefitDetailList();
    }

    // 0 = label, 1 = benefit detail, 3 = error message
    @Override
    public int getItemViewType(int position) {
        // With a non-empty list, position 0 is the label and every later position is a detail.
        // With an empty list, the single counted item becomes the error message, so an empty
        // result shows one warning and no label.
        if (benefitDetailList.size() > 0) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 3;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // The label and warning rows are inflated with the parent so they get its layout
            // params, but they are not attached yet, because the RecyclerView adds them itself.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View labelView = inflater.inflate(R.layout.benefit_detail_label, parent, false);
            return new LabelViewHolder(labelView);
        } else if (viewType == 1) {
            // Detail rows are built in code rather than inflated, so they need explicit params:
            // full width and content height.
            BenefitDetailsListItem detailsView = new BenefitDetailsListItem(context);
            detailsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return new DetailsViewHolder(detailsView);
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorMessageView = inflater.inflate(R.layout.warning_message_layout, parent, false);
            return new ErrorMessageViewHolder(errorMessageView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only detail rows carry data; the label and warning layouts need no binding.
        if (holder instanceof DetailsViewHolder) {
            BenefitDetailLine detail = benefitDetailList.get(position - 1); // need to take into account the label.
            ((DetailsViewHolder) holder).detailsItem.bind(detail.getDescription(), AmountFormatter.formatDouble(detail.getBenefitAmount().doubleValue()), detailProvider.getHorizontalBias(detail.getBenefitAmount().doubleValue()));
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still gives 1, the single warning row. Three lines give 4 items at
        // positions 0 to 3, and position 3 reads list index 2.
        return benefitDetailList.size() + 1; // also count the label.
    }

    private class LabelViewHolder extends RecyclerView.ViewHolder {
        LabelViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ErrorMessageViewHolder extends RecyclerView.ViewHolder {
        ErrorMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class DetailsViewHolder extends RecyclerView.ViewHolder {
        private BenefitDetailsListItem detailsItem;

        DetailsViewHolder(BenefitDetailsListItem itemView) {
            super(itemView);
            detailsItem = itemView;
        }
    }
}
