/*
 * Fills UserMembershipView's title, subtitle and icon fields from the source view; each is
 * required and type-checked. unbind nulls them and throws IllegalStateException if the binding was
 * already cleared.
 */
package no.meldenia.members.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import no.meldenia.members.R;

public class UserMembershipView_ViewBinding implements Unbinder {

	private UserMembershipView target;

	public UserMembershipView_ViewBinding(UserMembershipView target, View source) {
		this.target = target;

		target.title = Utils.findRequiredViewAsType(source, R.id.membership_item_title, "field 'title'", TextView.class);
		target.subtitle = Utils.findRequiredViewAsType(source, R.id.membership_item_subtext, "field 'subtitle'", TextView.class);
		target.icon = Utils.findRequiredViewAsType(source, R.id.membership_active_icon, "field 'icon'", ImageView.class);
	}

	@Override
	public void unbind() {
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target.title = null;
		target.subtitle = null;
		target.icon = null;
		// Clearing target makes any second unbind call throw.
		target = null;
	}
}
