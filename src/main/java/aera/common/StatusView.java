/*
 * Base for an overlay that shows a title, a message, a status line with an icon, and an action
 * button, inflated from a layout into a panel aligned to the bottom. show attaches the overlay at
 * full size and keeps the parent, so dismiss can remove it and then run onClose. showContent must
 * run before the status setters, showFailure or animateOut, since they all read contentView. The
 * setters catch and print any exception; animateOut does not.
 */
package aera.common;

import aera.auth.SdkError;
import aera.auth.ColorIds;
import aera.auth.DimenIds;
import aera.auth.DrawableIds;
import aera.auth.StringIds;

import app.logging.StringUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class StatusView extends RelativeLayout {
    public ViewGroup parentView;
    public Runnable onClose;
    public Runnable onRetry;
    public View contentView;
    public SdkError error;
    public String message;
    public String title;
    public LinearLayout contentLayout;
    public TextView messageView;
    public TextView titleView;

    public StatusView(Context context, String title, String message, String buttonLabel) {
        super(context);

        // The stored message is what showFailure displays; showContent works from its own
        // arguments instead.
        this.title = title;
        this.message = message;
    }

    public void dismiss() {
        if (parentView != null) {
            // parentView is kept after removal, so a second dismiss calls removeView again and
            // runs onClose again.
            parentView.removeView(this);
        }
        if (onClose != null) {
            onClose.run();
        }
    }

    public void animateOut() {
        contentView.animate().alpha(0f);
        // Fades to transparent while moving down by 35% of the current height, for example 140 px
        // for a 400 px panel.
        contentView.animate().translationY(contentView.getHeight() * 0.35f);
    }

    public void show(ViewGroup viewToAddTo) {
        parentView = viewToAddTo;
        // -1 is MATCH_PARENT for both width and height, so the overlay covers the whole parent.
        viewToAddTo.addView(this, -1, -1);
    }

    public void showFailure() {
        try {
            TextView tv = contentView.findViewById(DrawableIds.STATUS_TEXT);
            tv.setText(message);
            ImageView iv = contentView.findViewById(DrawableIds.STATUS_IMAGE);
            iv.setImageResource(DimenIds.MESSAGE_ICON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showContent(Context context, String title, String message, String buttonLabel) {
        LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        contentView = inflater.inflate(ColorIds.STATUS_LAYOUT, this, false);
        // The panel starts fully transparent, and nothing in this class fades it in.
        contentView.setAlpha(0f);

        TextView tt = contentView.findViewById(DrawableIds.TITLE_TEXT);
        if (!StringUtils.isPresent(title)) {
            // Only the local parameter is replaced by the default; the title field stays as it
            // was.
            title = context.getString(StringIds.DEFAULT_TITLE);
        }
        tt.setText(title);

        TextView mt = contentView.findViewById(DrawableIds.MESSAGE_TEXT);
        if (!StringUtils.isPresent(message)) {
            message = context.getString(StringIds.DEFAULT_MESSAGE);
        }
        mt.setText(message);

        TextView dt = contentView.findViewById(DrawableIds.STATUS_TEXT);
        dt.setText(StringIds.INITIAL_STATUS_TEXT);

        Button db = contentView.findViewById(DrawableIds.ACTION_BUTTON);
        db.setText(buttonLabel);

        LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pins the panel to the bottom edge while the overlay itself fills the parent.
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(contentView, p);
    }

    public void runAction(Runnable action) {
        action.run();
    }

    public void setSuccessText(Context context) {
        try {
            TextView mt = contentView.findViewById(DrawableIds.STATUS_TEXT);
            String level = context.getString(StringIds.SUCCESS_TEXT);
            mt.setText(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the fixed failure string; the String overload below shows a message from the caller
     * with the same icon.
     */
    public void setFailedTextAndImage(Context context) {
        try {
            TextView mt = contentView.findViewById(DrawableIds.STATUS_TEXT);
            String level = context.getString(StringIds.FAILED_TEXT);
            mt.setText(level);
            ImageView iv = contentView.findViewById(DrawableIds.STATUS_IMAGE);
            iv.setImageResource(DimenIds.FAILED_ICON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFailedTextAndImage(String message) {
        try {
            TextView mt = contentView.findViewById(DrawableIds.STATUS_TEXT);
            mt.setText(message);
            ImageView iv = contentView.findViewById(DrawableIds.STATUS_IMAGE);
            iv.setImageResource(DimenIds.FAILED_ICON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
