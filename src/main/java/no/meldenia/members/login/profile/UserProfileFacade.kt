/*
 * Loads the user profile from the local store or the server and reports it to a
 * UserProfileCallback. fetchUserProfile records the requested mode, which decides how the later
 * result is routed; a refresh also saves the profile and its analysis consent before reporting an
 * update. Server fetches run through UserProfileTask, which calls back into this object as its
 * listener.
 */
package no.meldenia.members.login.profile

import android.content.Context

import no.meldenia.members.domain.UserProfile
import no.meldenia.members.login.UserAcceptStore

class UserProfileFacade(private val context: Context, callback: UserProfileCallback) : UserProfileTaskListener {
    private val userProfileStore: UserProfileStore = UserProfileStore.getInstance(context)
    private val userAcceptStore by lazy { UserAcceptStore(context) }
    private val callback: UserProfileCallback
    private var userProfileFetcherTask: UserProfileTask? = null
    /**
     * onUserProfileFetched reads this, so it must only run after fetchUserProfile has set it.
     */
    private lateinit var lastDesiredMethodType: DesiredMethodType
    fun fetchUserProfile(desiredMethodType: DesiredMethodType) {
        lastDesiredMethodType = desiredMethodType
        when (desiredMethodType) {
            DesiredMethodType.FROM_FILE -> fetchFromStore()
            DesiredMethodType.FROM_SERVER -> fetchFromServer()
            DesiredMethodType.BY_REFRESH -> fetchFromServer()
        }
    }

    private fun saveUserProfile(userProfile: UserProfile) {
        userProfileStore.saveAndUpdateUserProfile(userProfile)
    }

    private fun fetchFromStore() {
        val userProfileStored = userProfileStore.userProfile
        // A stored profile is reported at once on the calling thread; if there is none, a server
        // fetch runs while the mode stays FROM_FILE.
        if (userProfileStored != null) {
            onUserProfileFetched(userProfileStored)
        } else {
            fetchFromServer()
        }
    }

    private fun fetchFromServer() {
        userProfileFetcherTask = UserProfileTask(this, context)
        userProfileFetcherTask?.execute()
    }

    override fun onUserProfileFetched(userProfile: UserProfile?) {
        when (lastDesiredMethodType) {
            DesiredMethodType.FROM_FILE -> callback.onUserProfileFetched(userProfile)
            DesiredMethodType.FROM_SERVER -> callback.onUserProfileFetched(userProfile)
            // Only the refresh path unwraps the profile, so it requires a non-null result.
            DesiredMethodType.BY_REFRESH -> onProfileRefreshed(userProfile!!)
        }
    }

    private fun onProfileRefreshed(userProfile: UserProfile) {
        updateUserProfile(userProfile)
        callback.onUserProfileUpdated(userProfile)
    }

    private fun updateUserProfile(userProfile: UserProfile) {
        saveUserProfile(userProfile)
        userAcceptStore.setHasAcceptedUsageTracking(userProfile.marketingAnalysisConsent)
    }

    override fun onUserProfileFetchFailed(e: Exception?) {
        callback.onUserProfileFetchFailed(e)
    }

    /**
     * Only the most recently started task is referenced, so only that task is cancelled.
     */
    fun stopTask() {
        userProfileFetcherTask?.cancel(true)
    }

    init {
        this.callback = callback
    }

    enum class DesiredMethodType {
        FROM_SERVER, FROM_FILE, BY_REFRESH
    }
}
