/*
 * Keeps the member number and birth date entered for a member status query. It validates them and
 * runs the query in a MemberStatusTask, passing every outcome back to the presenter. Validation
 * failures go to onNotAllFieldsFilled or onMemberNumberTooShort. A valid form starts the task with
 * this model as its callback, and the model's onSuccess and onError forward to the presenter. Both
 * entered values are written to and read from a Bundle so they survive recreation.
 */
package no.meldenia.members.login.register.member_status

import android.content.Context
import android.os.Bundle
import java.util.Calendar
import java.util.Date
import no.meldenia.members.domain.MemberStatus
import no.meldenia.members.login.register.member_status.communication.MemberStatusForm
import no.meldenia.members.login.register.member_status.communication.MemberStatusTask
import no.meldenia.members.login.register.member_status.communication.MemberStatusTaskCallback

class MemberStatusModel(private val presenter : MemberStatusContract.PreRegistrationPresenter) : MemberStatusTaskCallback{
    private var memberQueryTask: MemberStatusTask? = null
    private lateinit var memberStatusForm: MemberStatusForm
    var memberNumber = ""
    var dateOfBirth: Date? = null

    companion object {
        private var MEMBER_NUMBER_KEY = "member_number_key"
        private var DATE_OF_BIRTH_KEY = "date_of_birth_key"
    }

    /**
     * A fresh form is built from the current fields on each call.
     */
    fun startMembershipQuery(context: Context) {
        memberStatusForm = buildMembershipQueryForm()
        val error: MemberStatusForm.ErrorType? = memberStatusForm.validate()
        if (error != null) {
            when (error) {
                MemberStatusForm.ErrorType.EMPTY_FIELDS -> {
                    presenter.onNotAllFieldsFilled()
                }
                MemberStatusForm.ErrorType.MEMBER_NUMBER_TOO_SHORT -> {
                    presenter.onMemberNumberTooShort()
                }
            }
        } else {
            // Each valid call starts a new task. stopRunningTask cancels only the one stored last.
            memberQueryTask = MemberStatusTask(context, this)
            memberQueryTask?.execute(memberStatusForm)
        }
    }

    private fun buildMembershipQueryForm(): MemberStatusForm {
        return MemberStatusForm.Builder()
                .memberNumber(memberNumber)
                .birthDate(dateOfBirth)
                .build()
    }

    /**
     * When no date is set, returns the current moment moved back 25 years without storing it, so
     * the field stays null.
     */
    fun dateOfBirth(): Date? {
        return if (dateOfBirth == null) {
             Calendar.getInstance().apply {
                this.set(Calendar.YEAR, this.get(Calendar.YEAR) - 25)
            }.time
        } else {
            dateOfBirth
        }
    }

    fun stopRunningTask() {
        // cancel(true) may interrupt the background work. Clearing the reference means a second
        // call does nothing.
        memberQueryTask?.cancel(true)
        memberQueryTask = null
    }
    override fun onSuccess(memberStatus: MemberStatus) {
        presenter.onMembershipQueryFetched(memberStatus)
    }

    override fun onError(e: Exception) {
        presenter.onMembershipQueryFailed(e)
    }

    fun onSaveInstanceState(outState: Bundle?) {
        outState?.apply {
            putString(MEMBER_NUMBER_KEY,memberNumber)
            putSerializable(DATE_OF_BIRTH_KEY, dateOfBirth)
        }
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.apply {
            // Expects a Bundle written by onSaveInstanceState. If the key is absent, the value is
            // null and the non-null String cast throws. The date may be null, which its nullable
            // cast allows.
            memberNumber = get(MEMBER_NUMBER_KEY) as String
            dateOfBirth = get(DATE_OF_BIRTH_KEY)  as Date?
        }
    }
}
