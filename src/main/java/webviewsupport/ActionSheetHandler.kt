package webviewsupport

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import io.flutter.plugin.common.MethodChannel
import no.meldenia.app2020.webview.NativeActionSheet
import no.meldenia.app2020.webview.NativeActionSheetAction
import no.meldenia.members.R

/**
 * Shows the web view's native action sheet: its title and message over the list of actions. An
 * action with a verification asks to confirm it first; the chosen action's identifier is sent to
 * Flutter as the method name on the channel.
 */
object ActionSheetHandler {

    fun show(activity: Activity, channel: MethodChannel, inflater: LayoutInflater, actionSheet: NativeActionSheet) {
        // Inflated without a parent, since the dialog takes it as its custom title.
        val header = inflater.inflate(R.layout.action_sheet_header, null)
        setTextOrHide(header.findViewById(R.id.actionSheetTitle), actionSheet.title)
        setTextOrHide(header.findViewById(R.id.actionSheetMessage), actionSheet.message)

        // Built from actions in order, so the tapped index maps back to the same action. A missing
        // name shows the identifier.
        val names = actionSheet.actions.map { it.name ?: it.identifier }.toTypedArray()
        AlertDialog.Builder(activity)
            .setCustomTitle(header)
            .setItems(names) { _, which -> onActionChosen(activity, channel, actionSheet.actions[which]) }
            .show()
    }

    private fun onActionChosen(activity: Activity, channel: MethodChannel, action: NativeActionSheetAction) {
        val verification = action.verification
        if (verification == null) {
            // Without a verification, the identifier goes out at once, with no arguments.
            channel.invokeMethod(action.identifier, null)
            return
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(verification.verificationAlertTitle)
            .setMessage(verification.verificationAlertMessage)
            .setPositiveButton(verification.okTitle) { _, _ -> channel.invokeMethod(action.identifier, null) }
            .setNegativeButton(verification.cancelTitle, null)
            .show()
        // getButton returns the button only after show(), so the colour is set here and not on the
        // builder.
        if (verification.isDestructive) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED)
        }
    }

    /**
     * A missing view is skipped; null or empty text hides the view.
     */
    private fun setTextOrHide(view: TextView?, text: String?) {
        if (view == null) return
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
