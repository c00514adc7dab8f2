/*
 * Closes the held snackbar whenever its action view is clicked.
 */
package no.meldenia.members.coupons

import android.support.design.widget.Snackbar
import android.view.View

internal class SnackbarDismissListener(private val snackbar: Snackbar) : View.OnClickListener {

    override fun onClick(view: View) {
        snackbar.dismiss()
    }
}
