package no.meldenia.members.payment.fingerprint

/**
 * Told by the fingerprint dialog when its close button is tapped.
 */
interface PaymentCallback {
    fun onCloseClicked()
}
