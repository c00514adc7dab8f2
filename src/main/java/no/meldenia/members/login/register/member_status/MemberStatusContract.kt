/*
 * Declares the view and presenter sides of the member status check that comes before registration.
 * The presenter receives user actions, query results and state save/restore calls. It drives the
 * view through callbacks that show a date picker, an already-registered dialog, errors or the
 * birth date text, or that start or finish an activity.
 */
package no.meldenia.members.login.register.member_status

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import no.meldenia.members.domain.MemberStatus

interface MemberStatusContract {
    interface PreRegistrationView {
        fun onShowDatePickerDialog(datePickerDialog: DatePickerDialog)
        fun onMemberAlreadyRegistered(title: String, message:String, clickListener : DialogInterface.OnClickListener )
        fun onUpdateDateOfBirthView(date: String)
        fun onShowErrorMessage(message: String)
        fun startNewActivity(intent: Intent)
        fun finishWithResult(intent: Intent)
    }

    interface PreRegistrationPresenter {
        fun bind(view: PreRegistrationView)
        fun onDetach()
        fun onShowDatePickerForBirthDate()
        fun onNotAllFieldsFilled()
        fun onMemberNumberTooShort()
        /**
         * MemberStatusModel calls this when the query succeeds and onMembershipQueryFailed when it
         * fails.
         */
        fun onMembershipQueryFetched(memberStatus : MemberStatus)
        fun onMembershipQueryFailed(e: Exception)
        fun onStartPreRegistration(context: Context, memberNumber: String)
        fun onSaveInstanceState(outState: Bundle?)
        fun onRestoreInstanceState(savedInstanceState: Bundle?)
    }
}
