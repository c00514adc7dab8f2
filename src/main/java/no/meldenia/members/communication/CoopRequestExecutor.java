/*
 * Wraps each call so that an UnauthorizedException records a token-expired event, exchanges the
 * refresh token through ReAuthHandler and repeats the same request. The retry calls the parent
 * execute directly, so a second failure goes to the caller and no loop can form.
 */
package no.meldenia.members.communication;

import android.content.Context;

import com.tortevio.aquarius_http.config.HttpConnectionConfig;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.exception.UnauthorizedException;
import com.tortevio.aquarius_http.request.Request;

import java.lang.reflect.Type;

import no.meldenia.members.analytics.UsageTrackerFacade;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.login.auth.ReAuthHandler;
import no.meldenia.members.login.auth.TokenFetcher;
import no.meldenia.members.utils.ProductFlavorDifferentiator;

/**
 * Request executor that re-authenticates with the refresh token and retries once when a request fails as unauthorized.
 */
class CoopRequestExecutor extends CoopBaseRequestExecutor {

	CoopRequestExecutor(HttpConnectionConfig httpConnectionConfig, Context context) {
		super(httpConnectionConfig, context);
	}

	@Override
	public Object execute(Request request, Type clazz) throws RequestExecutorException {
		Object response;
		try {
			response = super.execute(request, clazz);
		} catch (RequestExecutorException e) {
			if (isTokenExpiredError(e)) {
				trackTokenExpired();

				// Without a refresh token, the original UnauthorizedException is rethrown
				// unchanged.
				String refreshToken = authPersistor.getRefreshToken();
				if (refreshToken != null) {
					// Any exception thrown while re-authenticating propagates in place of the
					// original error, and the request is not repeated.
					reAuth(refreshToken);
					// An exception from this second attempt is not caught here.
					return super.execute(request, clazz);
				}
			}
			throw e;
		}

		return response;
	}

	private boolean isTokenExpiredError(RequestExecutorException e) {
		return e instanceof UnauthorizedException;
	}

	private void reAuth(String refreshToken) throws RequestExecutorException {
		// The TokenFetcher shares this executor's AuthPersistor.
		TokenFetcher tokenFetcher = new TokenFetcher(authPersistor);
		tokenFetcher.setIsMock(isMock(authPersistor));
		ReAuthHandler.getInstance().registerReAuthRequest(refreshToken, tokenFetcher);
	}

	private boolean isMock(AuthPersistor authPersistor) {
		String userId = authPersistor.getUserId();
		// True for test and dev builds, and for demo builds only when the user ID starts with "*".
		// In a demo build, "*123" gives true while "123" or null give false.
		return ProductFlavorDifferentiator.isTest() || ProductFlavorDifferentiator.isDev() ||
				(ProductFlavorDifferentiator.isDemo() && userId != null && userId.startsWith("*"));
	}

	private void trackTokenExpired() {
		new UsageTrackerFacade(context).trackTokenExpired();
	}

}
