package aera.common;

import android.content.Context;

/**
 * The signing prompt shown over the screen: the status overlay with its title, description and
 * status text, faded in when the prompt is ready.
 */
public class ErrorView extends StatusView {
    public final String status;

    public ErrorView(Context context, String title, String description, String status) {
        super(context, title, description, status);
        this.status = status;
    }

    /** Runs the action that prepares the prompt; onClose runs when the view is dismissed. */
    public void start(Runnable action, Runnable onClose) {
        this.onClose = onClose;
        runAction(action);
    }

    public void showContent() {
        showContent(getContext(), title, message, status);
        contentView.animate().alpha(1f);
    }
}
