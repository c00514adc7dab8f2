/*
 * Assigns BenefitTotalsHeaderItem's view fields from views found under the source view and routes
 * clicks on the source view to the item's onEntityClicked. unbind reverses this once: it clears
 * the fields and the click listener, and a second call throws because target is already null.
 */
package no.meldenia.members.accounting.overview_list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import no.meldenia.members.R;

public class BenefitTotalsHeaderItem_ViewBinding implements Unbinder {

  private BenefitTotalsHeaderItem target;

  private View rootView;

  public BenefitTotalsHeaderItem_ViewBinding(final BenefitTotalsHeaderItem target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception that names the field if the id is missing or has
    // the wrong type, so every id here must exist in the inflated layout.
    target.yearlyTextLabel =
        butterknife.internal.Utils.findRequiredViewAsType(source, R.id.yearly_text_label, "field 'yearlyTextLabel'", TextView.class);
    target.memberYieldLabel = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.member_yield_label, "field 'memberYieldLabel'",
        TextView.class);
    target.memberYieldAmount = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.member_yield_amount_view,
        "field 'memberYieldAmount'", TextView.class);
    target.memberConsumptionAmount = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.member_consumption_amount_view,
        "field 'memberConsumptionAmount'", TextView.class);
    target.chevronRight =
        butterknife.internal.Utils.findRequiredViewAsType(source, R.id.chevron_right_image, "field 'chevronRight'", ImageView.class);
    rootView = source;
    // The debouncing listener collapses rapid repeated taps, so a burst of clicks does not reach
    // onEntityClicked many times.
    rootView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onEntityClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BenefitTotalsHeaderItem target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields, so that a second unbind hits the null check above.
    this.target = null;

    target.yearlyTextLabel = null;
    target.memberYieldLabel = null;
    target.memberYieldAmount = null;
    target.memberConsumptionAmount = null;
    target.chevronRight = null;

    // Detached so that the source view no longer holds the target through the anonymous listener.
    rootView.setOnClickListener(null);
    rootView = null;
  }
}
