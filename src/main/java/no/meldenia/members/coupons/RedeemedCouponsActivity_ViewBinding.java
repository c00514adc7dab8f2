/*
 * Finds the activity's empty message view and RecyclerView by id under the source view, failing if
 * either is missing. unbind nulls both once and throws on a second call.
 */
package no.meldenia.members.coupons;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import no.meldenia.members.R;

public class RedeemedCouponsActivity_ViewBinding implements Unbinder {

  private RedeemedCouponsActivity target;

  public RedeemedCouponsActivity_ViewBinding(RedeemedCouponsActivity target, View source) {
    this.target = target;

    // The empty message only needs visibility and alpha changes, so it stays a plain View.
    target.emptyMessageView = butterknife.internal.Utils.findRequiredView(source, R.id.empty_message, "field 'emptyMessageView'");
    target.recyclerView =
        butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RedeemedCouponsActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared first, so a repeated unbind throws instead of clearing twice.
    this.target = null;

    target.emptyMessageView = null;
    target.recyclerView = null;
  }
}
