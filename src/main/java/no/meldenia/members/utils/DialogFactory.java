/*
 * Builds and shows alert dialogs of three kinds: error dialogs with an OK button, single-button
 * dialogs that cannot be cancelled, and two-button dialogs. Overloads without a title use the
 * app's error title string, and two-choice dialogs fall back to that title when given null. Each
 * show method displays at once, so the context must be one that can show a window, such as an
 * activity.
 */
package no.meldenia.members.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import no.meldenia.members.R;

public class DialogFactory {
    public static void showOkDialog(String message, Context activity) {
        // Passes a null listener, so the dialog stays cancellable and OK only dismisses it.
        showOkDialog(message, activity, null);
    }

    public static void showOkDialog(String title, String message, Context activity) {
        AlertDialog.Builder builder = initDialogBuilder(message, activity);
        builder.setTitle(title);
        // The error title set in initDialogBuilder is replaced by the given title.
        builder.setPositiveButton(activity.getString(android.R.string.ok), null);
        builder.create();
        builder.show();
    }

    public static void showOkDialog(String title, String message, Context activity, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = initDialogBuilder(message, activity);
        builder.setTitle(title);
        builder.setPositiveButton(activity.getString(android.R.string.ok), onClickListener);
        // The dialog is cancellable only when there is no listener. A dialog whose OK runs code
        // cannot be dismissed by back or an outside tap, which would skip the callback.
        builder.setCancelable(onClickListener == null);
        builder.create();
        builder.show();
    }

    public static void showOkDialog(String message, Context activity, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.coop_error))
                .setMessage(message)
                .setPositiveButton(activity.getString(android.R.string.ok), onClickListener)
                .setCancelable(onClickListener == null)
                .create()
                .show();
    }


    private static AlertDialog.Builder initDialogBuilder(String message, Context activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.coop_error));
        builder.setMessage(message);
        return builder;
    }

    /**
     * Uses the app's own ok string rather than the platform one used by showOkDialog, and the
     * dialog cannot be cancelled.
     */
    public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener onConfirmClick) {
        String okText = context.getString(R.string.ok);
        createSingleChoiceDialog(context, title, message, okText, onConfirmClick).show();
    }

    public static void showDualChoiceConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener rejectListener) {
        // The positive button carries the decline_terms label and fires confirmListener. The
        // negative button carries the cancel label and fires rejectListener.
        String okText = context.getString(R.string.decline_terms);
        String cancelText = context.getString(R.string.cancel);
        AlertDialog alertDialog = createTwoChoiceDialog(context, title, message, okText, confirmListener, cancelText, rejectListener);
        alertDialog.show();
    }

    public static void showTermsAndConditionDialog(Context context, String message, DialogInterface.OnClickListener onConfirmClick) {
        String title = context.getString(R.string.terms_have_been_modified);
        String buttonText = context.getString(R.string.update_terms_and_conditions);
        createSingleChoiceDialog(context, title, message, buttonText, onConfirmClick).show();
    }

    /**
     * Not cancellable, so the single button is the only way out. If its listener is null, the
     * button just dismisses the dialog.
     */
    private static AlertDialog createSingleChoiceDialog(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener onClick) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, onClick)
                .setCancelable(false)
                .create();
    }

    public static void showLogoutWarningDialog(Context context, DialogInterface.OnClickListener onDeclineListener, DialogInterface.OnClickListener onCloseListener) {
        String message = context.getString(R.string.you_did_not_accept_the_new_terms_and_conditions_do_you_want_to_log_out);
        String okText = context.getString(R.string.close_app);
        String cancelText = context.getString(R.string.stay_in_app);
        // The positive button logs out (onDeclineListener), the negative one stays in the app.
        AlertDialog dialog = createTwoChoiceDialog(context, null, message, okText, onDeclineListener, cancelText, onCloseListener);
        dialog.show();
    }

    /**
     * A null title falls back to the error title. The dialog is not cancellable, so it closes only
     * through one of its two buttons. Each button calls its listener, if there is one, and then
     * dismisses the dialog.
     */
    public static AlertDialog createTwoChoiceDialog(Context context, String title, String message, String okText, DialogInterface.OnClickListener onOkClick, String cancelText, DialogInterface.OnClickListener onCancelClick) {
        String dialogTitle = title;
        if (dialogTitle == null){
            dialogTitle = context.getString(R.string.coop_error);
        }
        return new AlertDialog.Builder(context)
                .setTitle(dialogTitle)
                .setMessage(message)
                .setPositiveButton(okText, onOkClick)
                .setNegativeButton(cancelText, onCancelClick)
                .setCancelable(false)
                .create();
    }
}
