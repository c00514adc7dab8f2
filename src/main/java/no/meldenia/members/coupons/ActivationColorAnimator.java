/*
 * Runs a two-phase colour pulse and reports each intermediate colour to a callback. The
 * constructor builds a fast fade from the start colour to the end colour and a slow fade back, and
 * puts both in one AnimatorSet. Nothing moves until start() is called; isRunning() reports on the
 * same set.
 */
package no.meldenia.members.coupons;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.animation.DecelerateInterpolator;

public class ActivationColorAnimator {

    /**
     * Receives every interpolated frame colour from both fades, in the order the frames are
     * produced.
     */
    public interface ColorChangedCallback {
        void onColorChanged(@ColorInt int color);
    }

    private ColorChangedCallback colorChangedCallback;
    private ValueAnimator fadeInAnimator;
    private ValueAnimator fadeOutAnimator;
    /**
     * Plays the fade-in at time zero and the fade-out 1500 ms after the set starts, so the end
     * colour is reached at 200 ms, held until 1500 ms, then faded back to reach the start colour
     * at 3500 ms.
     */
    private AnimatorSet animatorSet;

    public ActivationColorAnimator(@ColorInt int startColor, @ColorInt int endColor, @NonNull ColorChangedCallback colorChangedCallback) {
        this.colorChangedCallback = colorChangedCallback;

        fadeInAnimator = createAnimator(startColor, endColor, 200);
        fadeOutAnimator = createAnimator(endColor, startColor, 2000);

        animatorSet = new AnimatorSet();
        animatorSet.play(fadeInAnimator);
        animatorSet.play(fadeOutAnimator).after(1500);
    }

    public boolean isRunning() {
        return animatorSet.isRunning();
    }

    /**
     * ofInt alone would interpolate the packed colour as one integer; ArgbEvaluator blends each
     * channel separately instead.
     */
    private ValueAnimator createAnimator(int startValue, int endValue, int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofInt(startValue, endValue);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(durationMillis);
        animator.setEvaluator(new ArgbEvaluator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Integer animatedValue = (Integer) animator.getAnimatedValue();
                colorChangedCallback.onColorChanged(animatedValue);
            }
        });
        return animator;
    }

    public void start() {
        animatorSet.start();
    }

}
