/*
 * ButterKnife binding for NoCouponsCardView. The constructor looks up the animation view in the
 * source view and makes taps on the source view call target.onClick. unbind clears the field and
 * the listener and forgets the target, so a second unbind throws.
 */
package no.meldenia.members.coupons;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.airbnb.lottie.LottieAnimationView;

import no.meldenia.members.R;

/**
 * Binds the card's animation and its root click to the target. It must be unbound once only.
 */
public class NoCouponsCardView_ViewBinding implements Unbinder {

  private NoCouponsCardView target;

  private View rootView;

  public NoCouponsCardView_ViewBinding(final NoCouponsCardView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type; the
    // quoted field name appears in that error.
    target.animationView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.no_coupons_animation,
        "field 'animationView'", LottieAnimationView.class);
    rootView = source;
    // A debouncing listener ignores a click that arrives while an earlier one is still being
    // handled, so onClick is not run twice for one double tap.
    rootView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    NoCouponsCardView target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The target is cleared before anything else, which makes this call the only one that passes
    // the null check.
    this.target = null;

    target.animationView = null;

    rootView.setOnClickListener(null);
    rootView = null;
  }
}
