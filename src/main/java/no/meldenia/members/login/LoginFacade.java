/*
 * Wraps the login steps behind one object. It checks whether a stored access token exists and gets
 * a token through TokenFetcher. It then fetches the user profile and, when the profile has
 * memberships, saves it with its consent flag and makes sure the selected membership is one of
 * them. AuthPersistor is built once here and shared by the profile and token fetchers, so a token
 * stored by authenticate is visible to fetchProfile.
 */
package no.meldenia.members.login;

import android.content.Context;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

import no.meldenia.members.domain.UserProfile;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.login.auth.TokenFetcher;
import no.meldenia.members.login.profile.UserProfileFetcher;
import no.meldenia.members.login.profile.UserProfileStore;
import no.meldenia.members.membercard.storage.MembershipPersistor;

@SuppressWarnings("squid:S1874")
public class LoginFacade {

    private final AuthPersistor authPersistor;
    private Context context;
    private UserProfileFetcher profileFetcher;
    private TokenFetcher tokenFetcher;
    private UserProfileStore userProfileStore;
    private final UserAcceptStore userAcceptStore;

    public LoginFacade(Context context) {
        this.context = context;
        this.authPersistor = new AuthPersistor(context);
        this.profileFetcher = new UserProfileFetcher(authPersistor, context);
        this.tokenFetcher = new TokenFetcher(authPersistor);
        this.userProfileStore = UserProfileStore.getInstance(context);
        this.userAcceptStore = new UserAcceptStore(context);
    }

    /**
     * A null or empty stored token counts as no token.
     */
    public boolean needsLogin() {
        return !authPersistor.hasToken();
    }

    boolean needsUserTrackingAcceptance() {
        return userAcceptStore.shouldPromptAnalysisConsent();
    }

    public boolean shouldRemindUser() {
        return userAcceptStore.shouldRemindUser();
    }

    public void authenticate(String userId, String password) throws RequestExecutorException {
        tokenFetcher.fetch(userId, password);
    }

    public void authenticateWithMock(String userId, String password) throws RequestExecutorException {
        // The flag stays set on this facade's TokenFetcher, so later authenticate calls on the
        // same facade also use the mock host.
        tokenFetcher.setIsMock(true);
        tokenFetcher.fetch(userId, password);
    }

    public UserProfile fetchProfile() throws RequestExecutorException {
        UserProfile profile = profileFetcher.fetch();
        // A null profile, or one without memberships, is returned without saving anything.
        if (profile != null && profile.hasMemberships()) {
            save(profile);
            makeFirstMembershipDefaultIfNotSet(profile);
        }
        return profile;
    }

    private void makeFirstMembershipDefaultIfNotSet(UserProfile profile){
        if( profile.hasMemberships() ){
            MembershipPersistor membershipPersistor = new MembershipPersistor(context);
            String selectedMembershipNumber = membershipPersistor.getSelectedMembershipNumber();
            // Example: the stored selection is B and the profile has memberships A and C, so A
            // becomes the selection; with no stored selection, A is chosen too.
            if( selectedMembershipNumber == null || !profile.hasMembershipNumber(selectedMembershipNumber)){
                membershipPersistor.setSelectedMembership(profile.memberships.get(0));
            }
        }
    }

    private void save(UserProfile profile) {
        userProfileStore.saveAndUpdateUserProfile(profile);
        userAcceptStore.setHasAcceptedUsageTracking(profile.getMarketingAnalysisConsent());
    }

    public boolean hasUserProfile() {
        return (userProfileStore.getUserProfile() != null);
    }

}
