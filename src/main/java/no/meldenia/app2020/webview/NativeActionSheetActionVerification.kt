/*
 * Holds the titles, button labels and destructive flag for a confirmation alert; the alert title
 * and message may be null.
 */
package no.meldenia.app2020.webview

import androidx.annotation.Keep
import java.io.Serializable

@Keep
@kotlinx.serialization.Serializable
data class NativeActionSheetActionVerification(
    val verificationAlertTitle: String?,
    val verificationAlertMessage: String?,
    val okTitle: String,
    val cancelTitle: String,
    val isDestructive: Boolean,
) : Serializable
