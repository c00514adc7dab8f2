/*
 * Declares an exception extending RequestExecutorException; its only constructor is protected and
 * passes a null message.
 */
package no.meldenia.members.payment

import com.tortevio.aquarius_http.exception.RequestExecutorException

class BadReturnUrlException : RequestExecutorException {
    protected constructor() : super(null as String?)
}
