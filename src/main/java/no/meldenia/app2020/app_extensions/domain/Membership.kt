/*
 * Holds serializable membership card data, including scan codes and a QR expiry time, with helpers
 * that check and log that expiry.
 */
package no.meldenia.app2020.app_extensions.domain

import android.util.Log
import androidx.annotation.Keep
import java.util.Date
import kotlinx.serialization.Serializable

@Keep
@Serializable
class Membership (
    val name: String,
    val number: String,
    val scanCode: ScanCode,
    val widgetScanCode: ScanCode?,
    val qrCodeExpiryTime: Double
) {

    fun hasQRCodeExpired(): Boolean {
        val times: Long = qrCodeExpiryTime.toLong()
        val now: Long = System.currentTimeMillis() //milliseconds 1970
        // Compared as epoch milliseconds; a value of zero or below never expires, and an expiry
        // equal to now already counts as expired.
        val expired: Boolean = times > 0 && times <= now

        if (expired) {
            Log.i("Membership", "QR code has EXPIRED! : " + Date(times))
        } else {
            Log.i("Membership", "QR code expires : " + Date(times))
        }
        return expired
    }

    fun logQRCodeExpiryTime() {
        val expire: Long = qrCodeExpiryTime.toLong()
        Log.i("Membership", "QR code expires : " + Date(expire))
    }

}
