/*
 * Describes an action sheet with an optional title and message and a list of actions, serializable
 * by kotlinx and Java.
 */
package no.meldenia.app2020.webview

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class NativeActionSheet(
	val title : String?,
	val message : String?,
	val actions : List<NativeActionSheetAction>
) : java.io.Serializable {}
