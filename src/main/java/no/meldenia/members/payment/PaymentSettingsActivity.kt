/*
 * Shows the payment settings screen, which has two rows. Change PIN opens PinValidationActivity.
 * Reset PIN opens a confirmation dialog whose OK button starts BankIdWebViewActivity. The created
 * dialog is kept in resetPinDialog so that onStop can cancel it if it is still showing. The
 * toolbar Up button and the back key both end the screen by calling finish.
 */
package no.meldenia.members.payment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import no.meldenia.members.AppIds
import no.meldenia.members.R
import no.meldenia.members.payment.onboarding.BankIdWebViewActivity
import no.meldenia.members.payment.updatepin.PinValidationActivity
import no.meldenia.members.utils.FontHelper

class PaymentSettingsActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * This is the latest reset dialog and is null until the first reset click. Each later click
     * overwrites it, so onStop only sees the newest one.
     */
    private var resetPinDialog: Dialog? = null

    companion object Launcher {
        /**
         * This builds an explicit intent for this screen, and callers start it themselves.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, PaymentSettingsActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mobile_pay_settings_activity)
        setupToolbar()

        // Both rows share this activity as their listener, so onClick must tell them apart by view
        // id.
        findViewById<LinearLayout>(AppIds.ViewIds.changePin).setOnClickListener(this)
        findViewById<LinearLayout>(AppIds.ViewIds.resetPin).setOnClickListener(this)
    }

    private fun setupToolbar() {
        with(supportActionBar) {
            if (this != null) {
                this.setDisplayHomeAsUpEnabled(true)
                this.setHomeActionContentDescription(R.string.content_description_back)
                FontHelper.setActionBarFont(this, this@PaymentSettingsActivity, getString(R.string.payment_settings_activity_title))
            }
        }
    }

    override fun onClick(view: View) {
        view.let {
            when (view.id) {
                // Ids are read back from the found views. A clicked view matching neither row
                // falls through the when and nothing happens.
                findViewById<LinearLayout>(AppIds.ViewIds.changePin).id -> startActivity(PinValidationActivity.createIntent(this))
                findViewById<LinearLayout>(AppIds.ViewIds.resetPin).id -> {
                    showResetPinDialog()
                }
            }
        }
    }

    private fun showResetPinDialog() {
        AlertDialog.Builder(this)
                .setTitle(getString(R.string.payment_pin_reset_dialog_title))
                .setMessage(getString(R.string.payment_pin_reset_dialog_body))
                .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                    dialog.cancel()
                    // The dialog is cancelled first, so it is not left open behind the BankID
                    // screen.
                    startActivity(BankIdWebViewActivity.createIntent(this))
                }
                .setNegativeButton(getString(R.string.common_cancel), CancelClickListener)
                .apply {
                    // The dialog is kept only so onStop can close it later.
                    resetPinDialog = create()
                    resetPinDialog?.show()
                }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up is routed through onBackPressed so both exits share the same finish call.
                onBackPressed()
                true
            }
            else -> false
        }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onStop() {
        super.onStop()
        if (resetPinDialog != null) {
            resetPinDialog?.let {
                // A dialog that was already dismissed stays referenced and is not cancelled again.
                if (it.isShowing) {
                    it.cancel()
                }
            }
        }
    }

    /**
     * This stateless object is shared by every dialog, and its Cancel button just closes the
     * dialog.
     */
    object CancelClickListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.cancel()
        }
    }
}
