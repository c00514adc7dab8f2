package no.meldenia.app2020.app_extensions.domain

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
class AppExtensionData(
    val accessToken: String,
    val refreshToken: String,
    val deviceId: String,
    val userAgent: String,
    val expiresAt: Double,
    val activeMembershipNumber: String,
    val profile: Profile?
) {

    fun _removeLeadingZeroes(text: String): String {
        // Strips leading zeroes but leaves one if the text is all zeroes: "00420" becomes "420",
        // "000" becomes "0".
        val regex = Regex("^0+(?!$)")
        return regex.replace(text, "")
    }

    /**
     * Of all profile's memberships, get the last one that matches activeMembershipNumber,
     * or the first membership if none matches.
     */
    fun activeMembership(): Membership? {
        var matchingMembership: Membership? = null
        profile?.let { profile ->
            val memberships = profile.memberships
            val activeMembershipNumberNormalized = _removeLeadingZeroes(this.activeMembershipNumber)
            for (membership in memberships) {
                // Matches either exactly after trimming, or with leading zeroes ignored, so
                // "00123" and "123" count as the same membership.
                if (membership.number.trim() == this.activeMembershipNumber ||
                    _removeLeadingZeroes(membership.number.trim()) == activeMembershipNumberNormalized) {
                        // No break, so a later match overwrites an earlier one and the last match
                        // wins.
                        matchingMembership = membership
                }
            }

            // Falls back to the first membership, or stays null if the profile has no memberships.
            if (matchingMembership == null) matchingMembership = memberships.firstOrNull()
        }

        return matchingMembership
    }

    /**
     * Expiry time of the active membership's QR code, or 0 if there is no active membership.
     */
    fun getQRCodeExpiryTime(): Long {
        // Fractional expiry is truncated toward zero by toLong.
        return activeMembership()?.qrCodeExpiryTime?.toLong() ?: 0L
    }

    /**
     * Whether the active membership's QR code has expired.
     */
    fun isQRCodeExpired(): Boolean {
        // With no active membership, the code is treated as not expired.
        return activeMembership()?.hasQRCodeExpired() ?: false
    }

    /**
     * Logs the active membership's QR code expiry time.
     */
    fun logQRCodeExpiryTime() {
        activeMembership()?.logQRCodeExpiryTime()
    }

    fun widgetScanCode(): ScanCode? {
        return activeMembership()?.widgetScanCode
    }

}
