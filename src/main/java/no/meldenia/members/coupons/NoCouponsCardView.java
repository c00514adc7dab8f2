/*
 * Inflates a card layout that holds a Lottie animation, forwards a click on the whole card to
 * NoCouponsCardListener, and starts the animation when playAnimation is called.
 */
package no.meldenia.members.coupons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;

import no.meldenia.members.R;

public class NoCouponsCardView extends LinearLayout {

  @BindView(R.id.no_coupons_animation)
  LottieAnimationView animationView;

  private NoCouponsCardListener listener;

  public NoCouponsCardView(Context context) {
    super(context);
    initView(context);
  }

  /**
   * All three constructors share initView, so the card is built the same way from code or from
   * XML.
   */
  public NoCouponsCardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public NoCouponsCardView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    inflate(context, R.layout.no_coupons_card_view, this);
    ButterKnife.bind(this);
  }

  @OnClick
  void onClick() {
    // setListener must be called before the card can be clicked, since the listener is used
    // unchecked.
    listener.onCardClicked();
  }

  public void setListener(NoCouponsCardListener listener) {
    this.listener = listener;
  }

  /**
   * Starts the Lottie animation.
   */
  public void playAnimation() {
    animationView.playAnimation();
  }
}
