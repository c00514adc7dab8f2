/*
 * Binds DrawerHeaderView's annotated fields and its click handler. The constructor finds each view
 * by id in the source view, throwing through Utils if a view is missing or has the wrong type, and
 * routes title-row clicks to toggleMembershipsDropdown. unbind clears those fields and the
 * listener, and may run only once.
 */
package no.meldenia.members.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import no.meldenia.members.R;

public class DrawerHeaderView_ViewBinding implements Unbinder {
  private DrawerHeaderView target;

  /**
   * Kept so that unbind can remove the click listener from the same view.
   */
  private View membershipTitlesView;

  @UiThread
  public DrawerHeaderView_ViewBinding(final DrawerHeaderView target, View source) {
    this.target = target;

    View view;
    target.dropdownView = Utils.findRequiredViewAsType(source, R.id.nav_drawer_header_membership_container, "field 'dropdownView'", LinearLayout.class);
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.nav_drawer_header_title, "field 'headerTitle'", TextView.class);
    target.headerSubtitle = Utils.findRequiredViewAsType(source, R.id.nav_drawer_header_subtext, "field 'headerSubtitle'", TextView.class);
    target.dropDownIcon = Utils.findRequiredViewAsType(source, R.id.nav_drawer_header_change_membership_icon, "field 'dropDownIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.nav_drawer_header_membership_titles, "method 'toggleMembershipsDropdown'");
    membershipTitlesView = view;
    // The debouncing listener ignores a click that arrives before the previous click's posted
    // reset has run, so rapid taps cannot toggle the dropdown twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleMembershipsDropdown();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DrawerHeaderView target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dropdownView = null;
    target.headerTitle = null;
    target.headerSubtitle = null;
    target.dropDownIcon = null;

    membershipTitlesView.setOnClickListener(null);
    membershipTitlesView = null;
  }
}
