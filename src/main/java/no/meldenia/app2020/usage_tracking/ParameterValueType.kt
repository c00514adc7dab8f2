/*
 * Lists the value kinds an AnalyticsParameter can carry; @Keep keeps constant names through
 * shrinking.
 */
package no.meldenia.app2020.usage_tracking

import androidx.annotation.Keep

@Keep
enum class ParameterValueType {
    stringValue, integerValue, floatValue, doubleValue, booleanValue
}
