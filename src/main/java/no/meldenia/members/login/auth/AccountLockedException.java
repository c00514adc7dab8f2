/*
 * Signals a locked account as a request executor failure that carries the HTTP error text.
 */
package no.meldenia.members.login.auth;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

public class AccountLockedException extends RequestExecutorException {

	public AccountLockedException(String httpError) {
		super(httpError);
	}

}
