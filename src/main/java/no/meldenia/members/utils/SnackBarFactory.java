/*
 * Builds the app's standard error snackbar. createBasicErrorSnackbar creates a long-duration
 * snackbar with a white OK action that dismisses it, then createSnackBar adds an alert icon to its
 * message text. The snackbar is returned without being shown, so the caller must call show().
 */
package no.meldenia.members.utils;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import no.meldenia.members.R;

public class SnackBarFactory {

	// ========================================
	// Methods
	// ========================================

	public static Snackbar createBasicErrorSnackbar(final Context context, View view, String message) {

		Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
		// Setting the color of the button
		snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.white));
		// The lambda refers to the local snackbar, so pressing OK closes this same instance.
		snackbar.setAction(R.string.button_text_ok, v -> snackbar.dismiss());

        return createSnackBar(context, snackbar);
    }

    private static Snackbar createSnackBar(final Context context, Snackbar snackbar) {
        // Add an alert icon to the left of the text
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        // The icon goes in the left compound-drawable slot; the zeros leave the other three sides
        // empty.
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alert_white, 0, 0, 0);
        // The dimension resource is converted to whole pixels, which setCompoundDrawablePadding
        // expects.
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.dimen_8dp);
        textView.setCompoundDrawablePadding(padding);

        return snackbar;
    }

	// ========================================
	// Constructors
	// ========================================

	public SnackBarFactory() {
		super();
	}

}
