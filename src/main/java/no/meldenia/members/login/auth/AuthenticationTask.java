/*
 * Runs a login on a background thread and reports the outcome to a listener on the main thread.
 * The progress callback fires before the work starts, and the request goes through LoginFacade.
 * Any request error is kept in a field and read after the work ends to choose between the success
 * and failure callbacks.
 */
package no.meldenia.members.login.auth;

import android.content.Context;
import android.os.AsyncTask;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

import no.meldenia.members.login.LoginFacade;
import no.meldenia.members.login.UserCredentialStore;
import no.meldenia.members.utils.ProductFlavorDifferentiator;

public class AuthenticationTask extends AsyncTask<Void, Void, Void> {

    private String userId;
    private String pass;
    private AuthPersistor persistor;
    private LoginFacade loginFacade;

    private Context context;

    private AuthenticationTaskListener listener;
    private Exception exception;

    public AuthenticationTask(Context context, AuthenticationTaskListener listener, String userId, String pass) {
        this.context = context;
        this.listener = listener;
        this.userId = userId;
        this.pass = pass;
        this.persistor = new AuthPersistor(context);
        this.loginFacade = new LoginFacade(context);
    }

    @Override
    protected void onPreExecute() {
        listener.onShowLoadingProgress();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            if (shouldUseMockLogin()) {
                loginFacade.authenticateWithMock(userId, pass);
            } else {
                loginFacade.authenticate(userId, pass);
            }
        } catch (RequestExecutorException e) {
            this.exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (exception == null) {
            listener.onAuthenticationSuccess();
        } else {
            // Stores the user id of the failed attempt, not the password.
            UserCredentialStore.getInstance(context).setUserCredential(userId);
            listener.onAuthenticationFailed(exception);
        }
    }

    private boolean shouldUseMockLogin() {
        // Test and dev builds always use the mock; demo builds use it only for ids starting with
        // an asterisk, so "*123" is mocked and "123" is not.
        return ProductFlavorDifferentiator.isTest() || ProductFlavorDifferentiator.isDev() || (ProductFlavorDifferentiator.isDemo() && userId != null && userId.startsWith("*"));
    }

}
