/*
 * Wires StoresMessageView's text view, separator and action button from a source view, and routes
 * action-button clicks to its errorMessageActionButtonClicked until unbind.
 */
package no.meldenia.members.store.list.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import no.meldenia.members.R;

public class StoresMessageView_ViewBinding implements Unbinder {
  private StoresMessageView target;

  /**
   * Kept so that unbind can still remove the click listener after the target's own field has been
   * cleared.
   */
  private View actionButtonView;

  public StoresMessageView_ViewBinding(StoresMessageView target, View source) {
    this.target = target;

    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.benefit_account_error_text_view, "field 'messageTextView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.error_message_action_button, "field 'actionButton' and method 'errorMessageActionButtonClicked'");
    target.actionButton = Utils.castView(view, R.id.error_message_action_button, "field 'actionButton'", TextView.class);
    actionButtonView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before the main thread has run
    // again, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.errorMessageActionButtonClicked();
      }
    });
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
  }

  @Override
  public void unbind() {
    StoresMessageView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageTextView = null;
    target.actionButton = null;
    target.separator = null;

    // Detaching the listener stops a later tap from calling into the unbound target.
    actionButtonView.setOnClickListener(null);
    actionButtonView = null;
  }
}
