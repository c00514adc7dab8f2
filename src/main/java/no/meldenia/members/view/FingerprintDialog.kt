/*
 * Builds the fingerprint payment dialog as a ConstraintLayout that inflates its layout into itself
 * and sends close-button taps to a PaymentCallback. Every constructor runs init, which inflates
 * the layout and then wires the close button. setCallback must be called before the button can be
 * tapped, because onClick reads the callback unconditionally. The other public methods change the
 * icon and texts in place to show a reading error, a failed attempt or too many attempts. None of
 * them restores an earlier change, so a later state keeps whatever an earlier one altered.
 */
package no.meldenia.members.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import no.meldenia.members.R
import no.meldenia.members.AppIds.ViewIds
import no.meldenia.members.payment.fingerprint.PaymentCallback
import no.meldenia.members.utils.font.ProximaNovaMediumTextView
import no.meldenia.members.utils.font.ProximaNovaTextView

class FingerprintDialog : ConstraintLayout, View.OnClickListener {

    /**
     * Accessing this before setCallback throws UninitializedPropertyAccessException, which a close
     * tap would trigger.
     */
    private lateinit var callback: PaymentCallback

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        // Passing this as root attaches the inflated views under this view, so every findViewById
        // below searches them; this must run before setupClickListeners.
        inflate(context, R.layout.finger_print_dialog, this as ViewGroup)
        setupClickListeners()
    }

    private fun setupClickListeners() {
        findViewById<ProximaNovaTextView>(ViewIds.closeDialogButton).setOnClickListener(this)
    }

    fun setCallback(callback: PaymentCallback) {
        this.callback = callback
    }

    fun showReadingError() {
        findViewById<ImageView>(ViewIds.fingerprintIconView)
                .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_fingerprint_red_24dp))

        findViewById<ProximaNovaMediumTextView>(ViewIds.infTitleTextView).text = context.getString(
                R.string.payment_fingerprint_reading_error_title)

        findViewById<ProximaNovaMediumTextView>(ViewIds.subTitleTextView).text = context.getString(
                R.string.payment_fingerprint_reading_error_message)

        // Only the label changes to OK; a tap still goes to onCloseClicked.
        findViewById<ProximaNovaTextView>(ViewIds.closeDialogButton).text = context.getString(R.string.ok)
    }

    fun setInstructionText(helpText: String) {
        findViewById<ProximaNovaMediumTextView>(ViewIds.instructionTextView).text = helpText
    }

    fun setAuthFailedText(errorMessage: String) {
        findViewById<ImageView>(ViewIds.fingerprintIconView)
                .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_fingerprint_red_24dp))
        findViewById<ProximaNovaMediumTextView>(ViewIds.instructionTextView).text = errorMessage
        // The red colour stays on the instruction text for the rest of this view's life, and
        // nothing here resets it.
        findViewById<ProximaNovaMediumTextView>(ViewIds.instructionTextView).setTextColor(ContextCompat.getColor
        (context, R.color.promo_message_expired))
    }

    override fun onClick(view: View) {
        // Only the close button registers this listener, so comparing ids confirms the tap came
        // from it.
        if (view.id == findViewById<ProximaNovaTextView>(ViewIds.closeDialogButton).id) {
            callback.onCloseClicked()
        }
    }

    fun showTooManyAttempts() {
        findViewById<ImageView>(ViewIds.fingerprintIconView)
                .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_fingerprint_red_24dp))

        // The instruction text is hidden, and none of these methods makes it visible again.
        findViewById<ProximaNovaMediumTextView>(ViewIds.instructionTextView).visibility = View.GONE

        findViewById<ProximaNovaMediumTextView>(ViewIds.infTitleTextView).text = context.getString(
                R.string.payment_fingerprint_too_many_attempts_message)

        findViewById<ProximaNovaMediumTextView>(ViewIds.subTitleTextView).text = context.getString(
                R.string.payment_fingerprint_too_many_attempts_help_text)

        findViewById<ProximaNovaTextView>(ViewIds.closeDialogButton).text = context.getString(R.string.ok)

    }
}
