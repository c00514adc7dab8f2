/*
 * Assigns MainMenuView's four bound fields from the source view and fails if any required id is
 * missing or has the wrong type. unbind nulls those fields and the target, and throws if it is
 * called twice.
 */
package no.meldenia.members.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import no.meldenia.members.R;

public class MainMenuView_ViewBinding
        implements Unbinder {

    private MainMenuView target;


    public MainMenuView_ViewBinding(MainMenuView target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.main_menu_view_title,
                        "field 'title'", TextView.class);
        // badge is looked up without a type check because its field is a plain View.
        target.badge = Utils.findRequiredView(source, R.id.main_menu_view_badge,
                        "field 'badge'");
        target.badgeCount = Utils.findRequiredViewAsType(source, R.id.main_menu_view_badge_count,
                        "field 'badgeCount'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.main_menu_view_disclosure_icon,
                        "field 'imageView'", ImageView.class);
    }

	@Override
	public void unbind() {
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target.title = null;
		target.badge = null;
		target.badgeCount = null;
		target.imageView = null;
		// target is cleared after its fields, so the null check at the start of unbind blocks a
		// second call.
		target = null;
	}
}
