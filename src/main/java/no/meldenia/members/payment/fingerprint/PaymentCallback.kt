package no.meldenia.members.payment.fingerprint

/**
 * Told by the fingerprint dialog when its close button is tapped, and by a [FingerprintReader]
 * how a reading went. Closing the dialog falls back to the PIN.
 */
interface PaymentCallback {
    /**
     * Closing the dialog and falling back to the PIN are one action, so implementers only handle
     * the fallback.
     */
    fun onCloseClicked() = onFingerprintFallback()

    fun onFingerprintAuthenticated()

    fun onFingerprintHelp(helpString: String)

    fun onFingerprintFailed()

    /** Too many failed readings: the sensor is locked for now. */
    fun startFingerprintScan()

    /** The reading stopped with an error. */
    fun stopFingerprintScan()

    /**
     * The user gave up the fingerprint and will type the PIN.
     */
    fun onFingerprintFallback()
}
