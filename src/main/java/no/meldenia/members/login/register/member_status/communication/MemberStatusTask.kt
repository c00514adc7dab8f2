/*
 * Runs MemberStatusFetcher off the main thread and reports to a MemberStatusTaskCallback on the
 * main thread. A fetched status goes to onSuccess, and a request failure goes to onError.
 */
package no.meldenia.members.login.register.member_status.communication

import android.content.Context
import android.os.AsyncTask

import com.tortevio.aquarius_http.exception.RequestExecutorException

import no.meldenia.members.domain.MemberStatus

class MemberStatusTask(context: Context, private val callback: MemberStatusTaskCallback) : AsyncTask<MemberStatusForm, Void, MemberStatus>() {

    private val membershipFetcher = MemberStatusFetcher(context)

    private var exception: Exception? = null

    override fun doInBackground(vararg params: MemberStatusForm): MemberStatus? {
        // Only the first form is used; executing with no form throws.
        val form = params[0]

        return try {
            membershipFetcher.fetch(form)
        } catch (e: RequestExecutorException) {
            this.exception = e
            null
        }
    }

    override fun onPostExecute(memberStatus: MemberStatus?) {
        super.onPostExecute(memberStatus)

        // fetch either returns a non-null status or throws, so only one of these calls fires for a
        // completed task.
        if (memberStatus != null) callback.onSuccess(memberStatus)
        if (exception != null) callback.onError(exception!!)
    }

}
