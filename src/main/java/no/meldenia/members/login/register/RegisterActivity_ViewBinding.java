/*
 * Binds the registration screen's views to RegisterActivity's fields. Clicks on the birth date
 * field and on the register button are passed to the activity's methods through debouncing
 * listeners. Those two views are also kept here so that unbind can remove their listeners. unbind
 * nulls the activity's fields and throws IllegalStateException if it is called a second time.
 */
package no.meldenia.members.login.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import no.meldenia.members.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View view2131558727;

  private View view2131558736;

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // The birth date view is looked up once and serves both as the activity's field and as the
    // click target that opens the date picker.
    view = Utils.findRequiredView(source, R.id.birthdate, "field \'birthDateButton\' and method \'showDatePickerForBirthDate\'");
    target.birthDateButton = Utils.castView(view, R.id.birthdate, "field \'birthDateButton\'", TextInputEditText.class);
    view2131558727 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDatePickerForBirthDate();
      }
    });
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.description, "field \'descriptionView\'", TextView.class);
    target.memberNumberField = Utils.findRequiredViewAsType(source, R.id.member_number, "field \'memberNumberField\'", TextInputEditText.class);
    target.emailField = Utils.findRequiredViewAsType(source, R.id.email, "field \'emailField\'", TextInputEditText.class);
    target.mobileNumberField = Utils.findRequiredViewAsType(source, R.id.mobileNumber, "field \'mobileNumberField\'", TextInputEditText.class);
    target.passwordField = Utils.findRequiredViewAsType(source, R.id.password, "field \'passwordField\'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.register_button, "method \'onRegisterButtonClicked\'");
    view2131558736 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, and the activity uses its context to validate the form
        // and show dialogs.
        target.onRegisterButtonClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // The target reference is cleared first, so a repeated unbind fails here before it reaches any
    // view that is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.birthDateButton = null;
    target.descriptionView = null;
    target.memberNumberField = null;
    target.emailField = null;
    target.mobileNumberField = null;
    target.passwordField = null;

    // Removing the listeners stops the two views from keeping the activity reachable after unbind.
    view2131558727.setOnClickListener(null);
    view2131558727 = null;
    view2131558736.setOnClickListener(null);
    view2131558736 = null;
  }
}
