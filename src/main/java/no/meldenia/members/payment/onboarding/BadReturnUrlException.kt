/*
 * Exception extending RequestExecutorException that passes its message s to the parent.
 */
package no.meldenia.members.payment.onboarding

import com.tortevio.aquarius_http.exception.RequestExecutorException

class BadReturnUrlException(s: String) : RequestExecutorException(s)
