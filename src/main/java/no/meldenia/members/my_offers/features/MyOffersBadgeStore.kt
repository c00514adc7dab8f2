/*
 * Decides whether the My Offers badge should be shown, keeping every flag in one private
 * preferences file. A received push forces the badge on until setIsBadgeClicked clears it.
 * Otherwise the badge appears only for users allowed by setCanSeeAutoBadge, only once the current
 * week has passed its Monday 03:00 threshold, and only until it is clicked that week. Each
 * shouldShowBadge call may roll the stored week forward and reset the clicked flag, so it writes
 * state as well as reading it.
 */
package no.meldenia.members.my_offers.features

import android.content.Context

import java.util.Calendar

class MyOffersBadgeStore(context: Context) {

    companion object {
        private const val COOP_BADGE_PREFS = "badge.prefs"
        private const val KEY_BADGE_VISIBILITY = "badge.visibility"
        private const val KEY_BADGE_WEEK_LAST = "badge.week.last"
        private const val KEY_BADGE_USER_ALLOWED = "badge.user.allowed"
        private const val KEY_BADGE_PUSH_RECEIVED = "badge.push.received"
    }

    private val sharedPreferences = context.getSharedPreferences(COOP_BADGE_PREFS, Context.MODE_PRIVATE)

    fun clear() {
        sharedPreferences.edit().clear().apply()
    }

    fun setCanSeeAutoBadge(canSeeBadge: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_BADGE_USER_ALLOWED, canSeeBadge).apply()
    }

    fun setBadgePushReceived() {
        sharedPreferences.edit().putBoolean(KEY_BADGE_PUSH_RECEIVED, true).apply()
    }

    private fun isBadgePushReceived(): Boolean {
        return sharedPreferences.getBoolean(KEY_BADGE_PUSH_RECEIVED, false)
    }

    private fun canSeeAutoBadge(): Boolean {
        return sharedPreferences.getBoolean(KEY_BADGE_USER_ALLOWED, false)
    }

    /**
     * The visibility key holds the clicked-this-week flag; removing the push flag also ends a
     * push-forced badge.
     */
    fun setIsBadgeClicked() {
        sharedPreferences.edit().putBoolean(KEY_BADGE_VISIBILITY, true).apply()
        sharedPreferences.edit().remove(KEY_BADGE_PUSH_RECEIVED).apply()
    }

    private fun isBadgeClickedThisWeek(): Boolean {
        return sharedPreferences.getBoolean(KEY_BADGE_VISIBILITY, false)
    }

    fun shouldShowBadge(): Boolean {

        if (isBadgePushReceived()) {
            return true
        }

        val currentCal: Calendar = Calendar.getInstance()
        val isOldEnough: Boolean = hasPassedThreshold(currentCal)

        val isNewWeek: Boolean = isNewWeek(currentCal[Calendar.WEEK_OF_YEAR])

        // The week roll-over runs before the permission check, so the stored week advances and the
        // clicked flag resets even for users who may not see the badge.
        if (isNewWeek) {
            handleNewWeek()
        }

        if (!canSeeAutoBadge()) {
            return false
        }

        // On the first call of a new week before Monday 03:00, this returns false without reading
        // the clicked flag that handleNewWeek has just reset.
        if (isNewWeek && !isOldEnough) {
            return false
        }

        if (isBadgeClickedThisWeek()) {
            return false
        }

        return isOldEnough
    }

    private fun handleNewWeek() {
        setLastWeekBadgeWasShown(Calendar.getInstance()[Calendar.WEEK_OF_YEAR])
        sharedPreferences.edit().putBoolean(KEY_BADGE_VISIBILITY, false).apply()
    }

    private fun isNewWeek(currentWeek: Int): Boolean {
        val lastWeekBadgeWasShown = getLastWeekBadgeWasShown()
        // Stored 10 and current 11 gives true, stored 11 and current 11 gives false, and stored 52
        // and current 1 gives true through the first clause. With nothing stored the value is 0,
        // so any week counts as new.
        return lastWeekBadgeWasShown == 52 && currentWeek >= 1 && currentWeek != 52 || (lastWeekBadgeWasShown < currentWeek)
    }

    // The threshold is Monday 03:00 of the current week
    private fun hasPassedThreshold(currentCal: Calendar): Boolean {
        val calendar: Calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        calendar.set(Calendar.HOUR_OF_DAY, 3)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        return calendar.timeInMillis < currentCal.timeInMillis
    }

    private fun getLastWeekBadgeWasShown() = sharedPreferences.getInt(KEY_BADGE_WEEK_LAST, 0)

    private fun setLastWeekBadgeWasShown(weekNumber: Int) {
        sharedPreferences.edit().putInt(KEY_BADGE_WEEK_LAST, weekNumber).apply()
    }
}
