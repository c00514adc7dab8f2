/*
 * Exception type for a failure tied to a user's chain.
 */
package no.meldenia.members.communication

import com.tortevio.aquarius_http.exception.RequestExecutorException

class UnknownChainForUserException constructor(message: String?) : RequestExecutorException(message)
