/*
 * Binds a member card view's barcode, title, subtitle and background fields from a source view,
 * and clears them on unbind. The constructor must run first, and unbind may run only once.
 */
package no.meldenia.members.membercard.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import no.meldenia.members.R;

public class MemberCardView_ViewBinding implements Unbinder {
  private MemberCardView target;

  @UiThread
  public MemberCardView_ViewBinding(MemberCardView target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from the source view, and the typed lookups
    // also throw on the wrong view type; the quoted field name goes into that error.
    target.barCodeView = Utils.findRequiredViewAsType(source, R.id.membercard_barcode, "field 'barCodeView'", BarCodeView.class);
    target.memberCardTitle = Utils.findRequiredViewAsType(source, R.id.membercard_title, "field 'memberCardTitle'", TextView.class);
    target.memberCardSubtitle = Utils.findRequiredViewAsType(source, R.id.membercard_subtitle, "field 'memberCardSubtitle'", TextView.class);
    target.background = Utils.findRequiredView(source, R.id.membercard_background, "field 'background'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MemberCardView target = this.target;
    // Clearing target before the fields makes a second unbind fail here instead of quietly nulling
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.barCodeView = null;
    target.memberCardTitle = null;
    target.memberCardSubtitle = null;
    target.background = null;
  }
}
