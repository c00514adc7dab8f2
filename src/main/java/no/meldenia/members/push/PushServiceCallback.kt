/*
 * Callbacks that report push setup errors: an unsupported device, or an error the user can
 * resolve.
 */
package no.meldenia.members.push

interface PushServiceCallback {
    fun onDeviceNotSupportedError()
    fun onUserResolveableError(errorCode: Int, resolutionRequest: Int)
}
