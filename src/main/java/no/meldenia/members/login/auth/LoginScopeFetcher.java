/*
 * Reads the login scope from a JSON file on the server and returns its scope field, which
 * TokenFetcher sends with password logins.
 */
package no.meldenia.members.login.auth;

import android.net.Uri;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

import java.net.URL;

import no.meldenia.members.communication.CoopStreamConverter;

public class LoginScopeFetcher  {

    public LoginScopeFetcher() {

    }

    public String fetchScope() throws RequestExecutorException {
        try {
            Uri.Builder builder = Uri.parse(System.getProperty("members.server", "https://app.example")).buildUpon();
            // The path is appended to the base taken from the members.server system property; any
            // failure here or while parsing is rethrown as RequestExecutorException.
            URL url = new URL(builder.appendEncodedPath("static/scope/meta.json").build().toString());
            TScope tScope = (TScope) new CoopStreamConverter().read(url.openStream(), TScope.class);
            return tScope.scope;
        } catch (Exception e) {
            throw new RequestExecutorException("Unable to get login scope", e);
        }
    }

    class TScope {
        public String scope;
    }

}
