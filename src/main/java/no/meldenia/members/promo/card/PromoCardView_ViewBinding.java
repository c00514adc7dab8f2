/*
 * Binds a PromoCardView's title, message, two buttons and picture from a source view, and routes
 * clicks on the hide and action buttons to the target's handlers. Call the constructor first.
 * unbind then clears the fields and listeners, and a second call throws IllegalStateException.
 */
package no.meldenia.members.promo.card;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import no.meldenia.members.R;

public class PromoCardView_ViewBinding implements Unbinder {
  private PromoCardView target;

  private View view2131558712;

  private View view2131558713;

  @UiThread
  public PromoCardView_ViewBinding(PromoCardView target, View source) {
    this.target = target;

    View view;
    // If the view is missing, the quoted field description appears in the error that is raised.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.card_title, "field 'titleView'", TextView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.card_message, "field 'messageView'", TextView.class);
    // This view backs both a field and a click handler. It is looked up once without a type, cast
    // for the field, and kept for unbind.
    view = Utils.findRequiredView(source, R.id.button_hide, "field 'hideButton' and method 'onHideButtonClicked'");
    target.hideButton = Utils.castView(view, R.id.button_hide, "field 'hideButton'", TextView.class);
    view2131558712 = view;
    // The debouncing listener drops taps that closely follow another click, so a double tap runs
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHideButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_action, "field 'actionButton' and method 'onActionButtonClicked'");
    target.actionButton = Utils.castView(view, R.id.button_action, "field 'actionButton'", TextView.class);
    view2131558713 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionButtonClicked();
      }
    });
    target.promoPictureView = Utils.findRequiredViewAsType(source, R.id.promo_picture, "field 'promoPictureView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local before nulling the field lets the cleanup below proceed, while any
    // later call sees null and throws.
    PromoCardView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.messageView = null;
    target.hideButton = null;
    target.actionButton = null;
    target.promoPictureView = null;

    // Removing the listeners means the stored views stop referring to the target's handlers.
    view2131558712.setOnClickListener(null);
    view2131558712 = null;
    view2131558713.setOnClickListener(null);
    view2131558713 = null;
  }
}
