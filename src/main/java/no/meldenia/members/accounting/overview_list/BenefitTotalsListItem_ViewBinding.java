/*
 * Assigns BenefitTotalsListItem's view fields from the source view by id, failing on any missing
 * id, and sends clicks on the source view to the row's onEntityClicked. unbind nulls the fields
 * and the listener once, and a repeat call throws because target is already null.
 */
package no.meldenia.members.accounting.overview_list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import no.meldenia.members.R;

public class BenefitTotalsListItem_ViewBinding implements Unbinder {

  private BenefitTotalsListItem target;

  private View rootView;

  public BenefitTotalsListItem_ViewBinding(final BenefitTotalsListItem target, View source) {
    this.target = target;

    target.timeDimensionView =
        butterknife.internal.Utils.findRequiredViewAsType(source, R.id.time_dimension_view, "field 'timeDimensionView'", TextView.class);
    target.memberYieldLabel = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.member_yield_label, "field 'memberYieldLabel'",
        TextView.class);
    target.memberYieldAmount = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.member_yield_amount_view,
        "field 'memberYieldAmount'", TextView.class);
    target.memberConsumptionAmount = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.member_consumption_amount_view,
        "field 'memberConsumptionAmount'", TextView.class);
    // Bound as a plain View with findRequiredView because only its visibility is changed.
    target.separatorView = butterknife.internal.Utils.findRequiredView(source, R.id.separator, "field 'separatorView'");
    rootView = source;
    // Debounced, so a quick double tap reaches onEntityClicked, and so the stored listener, only
    // once.
    rootView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onEntityClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BenefitTotalsListItem target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared first, so the null check above catches a second unbind.
    this.target = null;

    target.timeDimensionView = null;
    target.memberYieldLabel = null;
    target.memberYieldAmount = null;
    target.memberConsumptionAmount = null;
    target.separatorView = null;

    // Detached so the row no longer points back to the target through the listener.
    rootView.setOnClickListener(null);
    rootView = null;
  }
}
