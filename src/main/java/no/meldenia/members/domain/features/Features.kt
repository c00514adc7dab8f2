/*
 * Holds feature switches as mutable, serializable properties; a numeric nudge code is turned into
 * an animation choice each time it is read.
 */
package no.meldenia.members.domain.features

import java.io.Serializable

class Features : Serializable {
    var myOffersClickNudgeType: Int = 0

    enum class MyOffersClickAnimation {
        NONE, RADAR, BOUNCE
    }

    val offersClickAnimation: MyOffersClickAnimation
        get() {
            // Each read maps the code afresh: 1 gives BOUNCE, 2 gives RADAR, and 0, negatives or
            // any other value give NONE.
            return when (myOffersClickNudgeType) {
                1 -> MyOffersClickAnimation.BOUNCE
                2 -> MyOffersClickAnimation.RADAR
                else -> {
                    MyOffersClickAnimation.NONE
                }
            }
        }

    var autoBadgeRTE = false

    var paymentFeature: PaymentFeature? = null
    var seamlessTransitionToCoopWeb = false
}
