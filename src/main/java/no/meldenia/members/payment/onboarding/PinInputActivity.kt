/*
 * Collects a four-digit PIN twice, checks that both entries match, and then passes it to the
 * presenter to create, reset or update the PIN, depending on the mode read from the launching
 * Intent. Results come back through the presenter-view callbacks. These show an error, or a
 * success animation followed by completeFlow, which stops fingerprint auth and asks the presenter
 * to proceed two seconds later. The presenter can then ask to offer fingerprint use, which slides
 * fingerprintDialog in through ConstraintSet transitions, and that dialog reports back through
 * PaymentCallback. The enteredPin and awaitingRepeat fields track whether the user is on the first
 * or the repeat entry, and every error path sends the user back to the first entry.
 */
package no.meldenia.members.payment.onboarding

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintSet
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.transition.TransitionManager
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import kotlinx.android.synthetic.main.pin_input_activity.*
import no.meldenia.members.R
import no.meldenia.members.main.MainActivity
import no.meldenia.members.payment.fingerprint.PaymentCallback
import no.meldenia.members.payment.updatepin.PinValidationActivity
import no.meldenia.members.utils.extensions.setVisible

class PinInputActivity : AppCompatActivity(), PaymentCallback, PinContract.PinPresenterView {

    /**
     * Built when the activity is constructed, before onCreate runs, with this activity passed as
     * both constructor arguments.
     */
    private val presenter = PinPresenter(this, this)
    private var biometricPromptDialog: Dialog? = null
    private var authContext: String? = null
    private var oldPin: String? = null
    /**
     * The default is replaced in readIntentExtras, which must run before the title is chosen or a
     * PIN is submitted.
     */
    private var mode = PinMode.CREATE_PIN

    /**
     * Holds the first complete entry so the repeat entry can be compared against it.
     */
    private var enteredPin = ""
    /**
     * True between an accepted first entry and the next complete entry; showErrorMessage sets it
     * back to false.
     */
    private var awaitingRepeat = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pin_input_activity)
        readIntentExtras()
        // The title depends on mode, so this step only works after readIntentExtras.
        when (mode) {
            PinMode.CREATE_PIN -> setTitle(R.string.payment_pin_create_toolbar_title)
            PinMode.RESET_PIN -> setTitle(R.string.payment_pin_reset_toolbar_title)
            PinMode.UPDATE_PIN -> setTitle(R.string.payment_pin_update_toolbar_title)
        }
        setupPinCodeView()
        // This listener restarts entry after an error; showThankYouAction later replaces it with
        // one that leaves for the main screen.
        actionButton.setOnClickListener {
            resetForCreatePin()
            focusPinView()
        }
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    override fun onStop() {
        super.onStop()
        // Closes the lockout dialog if it is open when the activity stops; the safe call covers
        // the case where it was never built.
        userLockedOutDialog?.let { if (it.isShowing) it.cancel() }
    }

    private fun setupPinCodeView() {
        // The keyboard is requested 300 ms after the view is set up, not straight away.
        pinCodeView.postDelayed({ pinCodeView.showKeyboard() }, 300)

        pinCodeView.setPinCodeListener { pin ->
            // A PIN is complete once four digits have been entered
            if (pin.length == 4) {
                // Example: typing 1234 stores it and asks for a repeat; typing 1234 again submits.
                // Typing 1243 instead shows the mismatch error, which clears awaitingRepeat, so
                // the next four digits count as a new first entry.
                if (!awaitingRepeat) {
                    enteredPin = pin
                    pinCodeHeader.text = getString(R.string.payment_pin_repeat)
                    pinCodeMessageView.text = getString(R.string.payment_pin_code_explanation_view2)
                    // Clears the digits so the repeat can be typed into the same view.
                    pinCodeView.resetPinCode(false)
                    awaitingRepeat = true
                } else if (pin == enteredPin) {
                    submitPin()
                } else { // Pin-codes were not matching
                    showPinMismatchError()
                }
            }
        }
    }

    private fun showPinMismatchError() {
        pinCodeView.setIsErrorMode(true)
        pinCodeView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
        showErrorMessage(getString(R.string.payment_pin_not_matching_warning))
        hideKeyboard()
    }

    private fun readIntentExtras() {
        authContext = intent.getStringExtra(EXTRA_AUTH_CONTEXT)
        // A missing or unknown mode name makes valueOf throw, so every launch needs a valid
        // EXTRA_MODE.
        mode = PinMode.valueOf(intent.getStringExtra(EXTRA_MODE))
        // The old PIN is only loaded when the flag is true; UPDATE_PIN submission dereferences
        // oldPin with !!, so it needs this flag.
        if (intent.getBooleanExtra(EXTRA_OLD_PIN, false)) {
            oldPin = PinValidationActivity.getStoredPin()
        }
    }

    /**
     * Hides input and plays the bounce, then after 2000 ms reads the code currently in pinCodeView
     * and sends it to the presenter call for the mode. CREATE_PIN and RESET_PIN require
     * authContext, which only createIntent puts in the Intent; UPDATE_PIN requires oldPin.
     */
    fun submitPin() {
        hideKeyboard()
        pinCodeView.startBounceAnimation()
        pinCodeMessageView.visibility = View.GONE
        pinCodeView.postDelayed({
            val pin = pinCodeView.pinCode
            when (mode) {
                PinMode.CREATE_PIN -> presenter.createPin(authContext!!, pin)
                PinMode.RESET_PIN -> presenter.resetPin(authContext!!, pin)
                PinMode.UPDATE_PIN -> presenter.updatePin(oldPin!!, pin)
            }
        }, 2000)
    }

    /**
     * The success UI is shown right away, while moving on waits for the delayed presenter call in
     * completeFlow.
     */
    override fun onRegistrationComplete() {
        completeFlow()
        hideResultViews()
        showSuccessMessage(getString(R.string.payment_pin_registration_complete))
    }


    override fun onPinValidationError(errorMessage: String) {
        pinCodeView.resetPinCode()
        showErrorMessage(errorMessage)
        hideKeyboard()
    }

    /**
     * Same as the silent variant, except that the action button is also turned into a thank-you
     * button that leads to the main screen.
     */
    override fun onResetComplete() {
        completeFlow()
        hideResultViews()
        showSuccessMessage(getString(R.string.payment_pin_reset_complete))
        showThankYouAction()
    }

    override fun onPinCodeError(errorMessage: String) {
        pinCodeView.resetPinCode()
        showErrorMessage(errorMessage)
    }

    override fun onResetCompleteSilently() {
        completeFlow()
        hideResultViews()
        showSuccessMessage(getString(R.string.payment_pin_reset_complete))
    }

    override fun onOldPinInvalid() {
        pinCodeView.resetPinCode()
        showErrorMessage(getString(R.string.payment_pin_update_invalid_pin))
        hideKeyboard()
    }

    override fun onPinAttemptError(errorMessage: String) {
        pinCodeView.resetPinCode()
        showErrorMessage(errorMessage)
    }

    /**
     * Stops and releases fingerprint reading first, then lets the success animation play for 2000
     * ms before the presenter decides what comes next. The delay is posted on successImageView, so
     * it runs on the UI thread.
     */
    private fun completeFlow() {
        presenter.cancelFingerprintAuth()
        presenter.releaseFingerprintSensor()
        successImageView.postDelayed({
            presenter.proceedAfterFingerprintSuccess()
        }, 2000)
    }

    private fun showSuccessMessage(title: String) {
        pinCodeHeader.text = title
        animateSuccessIcon()
    }

    private fun showThankYouAction() {
        actionButton.text = getString(R.string.common_thank_you)
        actionButton.setOnClickListener {
            val intent = MainActivity.createIntent(this)
            // CLEAR_TASK together with NEW_TASK empties the back stack, so the main screen becomes
            // the only activity in it.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
    }

    /**
     * Starts the success icon at the PIN view's position. For example, if pinCodeView.top is 400
     * and successImageView.top is 600, translationY is -200, so the icon is drawn 200 px higher.
     * Once the slide-out ends, the icon moves back to 0 while growing from half size.
     */
    private fun animateSuccessIcon() {
        pinCodeView.resetPinCode()
        val animator = pinCodeView.createSlideOutAnimator()
        val translationY = (pinCodeView.top - successImageView.top).toFloat()
        successImageView.translationY = translationY
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                pinCodeView.setVisible(false)
                successImageView.visibility = View.VISIBLE
                successImageView.scaleX = 0.5f
                successImageView.scaleY = 0.5f
                buildSuccessAnimator(translationY).start()
            }
        })
        animator.start()
    }

    /**
     * Moving and scaling in both axes run together over 200 ms, so the icon ends in its layout
     * position at full size.
     */
    private fun buildSuccessAnimator(translationY: Float): AnimatorSet {
        val animatorSet = AnimatorSet()
        val offset = ObjectAnimator.ofFloat(successImageView, "translationY", translationY, 0.0f).apply {
            duration = 200
            interpolator = AccelerateDecelerateInterpolator()
        }
        val scaleX = ObjectAnimator.ofFloat(successImageView, "scaleX", 0.5f, 1.0f).apply {
            duration = 200
            interpolator = AccelerateDecelerateInterpolator()
        }
        val scaleY = ObjectAnimator.ofFloat(successImageView, "scaleY", 0.5f, 1.0f).apply {
            duration = 200
            interpolator = AccelerateDecelerateInterpolator()
        }
        animatorSet.playTogether(offset, scaleX, scaleY)
        return animatorSet
    }

    /**
     * Chosen by mode. CREATE_PIN opens the wallet web view and closes this screen. RESET_PIN only
     * shows the action button, which onResetComplete may already have turned into the thank-you
     * button. UPDATE_PIN simply finishes.
     */
    override fun proceedAfterSuccess() {
        when (mode) {
            PinMode.CREATE_PIN -> {
                startActivity(WalletWebViewActivity.createIntent(this))
                finish()
            }
            PinMode.RESET_PIN -> actionButton.setVisible()
            else -> finish()
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must choose. OK waits 500
     * ms, clears the result views, slides the fingerprint panel in and starts authentication.
     * Cancel skips fingerprint setup and continues as if it were done.
     */
    override fun showBiometricPrompt() {
        val builder = AlertDialog.Builder(this)
        builder.apply {
            setTitle(R.string.payment_fingerprint_allow_usage_title)
            setMessage(R.string.payment_fingerprint_allow_usage_message)
            setCancelable(false)
            setPositiveButton(R.string.ok) { dialog, _ ->
                fingerprintDialog.postDelayed({
                    hideResultViews()
                    transitionToFingerprintLayout()
                    presenter.startFingerprintAuth()
                }, 500)
            }
            setNegativeButton(R.string.common_cancel) { dialog, _ ->
                dialog.dismiss()
                proceedAfterSuccess()
            }
        }
        biometricPromptDialog = builder.create()
        biometricPromptDialog?.show()
    }

    /**
     * Keeps PIN-input, but removes all error and success messages.
     */
    private fun hideResultViews() {
        pinCodeMessageView.visibility = View.GONE
        successImageView.visibility = View.INVISIBLE
    }

    /**
     * Also makes the action button visible so the user can restart entry, and resets
     * awaitingRepeat so the next complete entry is treated as a first entry.
     */
    private fun showErrorMessage(message: String) {
        pinCodeMessageView.setVisible(true)
        pinCodeMessageView.text = message
        pinCodeMessageView.setTextColor(ContextCompat.getColor(this, R.color.pin_error_message))
        actionButton.setVisible(true)
        awaitingRepeat = false
    }

    /**
     * Returns every view to its initial create state: header, neutral message colour, cleared
     * digits, error mode off, button and success icon hidden.
     */
    private fun resetForCreatePin() {
        pinCodeHeader.text = getString(R.string.payment_pin_create)
        pinCodeMessageView.setVisible(true)
        pinCodeMessageView.text = getString(R.string.payment_pin_code_explanation_view)
        pinCodeMessageView.setTextColor(ContextCompat.getColor(this, R.color.pin_message))
        pinCodeView.resetPinCode(false)
        pinCodeView.setIsErrorMode(false)
        actionButton.setVisible(false)
        successImageView.visibility = View.INVISIBLE
        focusPinView()
    }

    /**
     * Does nothing when no view has focus, because hiding needs a window token.
     */
    private fun hideKeyboard() {
        val view = currentFocus
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun focusPinView() {
        pinCodeView.requestFocus()
    }

    override fun startFingerprintScan() {
        fingerprintDialog.showTooManyAttempts()
    }

    override fun stopFingerprintScan() {
        fingerprintDialog.showReadingError()
    }

    /**
     * Slides the fingerprint panel away, shows the success icon and header, then proceeds after
     * 2000 ms.
     */
    override fun onFingerprintAuthenticated() {
        transitionToPinLayout()
        pinCodeHeader.text = getString(R.string.payment_fingerprint_auth_ok)
        successImageView.visibility = View.VISIBLE
        pinCodeHeader.postDelayed({
            proceedAfterSuccess()
        }, 2000)
    }

    override fun onFingerprintHelp(helpString: String) {
        fingerprintDialog.setInstructionText(helpString)
    }

    override fun onFingerprintFailed() {
        fingerprintDialog.setAuthFailedText(getString(R.string.payment_fingerprint_reading_failed))
    }

    /**
     * Anchors all four sides of the panel to the parent, and a vertical bias of 1.0 pins it to the
     * bottom. beginDelayedTransition must come before applyTo so the constraint change is animated
     * rather than jumping.
     */
    fun transitionToFingerprintLayout() {
        fingerprintDialog.setCallback(this@PinInputActivity)
        val newConstraints = ConstraintSet()
        newConstraints.clone(root)

        newConstraints.connect(fingerprintDialog.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        newConstraints.connect(fingerprintDialog.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        newConstraints.connect(fingerprintDialog.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        newConstraints.connect(fingerprintDialog.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        newConstraints.setVerticalBias(fingerprintDialog.id, 1.0f)

        TransitionManager.beginDelayedTransition(root)
        newConstraints.applyTo(root)    }

    /**
     * Ties the panel's top to the parent's bottom, which pushes it below the screen, and hides it
     * as part of the same animated transition.
     */
    private fun transitionToPinLayout() {
        val newConstraints = ConstraintSet()
        newConstraints.clone(root)
        newConstraints.connect(fingerprintDialog.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        newConstraints.setVisibility(fingerprintDialog.id, ConstraintSet.INVISIBLE)

        TransitionManager.beginDelayedTransition(root)
        newConstraints.applyTo(root)
    }

    /**
     * Moves on without fingerprint use after the panel has had 1000 ms to slide out.
     */
    override fun onFingerprintFallback() {
        transitionToPinLayout()
        fingerprintDialog.postDelayed({
            proceedAfterSuccess()
        }, 1000)
    }

    /**
     * Kept in a field so that both the OK button and onStop can close it.
     */
    private var userLockedOutDialog: Dialog? = null

    /**
     * OK closes the dialog and goes to the main screen.
     */
    override fun showUserLockedOutDialog() {
        val builder = AlertDialog.Builder(this)
        builder
                .setTitle(getString(R.string.payment_pin_user_lockout_title))
                .setMessage(getString(R.string.payment_pin_user_lockout_message))
                .setPositiveButton(getString(R.string.ok), { _, _ ->
                    userLockedOutDialog!!.cancel()
                    navigateToMain()
                })
        userLockedOutDialog = builder.create()
        userLockedOutDialog?.show()
    }

    private fun navigateToMain() {
        val intent = MainActivity.createIntent(this)
        // CLEAR_TOP brings back an existing main activity by clearing the ones above it, unlike
        // the CLEAR_TASK used by the thank-you button.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * The modes in which [PinInputActivity] can be launched.
     */
    enum class PinMode {
        CREATE_PIN,
        RESET_PIN,
        UPDATE_PIN
    }

    companion object {

        /**
         * Extra keys shared by the intent builders and readIntentExtras; they must stay in step.
         */
        private const val EXTRA_AUTH_CONTEXT = "auth.context.extra"
        private const val EXTRA_MODE = "mode"
        private const val EXTRA_OLD_PIN = "oldPin"

        /**
         * Creates an `Intent` instance used to launch a [PinInputActivity].
         *
         * @param authorizationContextId The authorization context passed on when creating or resetting the PIN.
         * @param mode The [PinMode] to create the `Intent` for
         * @return An `Intent` that can be used to launch a [PinInputActivity].
         */
        fun createIntent(context: Context, authorizationContextId: String, mode: PinMode): Intent {
            // Sets no old-PIN flag, so oldPin stays null; this fits modes whose submission uses
            // authContext.
            val intent = Intent(context, PinInputActivity::class.java)
            intent.putExtra(EXTRA_AUTH_CONTEXT, authorizationContextId)
            intent.putExtra(EXTRA_MODE, mode.name)
            return intent
        }

        /**
         * Creates an `Intent` instance used to launch a [PinInputActivity] for updating the PIN.
         *
         * @param oldPin Whether the previously validated PIN is used for the update.
         * @return An `Intent` that can be used to launch a [PinInputActivity].
         */
        fun createOldPinIntent(context: Context, oldPin: Boolean): Intent {
            // Sets no auth context, so this Intent only works for UPDATE_PIN, where submission
            // uses oldPin instead.
            val intent = Intent(context, PinInputActivity::class.java)
            intent.putExtra(EXTRA_MODE, PinMode.UPDATE_PIN.name)
            intent.putExtra(EXTRA_OLD_PIN, oldPin)
            return intent
        }
    }
}
