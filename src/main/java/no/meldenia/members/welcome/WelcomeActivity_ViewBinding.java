/*
 * Binds WelcomeActivity's container, view pager, page indicator and six animatable views from a
 * source view. It also routes clicks on the login, conditions and create buttons to
 * onLoginClicked, showTerms and showCreateUser. The target has no fields for these three buttons,
 * so this class keeps them for unbind to detach their listeners. unbind must come after the
 * constructor and may run only once.
 */
package no.meldenia.members.welcome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.viewpagerindicator.CirclePageIndicator;

import no.meldenia.members.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  private View view2131558790;

  private View view2131558788;

  private View view2131558789;

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target, View source) {
    this.target = target;

    View view;
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.circle_page_indicator, "field 'pageIndicator'", CirclePageIndicator.class);
    // Only the method is named in the description, because the login button has no field on the
    // target.
    view = Utils.findRequiredView(source, R.id.button_login, "method 'onLoginClicked'");
    view2131558790 = view;
    // Debounced, so a tap that closely follows another debounced click is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_conditions, "method 'showTerms'");
    view2131558788 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTerms();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_create, "method 'showCreateUser'");
    view2131558789 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCreateUser();
      }
    });
    // The list holds six views in this order, and that order is what the target sees when it
    // iterates them. Two are looked up by raw numeric ids, and like the rest they must exist in
    // the source.
    target.animatableViews = Utils.listOf(
        Utils.findRequiredView(source, R.id.logo, "field 'animatableViews'"), 
        Utils.findRequiredView(source, R.id.header_text, "field 'animatableViews'"), 
        Utils.findRequiredView(source, R.id.sub_header_text, "field 'animatableViews'"), 
        Utils.findRequiredView(source, 2131558784, "field 'animatableViews'"), 
        Utils.findRequiredView(source, R.id.login_text, "field 'animatableViews'"), 
        Utils.findRequiredView(source, 2131558786, "field 'animatableViews'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeActivity target = this.target;
    // A repeated unbind finds target null and throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.viewPager = null;
    target.pageIndicator = null;
    // Only the list reference is dropped. The views it held remain in the layout.
    target.animatableViews = null;

    // Listeners are cleared through the fields kept here, since the target holds no reference to
    // these buttons.
    view2131558790.setOnClickListener(null);
    view2131558790 = null;
    view2131558788.setOnClickListener(null);
    view2131558788 = null;
    view2131558789.setOnClickListener(null);
    view2131558789 = null;
  }
}
