/*
 * Assigns each of CouponView's view fields from the source view by id, failing on any missing id
 * or wrong type, and unbind nulls them all once, throwing on a repeat call. Unlike the list row
 * bindings, it registers no click listener; CouponView wires its buttons itself in bind.
 */
package no.meldenia.members.coupons;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import no.meldenia.members.R;
import no.meldenia.members.view.ProgressView;

public class CouponView_ViewBinding implements Unbinder {

  private CouponView target;

  public CouponView_ViewBinding(CouponView target, View source) {
    this.target = target;

    target.couponActivateButtonContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.coupon_activate_container,
        "field 'couponActivateButtonContainer'", LinearLayout.class);
    target.validityView =
        butterknife.internal.Utils.findRequiredViewAsType(source, R.id.coupon_validity, "field 'validityView'", TextView.class);
    // findRequiredView returns a plain View, which fits fields that only need visibility, alpha or
    // click listeners.
    target.couponView = butterknife.internal.Utils.findRequiredView(source, R.id.coupon_view, "field 'couponView'");
    target.couponText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.coupon_text, "field 'couponText'", TextView.class);
    target.imageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.coupon_image, "field 'imageView'", ImageView.class);
    target.activateButton = butterknife.internal.Utils.findRequiredView(source, R.id.coupon_activate_button, "field 'activateButton'");
    target.label =
        butterknife.internal.Utils.findRequiredViewAsType(source, R.id.coupon_activated_label, "field 'label'", TextView.class);
    target.progressView =
        butterknife.internal.Utils.findRequiredViewAsType(source, R.id.coupon_progress, "field 'progressView'", ProgressView.class);
    target.activatedFrame =
        butterknife.internal.Utils.findRequiredView(source, R.id.coupon_activated_frame, "field 'activatedFrame'");
    target.zoomButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.coupon_zoom_button, "field 'zoomButton'",
            ImageView.class);
  }

  @Override
  public void unbind() {
    CouponView target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulled before the fields, so a second unbind reaches the exception above.
    this.target = null;

    target.couponActivateButtonContainer = null;
    target.validityView = null;
    target.couponView = null;
    target.couponText = null;
    target.imageView = null;
    target.activateButton = null;
    target.label = null;
    target.progressView = null;
    target.activatedFrame = null;
    target.zoomButton = null;
  }
}
