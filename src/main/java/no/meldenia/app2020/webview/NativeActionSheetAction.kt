/*
 * One action sheet entry with an Int type, optional name and verification, and a required
 * identifier; serializable by kotlinx and Java.
 */
package no.meldenia.app2020.webview

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class NativeActionSheetAction(
	val actionType : Int,
	val name : String?,
	val identifier : String,
	val verification : NativeActionSheetActionVerification?
) : java.io.Serializable {}
