/*
 * List item that shows one membership's name and number. The constructor builds it by inflating
 * the layout, binding the children and filling them in. updateActiveIcon reads the stored selected
 * membership number each time it is called, so callers must call it again after the selection
 * changes. The icon is set INVISIBLE rather than GONE, so it keeps its space.
 */
package no.meldenia.members.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import no.meldenia.members.R;
import no.meldenia.members.domain.UserMembership;
import no.meldenia.members.membercard.storage.MembershipPersistor;

public class UserMembershipView extends LinearLayout {

	private UserMembership membership;

	@BindView(R.id.membership_active_icon) ImageView icon;
	@BindView(R.id.membership_item_subtext) TextView subtitle;
	@BindView(R.id.membership_item_title) TextView title;

	public UserMembershipView(Context context, UserMembership membership) {
		super(context);
		this.membership = membership;
		initView(context);
	}

	private void initView(Context context) {
		inflateLayout(context);
		// Binding must come before bindMembership, which writes into the bound TextViews.
		ButterKnife.bind(this);
		bindMembership();
	}

	private void inflateLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.membership_nav_drawer_item, this, true);

	}

	private void bindMembership() {
		title.setText(membership.getName());
		subtitle.setText(membership.getNumber());
	}

	public void updateActiveIcon() {
		String memberNumber = new MembershipPersistor(getContext()).getSelectedMembershipNumber();
		// A stored number of null, as when nothing has been selected yet, hides the icon.
		icon.setVisibility(memberNumber != null && memberNumber.equals(membership.getNumber()) ? VISIBLE : INVISIBLE);
	}
}
