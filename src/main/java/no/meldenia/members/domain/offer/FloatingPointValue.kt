/*
 * Holds a number as text, split into an integer part and an optional fraction.
 */
package no.meldenia.members.domain.offer

import java.io.Serializable

class FloatingPointValue(
    val integer: String,
    val fraction: String?
) : Serializable
