/*
 * Gets tokens from the token endpoint through OAuth 2 password and refresh-token grants, and
 * stores the results through AuthPersistor. Password login first fetches the scope from
 * LoginScopeFetcher, then posts a form-encoded body. Refresh posts the given refresh token;
 * ReAuthHandler calls it inside its synchronized method, and together with the stored-token check
 * here this keeps a stale token from being refreshed twice. Both requests send a client Basic auth
 * header to a host that switches to a mock endpoint after setIsMock(true).
 */
package no.meldenia.members.login.auth;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.tortevio.aquarius_http.AbstractRequestExecutor;
import com.tortevio.aquarius_http.RequestExecutor;
import com.tortevio.aquarius_http.config.HttpConnectionConfig;
import com.tortevio.aquarius_http.exception.InvalidResponseException;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.exception.UnauthorizedException;
import com.tortevio.aquarius_http.request.Request;
import com.tortevio.aquarius_http.response.ResponseStreamConverter;
import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import no.meldenia.members.communication.CoopStreamConverter;
import no.meldenia.members.communication.SessionExpiredException;
import no.meldenia.members.communication.UserAgent;
import no.meldenia.members.utils.CoopLogger;

import okhttp3.MediaType;

public class TokenFetcher {

    private static final Gson gson = new Gson();

    private final AuthPersistor authPersistor;
    private final LoginScopeFetcher scopeFetcher;
    private final RequestExecutor requestExecutor;
    private boolean isMock = false;

    public TokenFetcher(AuthPersistor authPersistor) {
        this.authPersistor = authPersistor;
        this.scopeFetcher = new LoginScopeFetcher();
        this.requestExecutor = new CoopAuthExecutor(new CoopAuthConfig(), new CoopStreamConverter());
    }

    public void fetch(String userId, String password) throws RequestExecutorException {
        // An existing token skips the request entirely and the call returns normally, so logging
        // in with other credentials does not replace a stored token.
        if (authPersistor.hasToken()) {
            return;
        }
        try {
            Request request = createRequest(userId, password, scopeFetcher.fetchScope());
            Token token = (Token) requestExecutor.execute(request, Token.class);
            authPersistor.setToken(token.access_token);
            // Both tokens and the user id are written only after a successful response; a failure
            // leaves the stored values unchanged.
            authPersistor.setRefreshToken(token.refresh_token);
            authPersistor.setUserId(userId);
        } catch (InvalidResponseException e) {
            handleError(e);
        }
    }

    private void handleError(InvalidResponseException e) throws InvalidCredentialsException, AccountLockedException {
        String errorMessage = e.getMessage();
        if (!TextUtils.isEmpty(errorMessage)) {
            TokenError tokenError = gson.fromJson(errorMessage, TokenError.class);
            // An error_description of account_locked, in any letter case, means a locked account;
            // the error field is passed to the exception.
            if ("account_locked".equalsIgnoreCase(tokenError.error_description)) {
                throw new AccountLockedException(tokenError.error);
            }
        }
        // An empty message or any other error body is reported as bad credentials.
        throw new InvalidCredentialsException();
    }

    private Request createRequest(String userId, String password, String scope) {
        Request request = new Request();
        request.setPath("ids/connect/token");
        request.setMethod(Request.Method.POST);
        request.setPostContent(buildPostData(userId, password, scope));
        return request;
    }

    private String buildPostData(String userId, String password, String scope) {
        String encodedUserId = encode(userId);
        // Example: user "a b", password "p&w" and scope "openid" give
        // password=p%26w&scope=openid&grant_type=password&username=a+b.
        return String.format("password=%s&scope=%s&grant_type=password&username=%s", encode(password), encode(scope), encodedUserId);
    }

    private String encode(String input) {
        try {
            return URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this unencoded fallback is not reached in
            // practice.
            return input;
        }
    }

    public void fetchWithRefreshToken(String refreshToken) throws RequestExecutorException {
        // A refresh token that is no longer the stored one was already replaced by an earlier
        // refresh, so the tokens stored by that refresh are kept.
        if (!TextUtils.equals(refreshToken, authPersistor.getRefreshToken())) {
            return;
        }
        try {
            Request request = createRefreshRequest(refreshToken);
            Token token = (Token) requestExecutor.execute(request, Token.class);
            // A failure while storing the new tokens is handled the same way as a failed request.
            setRefreshToken(token);
        } catch (Exception e) {
            handleRefreshError(e);
        }
    }

    /**
     * Only invalid or unauthorized responses become SessionExpiredException; any other failure is
     * passed on to the caller.
     */
    private void handleRefreshError(Exception e) throws RequestExecutorException {
        if (e instanceof InvalidResponseException || e instanceof UnauthorizedException) {
            throw new SessionExpiredException();
        }
        // Other request errors are rethrown as they are, and failures of other kinds are wrapped
        // with the cause attached.
        if (e instanceof RequestExecutorException) {
            throw (RequestExecutorException) e;
        }
        throw new RequestExecutorException("Token refresh failed", e);
    }

    private void setRefreshToken(Token token) {
        // Both tokens are replaced, and the stored user id stays as it was.
        authPersistor.setToken(token.access_token);
        authPersistor.setRefreshToken(token.refresh_token);
    }

    private Request createRefreshRequest(String refreshToken) {
        Request request = new Request();
        request.setPath("ids/connect/token");
        request.setMethod(Request.Method.POST);
        request.setPostContent(buildRefreshPostData(refreshToken));
        return request;
    }

    private String buildRefreshPostData(String refreshToken) {
        return String.format("grant_type=refresh_token&refresh_token=%s", encode(refreshToken));
    }

    public void setIsMock(boolean isMock) {
        this.isMock = isMock;
    }

    private class CoopAuthExecutor extends AbstractRequestExecutor {

        public CoopAuthExecutor(HttpConnectionConfig httpConnectionConfig, ResponseStreamConverter responseStreamConverter) {
            super(httpConnectionConfig, responseStreamConverter);
        }

        /**
         * This method is empty, so responses get no extra service-error check here.
         */
        @Override
        public void checkForServiceError(Object o) throws RequestExecutorException {

        }

    }

    private class CoopAuthConfig implements HttpConnectionConfig {

        @Override
        public String getHost() {
            // The mock host is fixed; the real host comes from the members.server system property,
            // with a default.
            return isMock ? "https://app.example/mock/idp" : System.getProperty("members.server", "https://auth.example");
        }

        @Override
        public int getConnectTimeout() {
            return 10;
        }

        @Override
        public int getConnectionResponseTimeout() {
            return 30;
        }

        @Override
        public String getUserAgent() {
            return UserAgent.getUserAgent();
        }

        @Override
        @NonNull
        public String getContentType() {
            return MediaType.parse("application/x-www-form-urlencoded; charset=utf-8").toString();
        }

        @Override
        public Map<String, String> getDefaultHeaders() {
            Map<String, String> headers = new HashMap<>();
            // Every request carries the form content type and the client Basic credentials.
            headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            headers.put("Authorization", getAuthHeader());
            return headers;
        }

        private String getAuthHeader() {
            final byte[] rawBasicAuthHeader = ("<client_id>" + ":" + "<client_secret>").getBytes();
            // NO_WRAP keeps the Base64 text on one line, as a header value needs.
            final String encodedHeader = Base64.encodeToString(rawBasicAuthHeader, Base64.NO_WRAP);
            return "Basic " + encodedHeader;
        }

        @Override
        public String getLogTag() {
            return CoopLogger.LOG_TAG;
        }

    }

    @SuppressWarnings("squid:ClassVariableVisibilityCheck")
    public class Token implements Serializable {
        public String access_token;
        public String refresh_token;
    }

}
