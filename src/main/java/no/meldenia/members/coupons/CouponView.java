/*
 * Shows one coupon card: a validity date, the description text or a remotely loaded image, an
 * activated frame and label, and activate and zoom buttons. bind redraws every part from the
 * coupon's state, and the view itself serves as the Picasso target for the image. Activation goes
 * through CouponActivationHandler. Pressing activate calls onActivate, marks the coupon as
 * activating and shows progress. After showActivationAnimation fades the frame in, the coupon is
 * rebound and onActivated is called.
 */
package no.meldenia.members.coupons;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortevio.aquarius.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import no.meldenia.members.R;
import no.meldenia.members.coupons.zoom.CouponZoomActivity;
import no.meldenia.members.domain.Coupon;
import no.meldenia.members.domain.Graphic;
import no.meldenia.members.utils.DateFormatter;
import no.meldenia.members.view.ProgressView;

public class CouponView extends LinearLayout implements Target {

  @BindView(R.id.coupon_view)
  View couponView;
  @BindView(R.id.coupon_image)
  ImageView imageView;
  @BindView(R.id.coupon_text)
  TextView couponText;
  @BindView(R.id.coupon_validity)
  TextView validityView;
  @BindView(R.id.coupon_zoom_button)
  ImageView zoomButton;
  @BindView(R.id.coupon_activate_button)
  View activateButton;
  @BindView(R.id.coupon_activated_label)
  TextView label;
  @BindView(R.id.coupon_activated_frame)
  View activatedFrame;
  @BindView(R.id.coupon_progress)
  ProgressView progressView;
  @BindView(R.id.coupon_activate_container)
  LinearLayout couponActivateButtonContainer;
  /**
   * Optional; while it is null, pressing activate does nothing.
   */
  private CouponActivationHandler activationHandler;

  public CouponView(Context context) {
    super(context);
    inflate(context, R.layout.coupon, this);
    ButterKnife.bind(this);
  }

  public void bind(Coupon coupon) {
    // The same formatted date feeds both the visible validity text and its spoken description.
    String date = DateFormatter.toReadable(coupon.endTime, "dd.MM.yyyy");
    validityView.setText(getResources().getString(R.string.coupon_valid_until_date, date));
    validityView
        .setContentDescription(getResources().getString(R.string.accessability_coupon_valid_until, date));
    couponText.setText(coupon.description);
    // Made visible on every bind because onBitmapLoaded hides it once an image arrives; the text
    // stays as the fallback when no image loads.
    couponText.setVisibility(View.VISIBLE);

    loadImage(coupon);

    this.imageView.setContentDescription(getAccessibilityDescription(coupon));

    // ACTIVE shows only the frame and NEW shows only the button; for USED or any other state both
    // are hidden.
    activatedFrame.setVisibility(coupon.getCouponState() == CouponState.ACTIVE ? VISIBLE : GONE);
    this.activateButton.setVisibility(coupon.getCouponState() == CouponState.NEW ? VISIBLE : GONE);
    this.activateButton.setOnClickListener(view -> onActivateClicked(coupon, view));

    setStateSpecificValues(coupon.getCouponState());
    // Restores the in-progress flag kept on the coupon itself, so a rebound view still shows
    // progress while that coupon's activation is pending.
    setActivatingState(coupon.isActivating);

    this.zoomButton.setOnClickListener(view -> onZoomClicked(coupon, view));
  }

  private void onActivateClicked(Coupon coupon, View view) {
    activate(coupon);
  }

  private void onZoomClicked(Coupon coupon, View view) {
    Graphic graphic = coupon.getGraphic();
    // Coupons without a graphic path ignore the zoom tap.
    if (graphic != null && graphic.hasPath()) {
      getContext().startActivity(CouponZoomActivity.createIntent(getContext(), graphic));
    }
  }

  private void setStateSpecificValues(CouponState couponState) {
    switch (couponState) {
      case ACTIVE:
        applyActiveStyle();
        break;
      case USED:
        applyUsedStyle();
        break;
      case NEW:
        applyNewStyle();
        break;
      default:
        label.setText(null);
        break;
    }
    // Runs after the switch, so visibility follows the text each branch left: hidden for NEW and
    // unknown states, shown for ACTIVE and USED.
    updateLabelVisibility();
  }

  private void applyNewStyle() {
    this.label.setText(null);
    this.label.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary));
    this.couponActivateButtonContainer.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.white));
    this.zoomButton.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.white));
    this.zoomButton.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ripple));
    this.zoomButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary));

  }

  private void applyActiveStyle() {
    this.label.setText(getResources().getString(R.string.coupon_ready_label_text));
    this.label.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.white));
    this.couponActivateButtonContainer.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.coupon_active));
    this.zoomButton.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.coupon_active));
    this.zoomButton.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ripple_green));
    this.zoomButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.white));
  }

  private void applyUsedStyle() {
    this.label.setText(getResources().getString(R.string.coupon_used_label_text));
    this.label.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.text_normal));
  }

  private void updateLabelVisibility() {
    this.label.setVisibility(StringUtils.isNotEmpty(this.label.getText().toString()) ? VISIBLE : GONE);
  }

  private void activate(Coupon coupon) {
    // The handler is notified before the flag is set; the flag lives on the coupon, so it survives
    // rebinding.
    if (activationHandler != null) {
      activationHandler.onActivate(coupon);
      coupon.isActivating = true;
      setActivatingState(coupon.isActivating);
    }
  }

  public void setActivatingState(boolean isActivating) {
    if (isActivating) {
      this.progressView.setVisibility(View.VISIBLE);
      this.progressView.showMessage(null);
    } else {
      this.progressView.setVisibility(View.GONE);
    }
    // Disabled while activating, so a second press cannot call onActivate again for the same
    // coupon.
    this.activateButton.setEnabled(!isActivating);
  }

  public void showActivationAnimation(Coupon coupon) {
    this.activatedFrame.setAlpha(0f);
    this.activatedFrame.setVisibility(View.GONE);
    this.activatedFrame.animate().alpha(1f).setDuration(400).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Rebinding after the fade redraws the view from the coupon's state at that moment; only
        // then is the handler told that activation finished.
        bind(coupon);
        activationHandler.onActivated(coupon);
      }
    });
  }

  private String getAccessibilityDescription(Coupon coupon) {
    switch (coupon.getCouponState()) {
      case ACTIVE:
        return getResources().getString(R.string.accessability_coupon_active, coupon.description);
      case NEW:
        return getResources().getString(R.string.accessability_coupon_new, coupon.description);
      default:
        return coupon.description;
    }
  }

  private void loadImage(Coupon coupon) {
    this.imageView.setVisibility(View.GONE);
    // Cancels any pending load into this view first, so a reused card cannot receive the previous
    // coupon's bitmap after rebinding.
    Picasso.with(getContext()).cancelRequest(this);
    if (coupon.getGraphic() != null && coupon.getGraphic().hasPath()) {
      Picasso.with(getContext()).load(coupon.getGraphic().getUrl()).into(this);
    }
  }

  @Override
  public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
    // A loaded image replaces the description text: the image is shown and the text is hidden.
    this.imageView.setImageBitmap(bitmap);
    this.imageView.setVisibility(View.VISIBLE);
    couponText.setVisibility(View.GONE);
  }

  @Override
  public void onBitmapFailed(Drawable errorDrawable) {
  }

  @Override
  public void onPrepareLoad(Drawable placeHolderDrawable) {
  }

  public void setCouponActivationHandler(CouponActivationHandler couponActivationHandler) {
    this.activationHandler = couponActivationHandler;
  }

  /**
   * onActivate is called on the button press; onActivated is called after the activation animation
   * ends and the coupon has been rebound.
   */
  interface CouponActivationHandler {

    void onActivate(Coupon coupon);

    void onActivated(Coupon coupon);
  }
}
