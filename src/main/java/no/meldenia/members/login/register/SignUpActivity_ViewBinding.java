/*
 * Binds SignUpActivity's two buttons from the given root view and routes their clicks to the
 * activity's handlers. The click listeners are debouncing listeners, which drop rapid repeat
 * clicks. unbind clears the fields and listeners and may run only once; a second call throws
 * IllegalStateException.
 */
package no.meldenia.members.login.register;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import no.meldenia.members.R;

public class SignUpActivity_ViewBinding implements Unbinder {

	private SignUpActivity target;

	private View becomeMemberView;
	private View registerUserView;

	public SignUpActivity_ViewBinding(SignUpActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredView fails if the id is missing from the layout, and the description naming
		// both the field and the method ends up in that error.
		view = Utils.findRequiredView(source, R.id.become_member_button, "field 'becomeMemberButton' and method 'onBecomeMemberClicked'");
		target.becomeMemberButton = Utils.castView(view, R.id.become_member_button, "field 'becomeMemberButton'", Button.class);
		becomeMemberView = view;
		becomeMemberView.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override
					public void doClick(View clickedView) {
						target.onBecomeMemberClicked();
					}
				});
		view = Utils.findRequiredView(source, R.id.registerUserButton, "field 'registerUserButton' and method 'onRegisterUserClicked'");
		target.registerUserButton = Utils.castView(view, R.id.registerUserButton, "field 'registerUserButton'", Button.class);
		registerUserView = view;
		registerUserView.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override
					public void doClick(View clickedView) {
						target.onRegisterUserClicked();
					}
				});
	}

	@Override
	public void unbind() {
		SignUpActivity target = this.target;
		// Clearing target before the other steps marks the binding as used, so any later unbind
		// hits this throw.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.becomeMemberButton = null;
		target.registerUserButton = null;

		// Removing the listeners drops the anonymous classes' references to the activity.
		becomeMemberView.setOnClickListener(null);
		becomeMemberView = null;
		registerUserView.setOnClickListener(null);
		registerUserView = null;
	}
}
