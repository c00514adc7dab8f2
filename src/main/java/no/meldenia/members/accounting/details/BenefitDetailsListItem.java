package no.meldenia.members.accounting.details;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.widget.TextView;

import no.meldenia.members.R;

/**
 * One detail line: its description, and its amount placed along the row by its share of the
 * period's largest amount (the horizontal bias).
 */
public class BenefitDetailsListItem extends ConstraintLayout {

    private TextView descriptionView;
    private TextView amountView;

    public BenefitDetailsListItem(Context context) {
        super(context);
        // Adds the layout's views as children of this one, so the lookups below find them.
        inflate(context, R.layout.benefit_details_list_item, this);
        descriptionView = findViewById(R.id.benefit_detail_description);
        amountView = findViewById(R.id.benefit_detail_amount);
    }

    public void bind(String description, String amount, float horizontalBias) {
        descriptionView.setText(description);
        amountView.setText(amount);
        // The cast holds only while the amount view's parent is a ConstraintLayout. Bias 0 puts it
        // at the start, 0.5 in the middle, 1 at the end.
        LayoutParams params = (LayoutParams) amountView.getLayoutParams();
        params.horizontalBias = horizontalBias;
        // Setting the params back makes the new bias take effect in layout.
        amountView.setLayoutParams(params);
    }
}
