/*
 * Base executor for the app's HTTP calls: it parses bodies with CoopStreamConverter, watches the
 * terms-version response header, and turns a non-success TBaseResponse into a typed exception.
 * preResponseConvert runs on the raw response first, so a changed terms hash can abort the call
 * with the exception from TermsAndConditionsFacade before the body is used. checkForServiceError
 * then maps the parsed result's codes to exceptions.
 */
package no.meldenia.members.communication;

import android.content.Context;
import android.text.TextUtils;

import com.tortevio.aquarius_http.AbstractRequestExecutor;
import com.tortevio.aquarius_http.config.HttpConnectionConfig;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.exception.ServiceErrorException;
import com.tortevio.aquarius_http.exception.UnauthorizedException;

import no.meldenia.members.login.auth.AuthPersistor;
import no.giantleap.columbia.transport.TBaseResponse;
import no.giantleap.columbia.transport.TResultCode;

import okhttp3.Headers;
import okhttp3.Response;

public class CoopBaseRequestExecutor extends AbstractRequestExecutor {

	protected final Context context;
	protected final AuthPersistor authPersistor;
	private final TermsAndConditionsFacade termsAndConditionsFacade;

	public CoopBaseRequestExecutor(HttpConnectionConfig httpConnectionConfig, Context context) {
		super(httpConnectionConfig, new CoopStreamConverter());
		// This AuthPersistor is built from the context, apart from the one the connection config
		// was given.
		authPersistor = new AuthPersistor(context);
		this.context = context;
		termsAndConditionsFacade = new TermsAndConditionsFacade(context);
	}

	@Override
	protected void preResponseConvert(Response response) throws Exception {
		super.preResponseConvert(response);
		Headers headers = response.headers();
		// The header is only compared while a token is stored, so responses received before login
		// neither seed nor change the saved hash here.
		if (authPersistor.hasToken()) {
			String termsHash = getHeaderValue(headers, "X-Terms-Version");
			if (!TextUtils.isEmpty(termsHash)) {
				termsAndConditionsFacade.compareHash(termsHash);
			}
		}
	}

	private String getHeaderValue(Headers headers, String headerKey) {
		return headers != null ? headers.get(headerKey) : null;
	}

	@Override
	public void checkForServiceError(Object aObject) throws RequestExecutorException {
		// Every response type parsed by this executor must extend TBaseResponse, or this cast
		// throws ClassCastException.
		TBaseResponse response = (TBaseResponse) aObject;
		boolean successful = response.resultCode.equals(TResultCode.SUCCESS);
		if (!successful) {
			// For example, errorCode "INVALID_TOKEN" becomes UnauthorizedException, which
			// CoopRequestExecutor answers with re-authentication and a retry. Any code not matched
			// here becomes ServiceErrorException with the server's message.
			if ("INVALID_TOKEN".equals(response.errorCode)) {
				throw new UnauthorizedException(null);
			} else if ("UNKNOWN_CHAIN".equals(response.errorCode)) {
				throw new UnknownChainForUserException(null);
			} else {
				throw new ServiceErrorException(response.errorMessage);
			}
		}
	}
}
