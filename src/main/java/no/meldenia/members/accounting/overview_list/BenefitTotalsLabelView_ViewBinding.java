/*
 * Looks up BenefitTotalsLabelView's single header label under the source view, failing if the id
 * is missing. unbind clears it once and throws on a second call.
 */
package no.meldenia.members.accounting.overview_list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import no.meldenia.members.R;

public class BenefitTotalsLabelView_ViewBinding implements Unbinder {

  private BenefitTotalsLabelView target;

  public BenefitTotalsLabelView_ViewBinding(BenefitTotalsLabelView target, View source) {
    this.target = target;

    target.headerLabel = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.header_label_view, "field 'headerLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    BenefitTotalsLabelView target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulled first, so a repeated unbind throws instead of silently clearing again.
    this.target = null;

    target.headerLabel = null;
  }
}
