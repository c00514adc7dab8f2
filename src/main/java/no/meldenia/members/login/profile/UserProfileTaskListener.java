package no.meldenia.members.login.profile;

import no.meldenia.members.domain.UserProfile;

/**
 * Callbacks for a single profile fetch started by UserProfileTask.
 */
public interface UserProfileTaskListener {
    void onUserProfileFetched(UserProfile profile);
    void onUserProfileFetchFailed(Exception exception);
}
