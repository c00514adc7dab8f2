/*
 * Navigation drawer header that shows the active membership's name and number. When the profile
 * holds more than one membership, it adds a dropdown listing them all. Clicking the title row
 * toggles the dropdown with a height animation. Picking an entry persists it as selected, notifies
 * the UserMembershipChangedListener, refreshes the entry icons and collapses; once that collapse
 * ends the listener is told, and the header does not restore its titles itself. The profile is
 * read once from UserProfileStore at construction, while the active membership is looked up again
 * on every title update.
 */
package no.meldenia.members.main;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import no.meldenia.members.R;
import no.meldenia.members.domain.UserMembership;
import no.meldenia.members.domain.UserProfile;
import no.meldenia.members.login.profile.UserProfileStore;
import no.meldenia.members.membercard.storage.MembershipPersistor;

public class DrawerHeaderView extends LinearLayout {

    /**
     * Captured once in init, so later changes in the store are not seen until a new header is
     * built.
     */
    private UserProfile userProfile;
    private MembershipPersistor membershipPersistor;

    @SuppressWarnings("unused")
    @BindView(R.id.nav_drawer_header_membership_container) LinearLayout dropdownView;
    @SuppressWarnings("unused")
    @BindView(R.id.nav_drawer_header_title) TextView headerTitle;
    @SuppressWarnings("unused")
    @BindView(R.id.nav_drawer_header_subtext) TextView headerSubtitle;
    @SuppressWarnings("unused")
    @BindView(R.id.nav_drawer_header_change_membership_icon) ImageView dropDownIcon;

    /**
     * Must be set before a membership is picked, because selection and the selection collapse both
     * call it without a null check.
     */
    private UserMembershipChangedListener membershipChangedListener;

    public DrawerHeaderView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflateLayout(context);
        ButterKnife.bind(this);
        userProfile = UserProfileStore.getInstance(context).getUserProfile();
        membershipPersistor = new MembershipPersistor(getContext());
        initMembercards();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.nav_drawer_header, this, true);
    }

    private void initMembercards() {
        UserMembership active = getActiveMembership();
        // With no active membership, the titles keep their layout defaults and no dropdown entries
        // are added.
        if(active == null) {
            return;
        }

        updateTitles(active.getName(),active.getNumber());

        if (userProfile.hasMultipleMemberships()) {
            setMembershipViews();
        } else {
            // With a single membership, the arrow is hidden and the title row is made unclickable,
            // so the dropdown cannot be opened.
            dropDownIcon.setVisibility(GONE);
            ButterKnife.findById(this, R.id.nav_drawer_header_membership_titles).setClickable(false);
        }
    }

    private UserMembership getActiveMembership() {
        return userProfile.getActiveMembership(getContext());
    }

    private void updateTitles(String title, String subtitle) {
        if(title != null) headerTitle.setText(title);
        if(subtitle != null) headerSubtitle.setText(subtitle);
    }

    private void setMembershipViews() {
        for (UserMembership membership : userProfile.memberships) {
            UserMembershipView view = new UserMembershipView(getContext(), membership);
            // Each entry's lambda captures its own membership from the loop variable.
            view.setOnClickListener(v -> membershipSelected(membership));
            dropdownView.addView(view);
        }
    }

    private void membershipSelected(UserMembership selected) {
        // The order is persist, notify, redraw the icons, then collapse with collapseDrawer true,
        // so the listener gets onDropdownAnimationEnd instead of the titles being reset here.
        membershipPersistor.setSelectedMembership(selected);
        membershipChangedListener.onMembershipChanged(selected);
        updateMembershipSelectedIcon();
        collapse(true);
    }

    private void updateMembershipSelectedIcon() {
        // Every child is cast to UserMembershipView, which matches what setMembershipViews adds.
        if (dropdownView.getChildCount() > 0) {
            for (int i = 0 ; i < dropdownView.getChildCount() ; i++) {
                ((UserMembershipView) dropdownView.getChildAt(i)).updateActiveIcon();
            }
        }
    }

    @OnClick(R.id.nav_drawer_header_membership_titles) void toggleMembershipsDropdown() {
        if(dropdownView.getVisibility() == GONE) {
            expand();
        }
        else {
            // false here, so a manual collapse restores the collapsed titles when its animation
            // ends.
            collapse(false);
        }
    }

    public void showLoading() {
        ButterKnife.findById(this, R.id.nav_drawer_header_progress).setVisibility(VISIBLE);
    }

    public void hideLoading() {
        ButterKnife.findById(this, R.id.nav_drawer_header_progress).setVisibility(GONE);
    }

    /**
     * Back to the collapsed header with the active membership's titles, as when the drawer closes.
     */
    public void refresh() {
        hideLoading();
        // Skipped when there is no active membership, because setCollapsedTitles dereferences it.
        if (getActiveMembership() != null) {
            setDropdownCollapsed();
        }
    }

    public void setMembershipChangedListener(UserMembershipChangedListener listener) {
        this.membershipChangedListener = listener;
    }

    // Heights are in pixels

    public void expand() {
        // Measures at the parent's exact width with an unbounded height, to get the dropdown's
        // full content height before animating.
        int widthSpec = MeasureSpec.makeMeasureSpec(((View) dropdownView.getParent()).getWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        dropdownView.measure(widthSpec, heightSpec);

        final int targetHeight = dropdownView.getMeasuredHeight();

        // Starts from 1 px, so the dropdown grows from almost nothing once it is made visible.
        dropdownView.getLayoutParams().height = 1;

        setDropdownExpanded();

        // On the final frame the height is set to this value instead of the measured pixel height.
        final int SHOW_DEFAULT_HEIGHT = -2;

        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transform) {
                if (interpolatedTime == 1)
                    dropdownView.getLayoutParams().height = SHOW_DEFAULT_HEIGHT;
                else
                    dropdownView.getLayoutParams().height = (int)(targetHeight * interpolatedTime);

                dropdownView.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(computeDurationFromHeight(dropdownView));
        dropdownView.startAnimation(animation);
    }

    private static int computeDurationFromHeight(View view) {
        // Measured height in px divided by density gives dp, which is used as milliseconds: 300 px
        // at density 2.0 lasts 150 ms. In expand this is the freshly measured height; in collapse
        // it is the height from the last layout.
        return (int)(view.getMeasuredHeight() / view.getContext().getResources().getDisplayMetrics().density);
    }

    public void setDropdownExpanded(){
        dropDownIcon.setImageResource(R.drawable.nav_drawer_membership_collapse);
        dropdownView.setVisibility(VISIBLE);
        setExpandedTitles();
        updateMembershipSelectedIcon();
    }

    private void setExpandedTitles() {
        headerTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.nav_drawer_header_title_expanded));
        updateTitles(null, getContext().getString(R.string.nav_drawer_choose_membership));
    }

    private void collapse(final boolean collapseDrawer) {
        // The height shrinks linearly from the last measured height; for example, 300 px at 0.25
        // gives 300 - 75 = 225.
        final int initialHeight = dropdownView.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The height is never set to 0 on the final frame. The view is either hidden by
                // setDropdownCollapsed or, after a selection, left visible for the listener to
                // handle.
                if (interpolatedTime == 1) {
                    if(collapseDrawer) {
                        membershipChangedListener.onDropdownAnimationEnd();
                    }
                    else {
                        setDropdownCollapsed();
                    }
                }
                else {
                    dropdownView.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    dropdownView.requestLayout();
                }

            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        animation.setDuration(computeDurationFromHeight(dropdownView));
        dropdownView.startAnimation(animation);
    }

    public void setDropdownCollapsed(){
        dropDownIcon.setImageResource(R.drawable.nav_drawer_membership_expand);
        dropdownView.setVisibility(GONE);
        setCollapsedTitles();
    }

    private void setCollapsedTitles() {
        headerTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.nav_drawer_header_title));
        // The active membership is looked up twice here and must not be null.
        updateTitles(getActiveMembership().getName(), getActiveMembership().getNumber());
    }
}
