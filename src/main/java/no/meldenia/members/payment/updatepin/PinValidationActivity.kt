/*
 * Runs the PIN entry screen: a PinCodeView collects digits, and once four are entered the PIN is
 * kept in the companion's storedPin and passed to the presenter for validation. The overridden
 * view methods show each result: the wrong-PIN method turns on error mode and offers a reset
 * through BankID, and both failure dialogs lead back to the main screen. The single resetPinDialog
 * field holds whichever dialog was built last, so onStop can cancel it. The keyboard is shown
 * 300ms after each resume and hidden on pause.
 */
package no.meldenia.members.payment.updatepin

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import no.meldenia.members.R
import no.meldenia.members.AppIds.ViewIds
import no.meldenia.members.main.MainActivity
import no.meldenia.members.payment.onboarding.BankIdWebViewActivity
import no.meldenia.members.payment.onboarding.PinCodeView
import no.meldenia.members.utils.extensions.setVisible
import no.meldenia.members.utils.font.ProximaNovaButton
import no.meldenia.members.utils.font.ProximaNovaTextView

class PinValidationActivity : AppCompatActivity(), PinValidationContract.PinValidationView {
	/**
	 * Built in onCreate with this activity as both the Context and the view, so it must not be
	 * used before onCreate runs.
	 */
	private lateinit var presenter: PinValidationPresenter
	/**
	 * Holds either the reset dialog or an error dialog, whichever was built last; it is lateinit,
	 * so onStop checks isInitialized before reading it.
	 */
	private lateinit var resetPinDialog: Dialog

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.pin_validation_activity)

		presenter = PinValidationPresenter(this, this)

		// A fourth digit hides the keyboard, bounces the field, stores the PIN and validates it. A
		// shorter entry only clears a red error state, for example when a digit is typed after a
		// wrong PIN was wiped.
		findViewById<PinCodeView>(ViewIds.pinCode).setPinCodeListener { pinCode ->
			if (pinCode.length == 4) {
				clearPinEntry()
				storePin(pinCode)
				presenter.validatePin(pinCode)
			} else if (pinCode.length < 4 && findViewById<PinCodeView>(ViewIds.pinCode).getIsInErrorMode()) {
				clearErrorState()
			}
		}

		// Leave error mode when a digit is deleted
		findViewById<PinCodeView>(ViewIds.pinCode).getHiddenTextViewReference().setOnKeyListener({ view: View, i: Int, keyEvent: KeyEvent ->
			if (i == KeyEvent.KEYCODE_DEL) {
				clearErrorState()
			}
			// Returning false leaves the key event unconsumed, so the delete key still removes the
			// digit as usual.
			false
		})
	}

	private fun clearErrorState() {
		findViewById<PinCodeView>(ViewIds.pinCode).setIsErrorMode(false)
		findViewById<ProximaNovaTextView>(ViewIds.errorText).setVisible(false)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> {
				onBackPressed()
				return true
			}
			else -> return false
		}
	}

	/**
	 * Each wrong PIN shows the reset button, error text and keyboard, then clears the entry. The
	 * shake is posted 300ms later so it runs after the keyboard has reappeared.
	 */
	override fun showWrongPinError() {
		setupResetButton()
		findViewById<ProximaNovaTextView>(ViewIds.errorText).setVisible()
		findViewById<PinCodeView>(ViewIds.pinCode).showKeyboard()
		findViewById<PinCodeView>(ViewIds.pinCode).setIsErrorMode(true)
		findViewById<PinCodeView>(ViewIds.pinCode).resetPinCode(true)
		findViewById<PinCodeView>(ViewIds.pinCode).resetPinCode()
		//Shake wrong pin 300ms after re-showing keyboard
		findViewById<PinCodeView>(ViewIds.pinCode).postDelayed({
			findViewById<PinCodeView>(ViewIds.pinCode).startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
		}, 300)
	}

	fun clearPinEntry() {
		hideKeyboard()
		findViewById<PinCodeView>(ViewIds.pinCode).startBounceAnimation()
	}

	override fun onResume() {
		super.onResume()

		// Show keyboard 300ms after resuming
		findViewById<PinCodeView>(ViewIds.pinCode).postDelayed({
			findViewById<PinCodeView>(ViewIds.pinCode).showKeyboard()
		}, 300)
	}

	/**
	 * This runs on every wrong PIN; setting the click listener again replaces the earlier one
	 * instead of adding a second.
	 */
	private fun setupResetButton() {
		findViewById<ProximaNovaButton>(ViewIds.resetPinButton).setVisible()

		findViewById<ProximaNovaButton>(ViewIds.resetPinButton).setOnClickListener {
			showResetPinDialog()
		}
	}

	/**
	 * The OK button cancels the dialog, opens BankIdWebViewActivity and finishes this screen.
	 * Cancel only closes the dialog. resetPinDialog is assigned before show(), so the button
	 * lambdas find it set.
	 */
	private fun showResetPinDialog() {
		val builder = AlertDialog.Builder(this)
		builder.setTitle(getString(R.string.payment_pin_reset_dialog_title))
			.setMessage(getString(R.string.payment_pin_reset_dialog_body))
			.setPositiveButton(getString(R.string.ok)) { dialogInterface, _ ->
				run {
					resetPinDialog.cancel()
					startActivity(BankIdWebViewActivity.createIntent(this@PinValidationActivity))
					finish()
				}
			}
			.setNegativeButton(getString(R.string.common_cancel)) { dialogInterface, _ -> run { resetPinDialog.cancel() } }

		resetPinDialog = builder.create()
		resetPinDialog.show()
	}

	/**
	 * The entry is cleared before the dialog, whose single button leads to the main screen.
	 */
	override fun showTooManyAttemptsError() {
		findViewById<PinCodeView>(ViewIds.pinCode).resetPinCode()
		showErrorDialog(R.string.nav_drawer_mobile_pay_label, R.string.payment_confirm_too_many_pin_attempts, R.string.common_back)
	}

	override fun showLockoutError() {
		findViewById<PinCodeView>(ViewIds.pinCode).resetPinCode()
		showErrorDialog(R.string.payment_pin_user_lockout_title, R.string.payment_pin_user_lockout_message, R.string.ok)
	}

	/**
	 * This reuses resetPinDialog so that onStop also cancels error dialogs. There is no negative
	 * button, so the positive button is the only button path, and it always opens the main screen.
	 */
	private fun showErrorDialog(title: Int, message: Int, button: Int) {
		val builder = AlertDialog.Builder(this)
		builder.setTitle(title)
			.setMessage(message)
			.setPositiveButton(button) { dialogInterface, _ -> run {
				resetPinDialog.cancel()
				openMainScreen()
			}}
		resetPinDialog = builder.create()
		resetPinDialog.show()
	}

	private fun openMainScreen() {
		val intent = MainActivity.createIntent(this)
		// With CLEAR_TOP, any activities above an existing MainActivity in the task are removed,
		// this screen included.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
		startActivity(intent)
		finish()
	}

	override fun closeScreen() {
		finish()
	}

	override fun onPause() {
		super.onPause()
		hideKeyboard()
	}

	override fun onStop() {
		super.onStop()
		// This can run before any dialog was built, when reading the lateinit field would throw.
		if (::resetPinDialog.isInitialized) {
			if (resetPinDialog.isShowing) {
				resetPinDialog.cancel()
			}
		}
	}

	private fun hideKeyboard() {
		// hideSoftInputFromWindow needs a window token, which is taken from the focused view.
		val view = this.currentFocus
		// Only when a view has focus
		if (view != null) {
			val inputManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			inputManager.hideSoftInputFromWindow(view.applicationWindowToken, 0)
		}
	}

	override fun storePin(pin: String) {
		// This is stored in the companion, so the value outlives this activity instance and can be
		// read back through getStoredPin.
		PinValidationActivity.setStoredPin(pin)
	}

	companion object PinValidationLauncher {
		/**
		 * Shared across the process. It is null until a four-digit PIN is entered, and within this
		 * class storePin is the only writer.
		 */
		private var storedPin: String? = null

		fun getStoredPin(): String? {
			return PinValidationLauncher.storedPin
		}

		fun setStoredPin(pin: String?) {
			PinValidationLauncher.storedPin = pin
		}

	    fun createIntent(context: Context): Intent {
	        val intent = Intent(context, PinValidationActivity::class.java)
	        // SINGLE_TOP reuses the instance if it is already on top, instead of stacking a second
	        // PIN screen.
	        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP

	        return intent
	    }
	}
}
