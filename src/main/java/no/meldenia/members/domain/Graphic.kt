/*
 * Serializable image reference by URL with optional pixel dimensions.
 */
package no.meldenia.members.domain

import android.text.TextUtils

import java.io.Serializable

class Graphic(var width: Int?, var height: Int?, var url: String)
    : Serializable {

    fun hasSize(): Boolean {

        // A null dimension counts as zero, so both must be positive.
        return (width ?: 0) > 0 && (height ?: 0) > 0
    }

    fun hasPath(): Boolean {

        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(url.trim { it <= ' ' })
    }
}
