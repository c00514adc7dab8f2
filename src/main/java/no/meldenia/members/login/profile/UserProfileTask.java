/*
 * Runs the profile fetch on an AsyncTask background thread and hands the outcome to a
 * UserProfileTaskListener on the UI thread.
 */
package no.meldenia.members.login.profile;

import android.content.Context;
import android.os.AsyncTask;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

import no.meldenia.members.domain.UserProfile;
import no.meldenia.members.login.LoginFacade;

public class UserProfileTask extends AsyncTask<Void, Void, UserProfile> {

    private UserProfileTaskListener listener;
    private Exception exception;
    private Context context;

    public UserProfileTask(UserProfileTaskListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected UserProfile doInBackground(Void... params) {
        UserProfile profile = null;
        try {
            LoginFacade facade = new LoginFacade(context);
            profile = facade.fetchProfile();
        } catch (RequestExecutorException e) {
            // Only RequestExecutorException is caught here; the profile stays null, and the stored
            // exception sends onPostExecute to the failure callback.
            this.exception = e;
        }
        return profile;
    }

    @Override
    protected void onPostExecute(UserProfile result) {
        super.onPostExecute(result);
        // Success is decided by the exception field, not by a null result, so a null profile with
        // no exception is still reported as fetched.
        if (exception != null) {
            listener.onUserProfileFetchFailed(exception);
        } else {
            listener.onUserProfileFetched(result);
        }
    }
}
