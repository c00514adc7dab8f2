/*
 * Sends one registration form on a background thread and reports the result to the callback on the
 * main thread. doInBackground stores a RequestExecutorException in a field instead of rethrowing
 * it. onPostExecute then reads that field to call either onSuccess or onError.
 */
package no.meldenia.members.login.register.member_registration

import android.content.Context
import android.os.AsyncTask
import com.tortevio.aquarius_http.exception.RequestExecutorException

class MembershipRegistrationTask(context: Context, private val callback : MembershipRegistrationCallback) :
            AsyncTask<MembershipRegistrationForm, Void, Void>() {

    private val formsender: MembershipRegistrationFormSender = MembershipRegistrationFormSender(context)
    private var exception: Exception? = null

    override fun doInBackground(vararg args: MembershipRegistrationForm): Void? {
        try {
            // Only the first form passed to execute is sent.
            formsender.send(args[0])
        } catch (e: RequestExecutorException) {
            exception = e
        }
        return null
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        if (exception == null) {
            callback.onSuccess()
        }
        exception?.let {
            callback.onError(it)
        }
    }
}
