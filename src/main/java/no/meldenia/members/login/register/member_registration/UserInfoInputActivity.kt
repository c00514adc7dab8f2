/*
 * Collects email, phone and password for a member whose status, member number and birth date
 * arrive in the launching intent, then validates them into a MembershipRegistrationForm and hands
 * it to MembershipRegistrationTask, whose outcome comes back through onSuccess or onError.
 * Pressing finish hides the input container and shows a progress bar. Validation errors and task
 * failures show the form again. Success shows a dialog whose OK button returns the typed email and
 * password as login credentials with RESULT_OK. Screen views, validation messages and opening the
 * terms page are reported to UsageTrackerFacade.
 */
package no.meldenia.members.login.register.member_registration

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.ScrollView
import java.io.Serializable
import java.util.Date
import no.meldenia.members.AppIds
import no.meldenia.members.R
import no.meldenia.members.analytics.UsageTrackerFacade
import no.meldenia.members.domain.MemberStatus
import no.meldenia.members.login.LoginCredentials
import no.meldenia.members.login.register.member_registration.MembershipRegistrationForm.ErrorType.EMPTY_FIELDS
import no.meldenia.members.login.register.member_registration.MembershipRegistrationForm.ErrorType.INVALID_EMAIL
import no.meldenia.members.login.register.member_registration.MembershipRegistrationForm.ErrorType.INVALID_PASSWORD
import no.meldenia.members.login.register.member_status.MemberStatusQueryActivity
import no.meldenia.members.utils.CoopErrorHandler
import no.meldenia.members.utils.DialogFactory
import no.meldenia.members.utils.font.ProximaNovaMediumButton
import no.meldenia.members.utils.font.ProximaNovaMediumTextView
import no.meldenia.members.utils.font.ProximaNovaTextInputEditText
import no.meldenia.members.webview.GenericWebViewActivity

class UserInfoInputActivity : AppCompatActivity(), View.OnClickListener, MembershipRegistrationCallback {

    /**
     * Extra keys shared by newIntent, which writes them, and readIntentExtras, which reads them
     * back. Both sides must use the same names.
     */
    companion object {
        private var EXTRA_MEMBER_STATUS = "member_status"
        private var USER_MEMBER_NUMBER = "member_number"
        private var EXTRA_DATE_OF_BIRTH = "member_date_of_birth"

        /**
         * All three values are required: readIntentExtras casts the two Serializable extras
         * without a null check, so launching without them throws in onCreate.
         */
        fun newIntent(context: Context, memberStatus: MemberStatus, memberNumber: String, dateOfBith: Date): Intent {
            val intent = Intent(context, UserInfoInputActivity::class.java)
            intent.putExtra(EXTRA_MEMBER_STATUS, memberStatus)
            intent.putExtra(USER_MEMBER_NUMBER, memberNumber)
            intent.putExtra(EXTRA_DATE_OF_BIRTH, dateOfBith)
            return intent
        }
    }

    private val errorReporter = CoopErrorHandler(this)
    /**
     * Assigned by createTracker as the last step of onCreate. It is read in onResume and
     * showErrorDialog, which only run after onCreate has completed.
     */
    private lateinit var trackerFacade: UsageTrackerFacade
    /**
     * Replaced by a new task on each valid submission.
     */
    private var registrationTask: MembershipRegistrationTask? = null
    private lateinit var memberStatus: MemberStatus
    private lateinit var dateOfBirth: Date
    private lateinit var memberNumber: String

    /**
     * Order matters: the extras must be read first, because fillExistingFields and focusEmptyField
     * both read memberStatus.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_info_input_activity)
        readIntentExtras()
        bindFinishButton()
        fillExistingFields()
        focusEmptyField()
        setupTermsText()
        createTracker()
    }

    override fun onResume() {
        super.onResume()
        // trackerFacade is already set here, because onResume always follows onCreate.
        trackerFacade.trackScreenView("Registrer ny bruker - Registrering", false)
    }

    private fun bindFinishButton() {
        val finishButton = findViewById<ProximaNovaMediumButton>(AppIds.ViewIds.finishRegistrationButton)
        finishButton.setOnClickListener(this)
    }

    private fun readIntentExtras() {
        // A missing extra makes this cast fail instead of yielding null.
        memberStatus = intent.getSerializableExtra(EXTRA_MEMBER_STATUS) as MemberStatus
        memberNumber = intent.getStringExtra(USER_MEMBER_NUMBER)
        dateOfBirth = intent.getSerializableExtra(EXTRA_DATE_OF_BIRTH) as Date
    }

    /**
     * Only non-null values are written, so a field the member already has starts out prefilled. An
     * empty string still counts as present.
     */
    private fun fillExistingFields() {
        if (memberStatus.email != null) {
            val emailInput = findViewById<ProximaNovaTextInputEditText>(AppIds.ViewIds.emailField)
            emailInput.setText(memberStatus.email)
        }
        if (memberStatus.phone != null) {
            val phoneInput = findViewById<ProximaNovaTextInputEditText>(AppIds.ViewIds.phoneNumberField)
            phoneInput.setText(memberStatus.phone)
        }
    }

    /**
     * Focuses the first field that was not prefilled, checking email, then phone, then password.
     * For example, with email set and phone null, the phone field gets focus. With both set, the
     * cursor lands in the password field.
     */
    private fun focusEmptyField() {
        if (memberStatus.email == null) {
            val emailInput = findViewById<ProximaNovaTextInputEditText>(AppIds.ViewIds.emailField)
            emailInput.requestFocus()
        } else if (memberStatus.phone == null) {
            val phoneInput = findViewById<ProximaNovaTextInputEditText>(AppIds.ViewIds.phoneNumberField)
            phoneInput.requestFocus()
        } else {
            val passordInput = findViewById<ProximaNovaTextInputEditText>(AppIds.ViewIds.passwordField)
            passordInput.requestFocus()
        }
    }

    private fun setupTermsText() {
        val disclaimerString = getString(R.string.register_terms_and_conditions_disclaimer_text)
        val termsSpannable = getString(R.string.login_terms_and_conditions_disclaimer_spannable)

        // The link text is appended after one space, so it always makes up the last
        // termsSpannable.length characters.
        val termsDisclaimerString = "$disclaimerString $termsSpannable"
        val spanText = SpannableString(termsDisclaimerString)
        // The span runs from total length minus link length to the end. For example, a
        // 10-character disclaimer and a 6-character link give 17 characters in all, so the span
        // covers 11 to 17. Only the link text becomes clickable, underlined and colored.
        spanText.setSpan(createTermsSpan(), termsDisclaimerString.length - termsSpannable.length, termsDisclaimerString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanText.setSpan(UnderlineSpan(), termsDisclaimerString.length - termsSpannable.length, termsDisclaimerString.length, 0)
        spanText.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.url_blue)), termsDisclaimerString.length - termsSpannable.length, termsDisclaimerString.length, 0)

        val termsTextView = findViewById<ProximaNovaMediumTextView>(AppIds.ViewIds.termsDisclaimerView)
        termsTextView.text = spanText
        // Without LinkMovementMethod, the ClickableSpan would not receive taps and openTermsPage
        // would never run.
        termsTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun createTracker() {
        trackerFacade = UsageTrackerFacade(this)
    }

    private fun createTermsSpan(): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(view: View) {
                openTermsPage()
            }
        }
    }

    /**
     * The toolbar home arrow behaves like the back button. Returning false leaves every other item
     * to default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()

                true
            }
            else ->
                // We don't handle this
                false
        }
    }

    /**
     * Only the finish button is registered with this listener, so any other id is ignored.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.finishRegistrationButton -> onFinishClicked()
        }
    }

    /**
     * The form is hidden before validation, so every failure path has to show it again.
     * showErrorDialog and onError both do this. onSuccess leaves it hidden because the activity
     * finishes after the dialog.
     */
    private fun onFinishClicked() {
        val progressBar = findViewById<ProgressBar>(AppIds.ViewIds.progressBar)
        progressBar.visibility = View.VISIBLE
        val registrationContent = findViewById<ScrollView>(AppIds.ViewIds.informationInputContainer)
        registrationContent.visibility = View.GONE
        hideKeyboard()
        validateAndSubmit()
    }

    /**
     * validate returns null when the form is acceptable; otherwise it returns one ErrorType, and
     * each type maps to its own message. Nothing is submitted while an error is returned.
     */
    private fun validateAndSubmit() {
        val registrationForm = buildRegistrationForm()
        val error = registrationForm.validate()
        if (error == null) {
            startRegistration(registrationForm)
        } else {
            when (error) {
                EMPTY_FIELDS -> {
                    val errorMessage = getString(R.string.register_error_empty_field)
                    showErrorDialog(errorMessage)
                }
                INVALID_PASSWORD -> {
                    val errorMessage = getString(R.string.register_password_format_information)
                    showErrorDialog(errorMessage)
                }
                INVALID_EMAIL -> {
                    val errorMessage = getString(R.string.register_error_invalid_email)
                    showErrorDialog(errorMessage)
                }
            }
        }
    }

    /**
     * Reads the field text exactly as typed at submission time. Birth date and member number come
     * from the intent, not from the screen.
     */
    private fun buildRegistrationForm(): MembershipRegistrationForm {
        val emailEditText = findViewById<ProximaNovaTextInputEditText>(AppIds.ViewIds.emailField)
        val phoneNumberEditText = findViewById<ProximaNovaTextInputEditText>(AppIds.ViewIds.phoneNumberField)
        val passwordEditText = findViewById<ProximaNovaTextInputEditText>(AppIds.ViewIds.passwordField)
        return MembershipRegistrationForm.Builder()
                .birthDate(dateOfBirth)
                .memberNumber(memberNumber)
                .email(emailEditText.text.toString())
                .phone(phoneNumberEditText.text.toString())
                .password(passwordEditText.text.toString())
                .build()
    }

    /**
     * This activity is passed both as context and as the callback that receives onSuccess or
     * onError.
     */
    private fun startRegistration(registrationForm: MembershipRegistrationForm) {
        registrationTask = MembershipRegistrationTask(this, this)
        registrationTask?.execute(registrationForm)
    }

    /**
     * The input container is not restored here. The success dialog is the last step before the
     * activity finishes.
     */
    override fun onSuccess() {
        val progressBar = findViewById<ProgressBar>(AppIds.ViewIds.progressBar)
        progressBar.visibility = View.GONE
        showSuccessDialog()
    }

    /**
     * Restores the form with the typed values intact so the member can retry. The error handling
     * itself is delegated to errorReporter.
     */
    override fun onError(e: Exception) {
        val progressBar = findViewById<ProgressBar>(AppIds.ViewIds.progressBar)
        progressBar.visibility = View.GONE
        val registrationContent = findViewById<ScrollView>(AppIds.ViewIds.informationInputContainer)
        registrationContent.visibility = View.VISIBLE
        errorReporter.handleError(e)
    }

    /**
     * Shared by all validation errors: it undoes the hiding done by onFinishClicked and logs the
     * shown message text as the event label.
     */
    private fun showErrorDialog(message: String) {
        val progressBar = findViewById<ProgressBar>(AppIds.ViewIds.progressBar)
        progressBar.visibility = View.GONE
        val registrationContent = findViewById<ScrollView>(AppIds.ViewIds.informationInputContainer)
        registrationContent.visibility = View.VISIBLE
        DialogFactory.showOkDialog(getString(R.string.register_error_dialog_title), message, this)
        trackerFacade.trackLoginEvent("Registrer ny bruker - Registrering", "Feilmeldinger", message)
    }

    /**
     * setResult is only called from the dialog's OK handler. If the activity is left any other
     * way, the caller receives the default RESULT_CANCELED with no credentials.
     */
    private fun showSuccessDialog() {
        // The success text is formatted with the platform OK label as its argument.
        DialogFactory.showOkDialog(getString(R.string.register_user_success, getString(android.R.string.ok)), this, DialogInterface.OnClickListener { _: DialogInterface, _: Int ->
            setResult(Activity.RESULT_OK, createResultIntent())
            finish()
        })
    }

    // Hands the new credentials back so the caller can log in directly
    private fun createResultIntent(): Intent {
        val data = Intent()
        // The key comes from MemberStatusQueryActivity, so the receiver reads it under the same
        // name. The cast requires LoginCredentials to be Serializable, or it throws here.
        data.putExtra(MemberStatusQueryActivity.ExtraKey, createLoginResult() as Serializable)
        return data
    }

    /**
     * Reads the fields again at dismissal time. They still hold what was submitted because the
     * form stayed hidden after success.
     */
    private fun createLoginResult(): LoginCredentials {
        val emailEditText = findViewById<ProximaNovaTextInputEditText>(AppIds.ViewIds.emailField)
        val passwordEditText = findViewById<ProximaNovaTextInputEditText>(AppIds.ViewIds.passwordField)
        return LoginCredentials(emailEditText.text.toString(), passwordEditText.text.toString())
    }

    /**
     * Any view in the window works for the token; the finish button is used because it is certain
     * to exist in this layout.
     */
    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val finishButton = findViewById<ProximaNovaMediumButton>(AppIds.ViewIds.finishRegistrationButton)
        imm.hideSoftInputFromWindow(finishButton.applicationWindowToken, 0)
    }

    /**
     * Called from the clickable terms span. It opens the terms page in GenericWebViewActivity and
     * then records the external link with the page's host and full address.
     */
    fun openTermsPage() {
        val termsUrl = "https://static.shop.example/htmldata/terms/index.html"
        startActivity(GenericWebViewActivity.createIntent(this,
                termsUrl,
                R.string.terms_and_conditions_title,
                null,
                false,
                null))
        UsageTrackerFacade(this).trackExternalLinkEvent("static.shop.example", termsUrl)
    }

}
