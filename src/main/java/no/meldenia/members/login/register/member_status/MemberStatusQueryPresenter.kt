/*
 * Drives the pre-registration screen. It keeps the member number and birth date in a
 * MemberStatusModel, starts the membership query through that model, and turns the outcome into
 * navigation or error messages on the bound view. bind must run before any call that reaches the
 * view. An unregistered member continues to UserInfoInputActivity. An already registered member
 * gets a dialog whose button finishes the screen with login credentials. Field errors and a
 * not-found result are tracked and shown as messages.
 */
package no.meldenia.members.login.register.member_status

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.DatePicker

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import no.meldenia.members.R
import no.meldenia.members.analytics.UsageTrackerFacade
import no.meldenia.members.domain.MemberStatus
import no.meldenia.members.domain.RegistrationStatus
import no.meldenia.members.login.LoginCredentials
import no.meldenia.members.login.register.member_registration.UserInfoInputActivity
import no.meldenia.members.utils.CoopErrorHandler

class MemberStatusQueryPresenter(private val context: Context) : MemberStatusContract.PreRegistrationPresenter {

    /**
     * Set only by bind; reading it earlier throws UninitializedPropertyAccessException, so every
     * path that reaches the view assumes bind has already run.
     */
    lateinit var view: MemberStatusContract.PreRegistrationView

    private val usageTrackerFacade = UsageTrackerFacade(context)

    private val errorHandler = CoopErrorHandler(context)

    /**
     * Built with this presenter; it holds the member number and birth date that the intent
     * factories below read back.
     */
    private val model = MemberStatusModel(this)

    override fun onSaveInstanceState(outState: Bundle?) { model.onSaveInstanceState(outState) }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) { model.onRestoreInstanceState(savedInstanceState) }

    override fun bind(view: MemberStatusContract.PreRegistrationView) {
        this.view = view
        usageTrackerFacade.trackScreenView("Registrer ny bruker", false)
    }

    override fun onStartPreRegistration(context: Context, memberNumber: String) {
        // Stores the number first so it is in place before the query starts;
        // createContinuationIntent later reads it back from the model.
        model.memberNumber = memberNumber
        model.startMembershipQuery(context)
    }

    override fun onShowDatePickerForBirthDate() {
        // Seeds the picker with the stored birth date; Calendar.MONTH is zero-based, as
        // DatePickerDialog expects, so 5 March 1990 opens with month 2.
        val calendar = Calendar.getInstance()
        calendar.time = model.dateOfBirth()

        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]

        val dialog = DatePickerDialog(context, createDatePickerListener(), year, month, day)
        view.onShowDatePickerDialog(dialog)
    }

    private fun createDatePickerListener(): DatePickerDialog.OnDateSetListener {
        return object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(picker: DatePicker, year: Int, month: Int, day: Int) {
                // set keeps the current time of day from getInstance, so only year, month and day
                // come from the picker; the zero-based month is stored as it arrives.
                val calendar = Calendar.getInstance().apply { set(year, month, day) }

                // Stores the date on the model before updating the text, so the continuation
                // intent uses the picked value.
                setDateOfBirth(calendar.time)
                view.onUpdateDateOfBirthView(formatDate(calendar.time))
            }
        }
    }

    /**
     * Routes on registration status; any status other than these three is ignored.
     */
    override fun onMembershipQueryFetched(memberStatus: MemberStatus) =  when(memberStatus.registrationStatus) {

        RegistrationStatus.MEMBER_UNREGISTERED -> view.startNewActivity(createContinuationIntent(memberStatus))

        RegistrationStatus.MEMBER_REGISTERED -> onMemberAlreadyRegistered()

        // Not-found goes through onShowErrorMessage, so it is both tracked and shown.
        RegistrationStatus.MEMBER_NOT_FOUND -> onShowErrorMessage(context.getString(R.string.register_error_member_not_found))

        else -> Unit
    }

    private fun onMemberAlreadyRegistered() {
        val title = context.getString(R.string.member_already_registered_title)
        val message = context.getString(R.string.member_already_registered_message)

        // The dialog's button listener sends the member back to login with the member number
        // filled in.
        view.onMemberAlreadyRegistered(title, message, createClickListener())
    }

    private fun createClickListener(): DialogInterface.OnClickListener {
        return object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {
                onRedirectUserToLogin()
            }
        }
    }

    private fun onRedirectUserToLogin() {
        view.finishWithResult(createResultIntent())
    }

    /**
     * Each message shown here is first logged as a login error event under the same screen name
     * used in bind.
     */
    private fun onShowErrorMessage(errorMessage: String) {
        trackError(errorMessage)
        view.onShowErrorMessage(errorMessage)
    }

    override fun onNotAllFieldsFilled() { onShowErrorMessage(context.getString(R.string.register_error_empty_field)) }

    override fun onMemberNumberTooShort() { onShowErrorMessage((context.getString(R.string.register_error_member_number_too_short))) }

    //    region Intent Factory Methods
    private fun createContinuationIntent(memberStatus: MemberStatus): Intent {
        val memberNumber = model.memberNumber
        // Non-null assertion: this path expects a birth date to have been picked before an
        // unregistered result arrives.
        val dateOfBirth = model.dateOfBirth!!

        return UserInfoInputActivity.newIntent(context, memberStatus, memberNumber, dateOfBirth)
    }

    private fun createResultIntent(): Intent {
        val intent = Intent()
        // The caller reads the credentials back under MemberStatusQueryActivity.ExtraKey.
        intent.putExtra(MemberStatusQueryActivity.ExtraKey, createLoginCredentials())
        return intent
    }

    private fun createLoginCredentials() = LoginCredentials(model.memberNumber, null) // We don't have the password
    //    endregion: Intent Factory Methods

    override fun onMembershipQueryFailed(e: Exception) {
        // Errors the handler deals with itself are not shown again; the rest show its message on
        // the view, without the tracking that onShowErrorMessage adds.
        if (!errorHandler.handleErrorIfNecessary(e)) {
            view.onShowErrorMessage(errorHandler.getErrorMessage(e))
        }
    }

    private fun trackError(errorMessage: String) {
        usageTrackerFacade.trackLoginEvent("Registrer ny bruker", "Feilmeldinger", errorMessage)
    }

    //    region Helper Function
    private fun formatDate(birthDate: Date): String {
        // Uses the default locale's default date style, so the shown text follows the device
        // language.
        val format = SimpleDateFormat.getDateInstance()
        return format.format(birthDate)
    }
//    endregion: Helper Functions

    //    region Getter / Setter
    fun setDateOfBirth(date: Date) {
        model.dateOfBirth = date
    }

    override fun onDetach() {
        // Delegates to the model to stop any query still running; call it when the view is
        // detached.
        model.stopRunningTask()
    }
//    endregion: Getter / Setter

}
