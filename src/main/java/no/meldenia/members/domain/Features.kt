/*
 * Holds feature flags, mapping a stored integer nudge type to a click animation each time it is
 * read.
 */
package no.meldenia.members.domain

class Features {
    var autoBadgeRTE = false

    private var myOffersClickNudgeType = 0

    fun setMyOffersClickNudgeType(myOffersClickNudgeType: Int) {
        this.myOffersClickNudgeType = myOffersClickNudgeType
    }

    /**
     * The value 1 gives BOUNCE and 2 gives RADAR; any other value, including the default 0, gives
     * NONE.
     */
    val offersClickAnimation: MyOffersClickAnimation
        get() = when (myOffersClickNudgeType) {
            1 -> MyOffersClickAnimation.BOUNCE
            2 -> MyOffersClickAnimation.RADAR
            else -> MyOffersClickAnimation.NONE
        }

    enum class MyOffersClickAnimation {
        NONE, RADAR, BOUNCE
    }

}
