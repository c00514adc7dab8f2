/*
 * Signals rejected login credentials as a request executor failure with no message.
 */
package no.meldenia.members.login.auth;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

public class InvalidCredentialsException extends RequestExecutorException {

	public InvalidCredentialsException() {
		super(null);
	}
}
