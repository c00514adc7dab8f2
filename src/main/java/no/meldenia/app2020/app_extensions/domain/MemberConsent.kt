/*
 * Pairs a consent value with an optional terms version for serialization.
 */
package no.meldenia.app2020.app_extensions.domain

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep @Serializable class MemberConsent(val consent: Consent, val termsVersion: String?)
