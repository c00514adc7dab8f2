/*
 * Maps an error object, usually an exception from a request or login flow, to a localized message
 * for display. getErrorMessage tests the object against a fixed chain of exception types in order.
 * It hands each match to a private getter that reads a string resource through the stored Context.
 * Request-executor failures are unwrapped to their cause and classified by getDisplayMessage.
 * Anything unmatched, including null, falls through to the generic unknown-error text.
 */
package no.meldenia.members.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tortevio.aquarius_http.exception.InvalidResponseException;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.exception.ServerErrorException;
import com.tortevio.aquarius_http.exception.ServiceErrorException;
import com.tortevio.aquarius_http.exception.UnauthorizedException;
import com.tortevio.aquarius_http.response.ResponseStreamConverterException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import no.meldenia.members.R;
import no.meldenia.members.communication.SessionExpiredException;
import no.meldenia.members.login.auth.InvalidCredentialsException;
import no.meldenia.members.login.profile.NoBenefitDetailsForMembershipException;
import no.meldenia.members.login.profile.NoBenefitsTotalsForMembershipException;
import no.meldenia.members.login.profile.NoMembershipsException;
import no.meldenia.members.promo.InvalidPromoMessageUrlException;

public class ErrorMessageResolver {
	
	/**
	 * Used only to look up string resources, since every message here comes from
	 * context.getString.
	 */
	private final Context context;


	public ErrorMessageResolver(Context context) {
		this.context = context;
	}

	
	/***************************************
	 * 
	 * Public methods
	 * 
	 ***************************************/
	public String getErrorMessage(Object data){
      
		// The first matching instanceof wins, so if one of these types ever extends another, the
		// more specific check must stay above it. A null argument matches no branch and gets the
		// unknown-error text.
		String errorMsg;
		if (data instanceof UnauthorizedException){
            // Unauthorized and session-expired errors produce the same unexpected-error string;
            // see their getters below.
            errorMsg = getUnauthorizedErrorMessage();
			
		} else if (data instanceof SessionExpiredException) {
			errorMsg = getSessionExpiredMessage();
			
		} else if (data instanceof InvalidCredentialsException){
			errorMsg = getInvalidCredentialsErrorMessage();
			
		} else if (data instanceof NoMembershipsException) {
			errorMsg = getNoMembershipsErrorMessage();
			
		} else if (data instanceof NoBenefitDetailsForMembershipException) {
			errorMsg = getNoBenefitDetailsForMembershipErrorMessage();
			
		} else if (data instanceof NoBenefitsTotalsForMembershipException) {
			errorMsg = getNoBenefitsTotalsForMembershipErrorMessage();
			
		} else if (data instanceof ServerErrorException) {
			errorMsg = getServerErrorMessage();
			
		} else if (data instanceof ServiceErrorException) {
			// Service errors can carry a message from the server, which is shown as it is when
			// present.
			errorMsg = getServiceErrorMessage((ServiceErrorException) data);
			
		} else if (data instanceof RequestExecutorException) {
			// The executor exception only wraps the real failure, so the message is chosen from
			// its cause; for example, a wrapped SocketTimeoutException gives the network-timeout
			// text.
			errorMsg = getDisplayMessage(((RequestExecutorException) data).getCause());
			
		} else if (data instanceof InvalidPromoMessageUrlException) {
			errorMsg = getInvalidPromoMessageUrlMessage();
			
		} else {
			errorMsg = getUnknownErrorMessage();
		}
		return errorMsg;
	}
	
	
	/***************************************
	 * 
	 * Error messages
	 * 
	 ***************************************/
	private String getUnauthorizedErrorMessage(){
		return context.getString(R.string.error_msg_unexpected_error);
	}
		
	private String getInvalidCredentialsErrorMessage(){
		return context.getString(R.string.error_msg_invalid_credentials);
	}

	private String getNoMembershipsErrorMessage(){
		return context.getString(R.string.error_no_memberships);
	}
	
	private String getNoBenefitDetailsForMembershipErrorMessage(){
		return context.getString(R.string.error_no_benefit_details);
	}
	
	private String getNoBenefitsTotalsForMembershipErrorMessage(){
		return context.getString(R.string.error_no_spending_history);
	}
	
	private String getServerErrorMessage(){
		return context.getString(R.string.error_msg_server_error);
	}

	/**
	 * Falls back to the unknown-error text when the exception message is null or empty, since
	 * TextUtils.isEmpty treats both the same way.
	 */
	private String getServiceErrorMessage(ServiceErrorException e){
		
		return !TextUtils.isEmpty(e.getMessage()) ? e.getMessage()
				: context.getString(R.string.error_msg_unknown);
	}
	
	private String getInvalidPromoMessageUrlMessage() {
		return context.getString(R.string.error_invalid_url);
	}

	private String getDisplayMessage(Throwable throwable){
		if (null != throwable){
		
			// Malformed or unconvertible responses are reported as server errors, not as network
			// problems.
			if (throwable instanceof InvalidResponseException || throwable instanceof ResponseStreamConverterException) {
				return getServerErrorMessage();
			} else if (throwable instanceof UnknownHostException) {
				return getUnknownHostErrorMsg();
			} else if (throwable instanceof SocketTimeoutException){
				return getTimeoutErrorMsg();
			} else if (throwable instanceof IOException){
				return getIoErrorMsg();
			}
		}
		// Reached for a null cause and for any cause outside the four branches above.
		return getUnknownErrorMessage();
	}

	private String getUnknownHostErrorMsg(){
		return context.getString(R.string.error_msg_no_network_connection);
	}
	
	private String getUnknownErrorMessage(){
		return context.getString(R.string.error_msg_unknown);
	}
	
	private String getTimeoutErrorMsg(){
		return context.getString(R.string.error_msg_network_timed_out);
	}
	
	private String getIoErrorMsg(){
		return context.getString(R.string.error_msg_io_error);
	}

	/**
	 * Uses the same resource as getUnauthorizedErrorMessage, so users see no separate
	 * session-expired text.
	 */
	private String getSessionExpiredMessage(){
		return context.getString(R.string.error_msg_unexpected_error);
	}
}
