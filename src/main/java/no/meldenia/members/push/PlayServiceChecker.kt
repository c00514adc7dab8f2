package no.meldenia.members.push

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Tells whether Google Play services can be used for push. When they can't, the callback hears
 * whether the user can fix it (with the error code and the request code for the resolution) or
 * the device is not supported.
 */
class PlayServiceChecker(private val context: Context, private val callback: PushServiceCallback?) {

    /**
     * Returns true only on SUCCESS. On any other code the callback, when there is one, hears
     * exactly one of the two errors.
     */
    fun checkPlayServices(): Boolean {
        val availability = GoogleApiAvailability.getInstance()
        val resultCode = availability.isGooglePlayServicesAvailable(context)
        if (resultCode == ConnectionResult.SUCCESS) {
            return true
        }
        if (availability.isUserResolvableError(resultCode)) {
            callback?.onUserResolveableError(resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
        } else {
            callback?.onDeviceNotSupportedError()
        }
        return false
    }

    companion object {
        /**
         * Passed to the callback with a resolvable error, so the resolution's result can be
         * matched.
         */
        const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
    }
}
