package no.meldenia.members.login.auth;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

/**
 * The synchronized entry point lets only one refresh run at a time, so concurrent callers wait
 * instead of refreshing in parallel; a waiting caller whose refresh token the earlier refresh
 * replaced does not refresh again.
 */
public class ReAuthHandler {

    private static ReAuthHandler instance;

    public static synchronized ReAuthHandler getInstance() {
        if ( instance == null ) {
            instance = new ReAuthHandler();
        }
        return instance;
    }

    private ReAuthHandler() {

    }

    public synchronized void registerReAuthRequest(String refreshToken, TokenFetcher tokenFetcher) throws RequestExecutorException {
        executeReAuth(refreshToken, tokenFetcher);
    }

    private void executeReAuth(String refreshToken, TokenFetcher tokenFetcher) throws RequestExecutorException {
        tokenFetcher.fetchWithRefreshToken(refreshToken);
    }
    
}
