/*
 * Custom menu row that inflates its layout into itself, binds its child views and starts with the
 * badge hidden. The constructor then reads the title and icon from styled XML attributes. initView
 * must run first so the bound views exist before they are written. setBadgeCount shows the badge
 * only for positive counts.
 */
package no.meldenia.members.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import no.meldenia.members.AppIds;
import no.meldenia.members.R;

public class MainMenuView extends RelativeLayout {

	@BindView(R.id.main_menu_view_disclosure_icon) ImageView imageView;
	@BindView(R.id.main_menu_view_title) TextView title;
	@BindView(R.id.main_menu_view_badge_count) TextView badgeCount;
	@BindView(R.id.main_menu_view_badge) View badge;

	public MainMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		setValuesFromAttributes(attrs);
	}

	private void setValuesFromAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().getTheme()
				.obtainStyledAttributes(attrs, AppIds.StyleableIds.MenuItemView, 0, 0);

		try {
			// Index 1 is read as the title string and index 0 as the disclosure drawable, both
			// positions within the MenuItemView styleable array.
			title.setText(typedArray.getString(1));
			imageView.setImageDrawable(typedArray.getDrawable(0));
		} finally {
			// Recycling inside finally releases the TypedArray even if setting the text or the
			// image throws.
			typedArray.recycle();
		}

	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.main_menu_view, this, true);
		ButterKnife.bind(this);
		hideBadge(context);
	}

	private void hideBadge(Context context) {
		badge.setVisibility(GONE);
	}

	public void setTitle(String titleText) {
		title.setText(titleText);
	}

	public void setBadgeCount(int count) {

		// Zero or a negative count hides the badge and leaves the old text in place. For example,
		// 3 shows "3" and 0 hides the badge.
		if (count < 1) {
			badge.setVisibility(View.GONE);
		} else {
			badgeCount.setText(String.valueOf(count));
			badge.setVisibility(View.VISIBLE);
		}
	}
}
