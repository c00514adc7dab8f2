/*
 * Wraps the platform FingerprintManager. It checks for a sensor and enrolled fingers, runs one
 * authentication at a time and passes its outcome to a PaymentCallback. The current
 * CancellationSignal is the only shared state: read cancels any earlier reading first, and success
 * or an error clears the signal. Separately, one PIN is kept under a single key in
 * CoopSecurePreferences.
 */
package no.meldenia.members.payment.fingerprint

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import no.meldenia.members.utils.CoopSecurePreferences

/**
 * Reads a fingerprint with the device's FingerprintManager and keeps the PIN that a fingerprint
 * stands for once the user allowed it (in the app's secure preferences).
 */
@Suppress("DEPRECATION")
class FingerprintReader(private val context: Context) {

    /**
     * Set while a reading runs; null when none runs or the last one has ended.
     */
    private var cancellationSignal: CancellationSignal? = null

    /**
     * Looked up on each access and null when the service is missing, so every caller must handle
     * null.
     */
    private val manager: FingerprintManager?
        get() = context.getSystemService(FingerprintManager::class.java)

    /** Null when a fingerprint can be read here, otherwise why not. */
    fun unavailableReason(): String? {
        val fingerprintManager = manager
        return when {
            // A missing manager and missing hardware give the same reason; enrolment is checked
            // only once a sensor is there.
            fingerprintManager == null || !fingerprintManager.isHardwareDetected -> "No fingerprint sensor"
            !fingerprintManager.hasEnrolledFingerprints() -> "No enrolled fingerprints"
            else -> null
        }
    }

    fun read(callback: PaymentCallback) {
        cancel()
        val signal = CancellationSignal()
        cancellationSignal = signal
        // With no manager nothing starts and the callback never hears back. There is no crypto
        // object, flags are 0, and with a null handler the callbacks run on the main looper.
        manager?.authenticate(null, signal, 0, object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                cancellationSignal = null
                callback.onFingerprintAuthenticated()
            }

            override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
                callback.onFingerprintHelp(helpString?.toString() ?: "")
            }

            override fun onAuthenticationFailed() {
                callback.onFingerprintFailed()
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                cancellationSignal = null
                when (errorCode) {
                    // Cancellation is not reported to the callback.
                    FingerprintManager.FINGERPRINT_ERROR_CANCELED -> Unit
                    // Both lockouts go to startFingerprintScan; every other error goes to
                    // stopFingerprintScan.
                    FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT -> callback.startFingerprintScan()
                    else -> callback.stopFingerprintScan()
                }
            }
        }, null)
    }

    fun cancel() {
        cancellationSignal?.cancel()
        cancellationSignal = null
    }

    fun storePin(pin: String?) {
        CoopSecurePreferences(context).edit().putString(PIN_KEY, pin).apply()
    }

    fun storedPin(): String? = CoopSecurePreferences(context).getString(PIN_KEY, null)

    companion object {
        private const val PIN_KEY = "payment_fingerprint_pin"
    }
}
