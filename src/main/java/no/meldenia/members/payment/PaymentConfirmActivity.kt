/*
 * Shows a payment approval request, lets the user confirm it by PIN or fingerprint, and displays
 * the outcome. onCreate reads the inquiry from the launch intent, fills in the amount and store
 * name, and wires PIN entry, cancel and fingerprint actions to a PaymentPresenter, which answers
 * through the PaymentView callbacks below. A private PaymentState field records the current step.
 * Each callback sets it, it is saved with the instance state, and onResume uses it to rebuild the
 * screen: it reopens the keyboard or fingerprint dialog, asks the presenter again for a pending
 * result, or finishes. End states hide the PIN pad and buttons and either show an OK button that
 * finishes, or, on success, animate and open the receipt after three seconds.
 */
package no.meldenia.members.payment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import no.meldenia.members.AppIds.ViewIds
import no.meldenia.members.R
import no.meldenia.members.domain.payment.PurchaseSummary
import no.meldenia.members.payment.presenter.PaymentContract
import no.meldenia.members.payment.presenter.PaymentPresenter
import no.meldenia.members.payment.onboarding.BankIdWebViewActivity
import no.meldenia.members.payment.onboarding.PinCodeView
import no.meldenia.members.payment.receipt.ReceiptActivity
import no.meldenia.members.transport.TPaymentApprovalInquiry
import no.meldenia.members.utils.SnackBarFactory
import no.meldenia.members.utils.extensions.setVisible
import no.meldenia.members.utils.font.TiemposHeadlineBoldTextView

class PaymentConfirmActivity : AppCompatActivity(), PaymentContract.PaymentView {

    companion object {

        /**
         * Extra key under which createIntent stores the inquiry and onCreate reads it back;
         * getPaiKey exposes it to other classes.
         */
        private val paiExtraKey = "pai"
        fun getPaiKey() = paiExtraKey
        private val resultAvailableAction = "no.meldenia.members.payment.PAYMENT_RESULT_AVAILABLE"
        fun getResultAction() = resultAvailableAction


        /**
         * The inquiry travels as a serializable extra. SINGLE_TOP means a launch while this screen
         * is already on top goes to onNewIntent, which only logs, so the inquiry shown in onCreate
         * stays on screen.
         */
        fun createIntent(context: Context, pai: TPaymentApprovalInquiry): Intent {
            val startIntent = Intent(context, PaymentConfirmActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra(getPaiKey(), pai)
            }
            return startIntent
        }
    }

    private val logTag = "PaymentConfirmActivity"


    private lateinit var presenter: PaymentPresenter
    /**
     * Holds the alert from showTooManyDialog so its buttons and onDestroy can cancel it; each call
     * replaces the previous reference.
     */
    private var dialog: AlertDialog? = null

    /**
     * True when onCreate received a saved bundle; onResume finishes a recreated screen that had
     * already reached RESULT_RECEIVED.
     */
    private var wasRestored = false

    /**
     * Steps of the confirm flow; onResume switches on the current value to restore the matching
     * UI.
     */
    private enum class PaymentState {
        ENTER_PIN,
        FINGERPRINT,
        WAITING_PAYMENT_RESULT,
        RESULT_RECEIVED
    }

    private val stateKey = "KEY_STATE"

    private var state = PaymentState.ENTER_PIN
    private var attemptCount =  0

    /**
     * Built once in onCreate and reused for every fingerprint attempt.
     */
    private lateinit var fingerprintDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the saved step is restored; on a first launch the bundle is null and
        // the state stays ENTER_PIN.
        state = savedInstanceState?.getSerializable(stateKey) as PaymentState? ?: state

        wasRestored = (savedInstanceState != null)

        setContentView(R.layout.payment_confirm_activity)

        attemptCount = 0

        // Created before presenter is assigned; its listeners only use presenter when they fire,
        // which is after onCreate has finished.
        fingerprintDialog = createFingerprintDialog()

        // A launch without the extra throws here, and the cast below throws if the extra is some
        // other Serializable type.
        val pai = intent.getSerializableExtra(getPaiKey()) ?: throw IllegalArgumentException("PAI_PAYLOAD cannot be null!")

        val paiData = pai as TPaymentApprovalInquiry

        presenter = PaymentPresenter(this, paiData.id, this)

        findViewById<TiemposHeadlineBoldTextView>(ViewIds.payInfo).text = paiData.amount
        findViewById<TextView>(ViewIds.locationInfo).text = paiData.storeName

        // The listener receives the whole PIN typed so far. The first digit clears any wrong-PIN
        // styling left by onWrongPin. The fourth digit sends the PIN to the presenter and disables
        // the view so no further digits arrive until onWrongPin re-enables it; for example, "1",
        // "12", "123" do nothing more, and "1234" triggers verifyPin.
        findViewById<PinCodeView>(ViewIds.pinCode).setPinCodeListener { pin ->

            if (pin.length == 1) {
                findViewById<PinCodeView>(ViewIds.pinCode).setIsErrorMode(false)
                findViewById<TextView>(ViewIds.pinText).text = getString(R.string.payment_confirm_enter_pin)
                findViewById<TextView>(ViewIds.pinText).setTextColor(ContextCompat.getColor(this, R.color.text_title))
            }

            if (pin.length == 4) {
                presenter.verifyPin(findViewById<PinCodeView>(ViewIds.pinCode).pinCode)
                findViewById<PinCodeView>(ViewIds.pinCode).isEnabled = false
            }

        }

        findViewById<PinCodeView>(ViewIds.pinCode).setOnClickListener {
            findViewById<PinCodeView>(ViewIds.pinCode).showKeyboard()
        }


        // Moving to WAITING_PAYMENT_RESULT before cancelling means a pause and resume shows the
        // pending text and rechecks the result instead of reopening PIN entry.
        findViewById<Button>(ViewIds.cancel_payment).setOnClickListener {
            state = PaymentState.WAITING_PAYMENT_RESULT
            presenter.cancelPayment()

            findViewById<TextView>(ViewIds.pinText).setTextColor(ContextCompat.getColor(this, R.color.text_title))

            hideSoftKeyboard()
            hidePinPad()
            hideButtonPanel()
        }

        findViewById<LinearLayout>(ViewIds.confirmPanel).setOnClickListener {
            hideSoftKeyboard()
        }

        findViewById<Button>(ViewIds.okButton).setOnClickListener { finish() }

        // Fingerprint support is only checked on API 23 (M) and later; older devices never see the
        // button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null result means fingerprint authentication can be used
            val fingerprintManagerSupported = presenter.startFingerprintAuthentication(true) == null
            // onCreate calls startFingerprintAuthentication with true only to decide whether the
            // button is visible; the click handler and onResume call it with false after the
            // dialog is shown.
            if (fingerprintManagerSupported){
                findViewById<Button>(ViewIds.useFingerBtn).setOnClickListener {
                    hideSoftKeyboard()
                    // The state is set before the dialog opens so that a pause and resume reopens
                    // the dialog and restarts authentication.
                    state = PaymentState.FINGERPRINT
                    showFingerprintPrompt()
                    fingerprintDialog.show()
                    presenter.startFingerprintAuthentication(false)
                }

                findViewById<Button>(ViewIds.useFingerBtn).setVisible(true)
            } else {
                findViewById<Button>(ViewIds.useFingerBtn).setVisible(false)
            }
        } else{
            findViewById<Button>(ViewIds.useFingerBtn).setVisible(false)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d(logTag, "onNewIntent(...)")
    }

    override fun onResume() {
        super.onResume()

        // The presenter resumes first, then the UI for the saved step is restored.
        presenter.onResume()

        when (state) {
            // Back in PIN entry, the keyboard reopens after the 300 ms delay.
            PaymentState.ENTER_PIN -> scheduleClearPinDelayed()
            PaymentState.FINGERPRINT -> {
                hideSoftKeyboard()
                fingerprintDialog.show()
                presenter.startFingerprintAuthentication(false)
            }
            PaymentState.WAITING_PAYMENT_RESULT -> {
                hideSoftKeyboard()
                hideButtonPanel()

                findViewById<TextView>(ViewIds.pinText).text = getString(R.string.payment_result_pending)
                findViewById<PinCodeView>(ViewIds.pinCode).showPinMask()
                findViewById<PinCodeView>(ViewIds.pinCode).startBounceAnimation()

                // A cancel or pending payment may have finished while the screen was paused, so
                // the presenter is asked again.
                presenter.checkPaymentResult()
            }
            PaymentState.RESULT_RECEIVED -> {
                // Only a recreated instance finishes here. The same instance keeps its result
                // screen, and after a success the delayed receipt launch finishes it.
                if(wasRestored) {
                    finish()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
        hideSoftKeyboard()
    }

    override fun onDestroy() {
        super.onDestroy()
        fingerprintDialog.dismiss()
        dialog?.cancel()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Saved so that onCreate can restore the step after recreation.
        outState?.putSerializable(stateKey, state)
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    /**
     * Closes the fingerprint dialog and shows the masked PIN with the bounce animation.
     */
    override fun resetAfterFingerprintCancel() {
        fingerprintDialog.dismiss()
        findViewById<PinCodeView>(ViewIds.pinCode).showPinMask()
        findViewById<PinCodeView>(ViewIds.pinCode).startBounceAnimation()
    }

    /**
     * Clears error mode left by an earlier wrong PIN and moves to WAITING_PAYMENT_RESULT so a
     * resume rechecks the result.
     */
    override fun onPaymentPending() {

        state = PaymentState.WAITING_PAYMENT_RESULT

        findViewById<TextView>(ViewIds.pinText).setTextColor(ContextCompat.getColor(this, R.color.text_title))
        findViewById<TextView>(ViewIds.pinText).text = getString(R.string.payment_result_pending)

        findViewById<PinCodeView>(ViewIds.pinCode).setIsErrorMode(false)
        hideButtonPanel()
        hideSoftKeyboard()
    }

    /**
     * Undoes the disable applied at the fourth digit, shows the shake and error text, and reopens
     * the keyboard after 300 ms. The state stays ENTER_PIN.
     */
    override fun onWrongPin() {

        findViewById<PinCodeView>(ViewIds.pinCode).stopBounceAnimation(true)
        findViewById<PinCodeView>(ViewIds.pinCode).setIsErrorMode(true)
        findViewById<PinCodeView>(ViewIds.pinCode).startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
        findViewById<TextView>(ViewIds.pinText).text = getString(R.string.payment_confirm_wrong_pin)
        findViewById<TextView>(ViewIds.pinText).setTextColor(ContextCompat.getColor(this, R.color.pin_error_message))
        findViewById<PinCodeView>(ViewIds.pinCode).isEnabled = true
        scheduleClearPinDelayed()
    }

    /**
     * Unlike onUserLockedOut, the PIN pad stays visible, shown in error mode with the message.
     * RESULT_RECEIVED makes a recreated screen finish on resume.
     */
    override fun onTooManyAttempts(message: String) {

        state = PaymentState.RESULT_RECEIVED

        hideSoftKeyboard()
        hideButtonPanel()

        findViewById<PinCodeView>(ViewIds.pinCode).stopBounceAnimation(true)
        findViewById<PinCodeView>(ViewIds.pinCode).setIsErrorMode(true)
        findViewById<TextView>(ViewIds.pinText).text = message
        findViewById<TextView>(ViewIds.pinText).setTextColor(ContextCompat.getColor(this, R.color.pin_error_message))
        findViewById<Button>(ViewIds.okButton).setVisible(true)

        showTooManyDialog(getString(R.string.payment_confirm_too_many_dialog_message))
    }

    /**
     * Hides the PIN pad entirely and shows the message with an OK button, then offers the reset
     * dialog with a lockout message.
     */
    override fun onUserLockedOut(message: String) {

        state = PaymentState.RESULT_RECEIVED
        hideSoftKeyboard()
        hidePinPad()
        hideButtonPanel()
        findViewById<PinCodeView>(ViewIds.pinCode).stopBounceAnimation(true)
        findViewById<TextView>(ViewIds.pinText).text = message
        findViewById<TextView>(ViewIds.pinText).setTextColor(ContextCompat.getColor(this, R.color.pin_error_message))
        findViewById<Button>(ViewIds.okButton).setVisible(true)

        showTooManyDialog(getString(R.string.payment_pin_user_lockout_message))
    }

    /**
     * Both buttons cancel the dialog and finish this screen; the positive button first opens
     * BankIdWebViewActivity.
     */
    private fun showTooManyDialog(message: String) {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.payment_confirm_too_many_dialog_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.payment_confirm_too_many_dialog_reset)) { _, _ ->
                    dialog?.cancel()
                    startActivity(BankIdWebViewActivity.createIntent(this))
                    finish()
                }
                .setNegativeButton(getString(R.string.common_later)) { _, _ ->
                    dialog?.cancel()
                    finish()
                }

        dialog = builder.create()
        dialog?.show()
    }

    /**
     * A read error uses a fixed title string and the red icon.
     */
    override fun onFingerprintReadError() {
        setFingerprintMessage(
                getString(R.string.payment_fingerprint_reading_error_title),
                R.drawable.ic_fingerprint_red_24dp)
    }

    override fun onFingerprintError(message: String) {
        setFingerprintMessage(message, R.drawable.ic_fingerprint_red_24dp)
    }

    /**
     * Help messages pass no icon, so the current icon is kept.
     */
    override fun onFingerprintHelp(message: String) {
        setFingerprintMessage(message, null)
    }

    /**
     * A null icon leaves the dialog's current image unchanged.
     */
    private fun setFingerprintMessage(message: String, icon: Int?) {
        fingerprintDialog.findViewById<TextView>(R.id.fingerprintMessage).text = message

        if (icon != null) {
            fingerprintDialog.findViewById<ImageView>(R.id.icon).setImageResource(icon)
        }
    }

    /**
     * Resets title, message and blue icon each time the dialog opens; otherwise red error text
     * from an earlier attempt would remain.
     */
    private fun showFingerprintPrompt() {

        val title = fingerprintDialog.findViewById<TextView>(R.id.fingerprintTitle)
        val message = fingerprintDialog.findViewById<TextView>(R.id.fingerprintMessage)
        val icon = fingerprintDialog.findViewById<ImageView>(R.id.icon)

        title.text = getString(R.string.payment_confirm_by_fingerprint_title)
        message.text = getString(R.string.payment_confirm_by_fingerprint_message)
        icon.setImageResource(R.drawable.ic_fingerprint_blue_24dp)
    }

    private fun hideButtonPanel(){
        findViewById<LinearLayout>(ViewIds.buttonPanel).setVisible(false)
    }

    override fun showPinText(message: String) {
        findViewById<TextView>(ViewIds.pinText).text = message
    }

    /**
     * The error icon appears only when isError is true; the text colour is left as it is.
     */
    override fun onResultShown(message: String, isError: Boolean) {

        state = PaymentState.RESULT_RECEIVED
        hideSoftKeyboard()
        hidePinPad()
        hideButtonPanel()
        findViewById<Button>(ViewIds.okButton).setVisible(true)

        findViewById<TextView>(ViewIds.pinText).text = message

        if (isError) {
            findViewById<ImageView>(ViewIds.resultIcon).setImageResource(R.drawable.ic_error_24dp)
            findViewById<ImageView>(ViewIds.resultIcon).setVisible(true)
        }
    }

    /**
     * The result animation runs first; 3000 ms later, from a runnable posted on pinText, the
     * receipt opens and this screen finishes.
     */
    override fun onPaymentSuccess(message: String, purchaseSummary: PurchaseSummary) {

        state = PaymentState.RESULT_RECEIVED

        animateResultMessage(message)

        findViewById<TextView>(ViewIds.pinText).postDelayed({
            startActivity(ReceiptActivity.createIntent(this, purchaseSummary))
            finish()
        }, 3000)
    }

    private fun hidePinPad(){
        findViewById<PinCodeView>(ViewIds.pinCode).stopBounceAnimation(true)
        findViewById<PinCodeView>(ViewIds.pinCode).setVisible(false)
    }

    /**
     * Shows the PIN keyboard 300 ms later, from a runnable posted on the PIN view.
     */
    private fun scheduleClearPinDelayed() {
        findViewById<PinCodeView>(ViewIds.pinCode).postDelayed({
            findViewById<PinCodeView>(ViewIds.pinCode).showKeyboard()
        }, 300)
    }

    /**
     * Uses the focused view's window token; when nothing has focus, nothing is hidden.
     */
    private fun hideSoftKeyboard() {
        val view = currentFocus
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * The screen shows a fixed failure text in red with the error icon; the presenter's message
     * goes to an error snackbar over the content view.
     */
    override fun onPaymentFailed(message: String) {

        state = PaymentState.RESULT_RECEIVED

        hideSoftKeyboard()
        hidePinPad()
        hideButtonPanel()
        findViewById<Button>(ViewIds.okButton).setVisible(true)

        findViewById<ImageView>(ViewIds.resultIcon).setImageResource(R.drawable.ic_error_24dp)
        findViewById<ImageView>(ViewIds.resultIcon).setVisible(true)
        findViewById<TextView>(ViewIds.pinText).text = getString(R.string.payment_result_failed)
        findViewById<TextView>(ViewIds.pinText).setTextColor(ContextCompat.getColor(this, R.color.pin_error_message))

        SnackBarFactory.createBasicErrorSnackbar(this, findViewById<View>(android.R.id.content), message).show()
    }


    /**
     * Both the "use PIN" button and a cancel return to ENTER_PIN, stop the presenter's fingerprint
     * authentication and reopen the keyboard. Cancel can only come from back because outside
     * touches are disabled. dismiss() does not invoke the cancel listener, so the button repeats
     * those steps itself.
     */
    fun createFingerprintDialog(): Dialog {

        val newDialog = Dialog(this)
        newDialog.setContentView(R.layout.payment_fingerprint_dialog)
        newDialog.setCancelable(true)

        newDialog.findViewById<Button>(R.id.usePinBtn).setOnClickListener {
            newDialog.dismiss()
            state = PaymentState.ENTER_PIN
            presenter.cancelFingerprintAuthentication()
            scheduleClearPinDelayed()
        }

        newDialog.setOnCancelListener {
            state = PaymentState.ENTER_PIN
            presenter.cancelFingerprintAuthentication()
            scheduleClearPinDelayed()
        }

        newDialog.setCanceledOnTouchOutside(false)
        // The window background is transparent so only the layout's own drawing is visible.
        newDialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return newDialog
    }

    /**
     * Runs in two phases. The PIN view slides out, and when that ends the message is set and four
     * 200 ms animators play together: the PIN view fades out while the result icon fades in and
     * grows from half to full size.
     */
    private fun animateResultMessage(message: String) {

        findViewById<PinCodeView>(ViewIds.pinCode).stopBounceAnimation(true)
        val slideOut = findViewById<PinCodeView>(ViewIds.pinCode).createSlideOutAnimator()

        slideOut.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {

                val view = findViewById<TextView>(ViewIds.pinText)

                view.text = message

                val resultIconView = findViewById<ImageView>(ViewIds.resultIcon)

                // Starting values are set before the icon becomes visible, so it does not flash at
                // full size and opacity.
                resultIconView.alpha = 0f
                resultIconView.setVisible(true)
                resultIconView.scaleX = 0.5f
                resultIconView.scaleY = 0.5f

                val animIcon1 = ObjectAnimator.ofFloat(findViewById<PinCodeView>(ViewIds.pinCode), "alpha", 1f, 0f)
                animIcon1.duration = 200
                animIcon1.interpolator = AccelerateDecelerateInterpolator()

                val animIcon2 = ObjectAnimator.ofFloat(resultIconView, "alpha", 0f, 1f)
                animIcon2.duration = 200
                animIcon2.interpolator = AccelerateDecelerateInterpolator()

                val scaleX = ObjectAnimator.ofFloat(resultIconView, "scaleX", 0.5f, 1.0f)
                scaleX.duration = 200
                scaleX.interpolator = AccelerateDecelerateInterpolator()

                val scaleY = ObjectAnimator.ofFloat(resultIconView, "scaleY", 0.5f, 1.0f)
                scaleY.duration = 200
                scaleY.interpolator = AccelerateDecelerateInterpolator()

                val animatorSet = AnimatorSet()
                animatorSet.playTogether(animIcon1, animIcon2, scaleX, scaleY)
                animatorSet.start()
            }
        })

        slideOut.start()
    }
}
