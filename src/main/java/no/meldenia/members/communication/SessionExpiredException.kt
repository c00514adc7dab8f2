package no.meldenia.members.communication

import com.tortevio.aquarius_http.exception.RequestExecutorException

/**
 * throw this when session related errors occor.
 */
class SessionExpiredException : RequestExecutorException("")
