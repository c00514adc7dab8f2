/*
 * Wires the login screen's views into a LoginActivity. The constructor finds each required view
 * under source and assigns it to the activity's fields. It also attaches listeners that pass the
 * password field's editor actions and the clicks on six views to the activity's methods. Each view
 * that gets a listener is also kept in a field of this object, so unbind can detach that listener
 * later. Call unbind at most once: it nulls the activity's view fields, and a second call throws
 * IllegalStateException.
 */
package no.meldenia.members.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import no.meldenia.members.R;
import no.meldenia.members.membercard.view.MemberCardView;
import no.meldenia.members.view.ProgressView;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View view2131558645;

  private View view2131558647;

  private View view2131558649;

  private View view2131558643;

  private View view2131558646;

  private View view2131558650;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.userIdField = Utils.findRequiredViewAsType(source, R.id.member_number, "field \'userIdField\'", EditText.class);
    // The password view is looked up once and used twice: it is cast into the activity's field and
    // it receives the editor-action listener.
    view = Utils.findRequiredView(source, R.id.password, "field \'passwordField\' and method \'passwordEditorAction\'");
    target.passwordField = Utils.castView(view, R.id.password, "field \'passwordField\'", EditText.class);
    view2131558645 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Only the action id is passed on; the view and the key event are dropped. The boolean
        // from passwordEditorAction becomes the listener's result, and Android reads true as
        // meaning the action was consumed.
        return target.passwordEditorAction(p1);
      }
    });
    target.termsDisclaimerView = Utils.findRequiredViewAsType(source, R.id.terms_disclaimer, "field \'termsDisclaimerView\'", TextView.class);
    view = Utils.findRequiredView(source, R.id.login_button, "field \'loginButton\' and method \'login\'");
    target.loginButton = Utils.castView(view, R.id.login_button, "field \'loginButton\'", Button.class);
    view2131558647 = view;
    // ButterKnife's debouncing listener ignores clicks that arrive before it re-enables itself, so
    // a quick double tap leads to a single login call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    target.logoView = Utils.findRequiredViewAsType(source, R.id.logo, "field \'logoView\'", ImageView.class);
    target.memberCardView = Utils.findRequiredViewAsType(source, R.id.member_card, "field \'memberCardView\'", MemberCardView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress, "field \'progressView\'", ProgressView.class);
    target.loginFormContainer = Utils.findRequiredView(source, R.id.login_form_container, "field \'loginFormContainer\'");
    // The forgot-password view gets no field on the activity; this object keeps it only so unbind
    // can remove its listener.
    view = Utils.findRequiredView(source, R.id.forgot_password_button, "method \'showForgotPasswordActivity\'");
    view2131558649 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showForgotPasswordActivity();
      }
    });
    // Clicks anywhere on the user id wrapper, not just on the field itself, go to focusUserId. The
    // password wrapper below works the same way.
    view = Utils.findRequiredView(source, R.id.user_id_input_wrapper, "method \'focusUserId\'");
    view2131558643 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.focusUserId();
      }
    });
    view = Utils.findRequiredView(source, R.id.password_wrapper, "method \'focusPassword\'");
    view2131558646 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.focusPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.help, "method \'onHelpClicked\'");
    view2131558650 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Guards against a second unbind. The target reference is cleared before any field is touched,
    // so a repeated call fails here and does not reach a stored view that is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userIdField = null;
    target.passwordField = null;
    target.termsDisclaimerView = null;
    target.loginButton = null;
    target.logoView = null;
    target.memberCardView = null;
    target.progressView = null;
    target.loginFormContainer = null;

    ((TextView) view2131558645).setOnEditorActionListener(null);
    view2131558645 = null;
    // Each stored view has its listener removed and its reference dropped, so the anonymous
    // listeners no longer keep the activity reachable through the views.
    view2131558647.setOnClickListener(null);
    view2131558647 = null;
    view2131558649.setOnClickListener(null);
    view2131558649 = null;
    view2131558643.setOnClickListener(null);
    view2131558643 = null;
    view2131558646.setOnClickListener(null);
    view2131558646 = null;
    view2131558650.setOnClickListener(null);
    view2131558650 = null;
  }
}
