/*
 * Receives a fetched profile, a failed fetch's exception, or an updated profile.
 */
package no.meldenia.members.login.profile;

import no.meldenia.members.domain.UserProfile;

public interface UserProfileCallback {
    void onUserProfileFetched(UserProfile profile);
    void onUserProfileFetchFailed(Exception exception);
    void onUserProfileUpdated(UserProfile profile);
}
