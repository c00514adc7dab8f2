/*
 * Stores a logged-in member the same way the login screen does. The same AuthPersistor is handed
 * to TokenFetcher and then to UserProfileFetcher, so the token fetch comes before the profile
 * fetch.
 */
package no.meldenia.members;

import android.content.Context;

import no.meldenia.members.domain.UserProfile;
import no.meldenia.members.login.UserAcceptStore;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.login.auth.TokenFetcher;
import no.meldenia.members.login.profile.UserProfileFetcher;
import no.meldenia.members.login.profile.UserProfileStore;
import no.meldenia.members.membercard.storage.MembershipPersistor;

import org.robolectric.RuntimeEnvironment;

/**
 * A member logged in against the member server stand-in, stored as the login screen leaves it:
 * token, profile, first membership active, consent answer.
 */
public final class StoredLogin {

    private StoredLogin() {
    }

    /**
     * Throws whatever the fetchers throw. Every caller shown starts MemberServer before calling
     * this.
     */
    public static UserProfile of(String login, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AuthPersistor authPersistor = new AuthPersistor(context);
        new TokenFetcher(authPersistor).fetch(login, password);
        UserProfile profile = new UserProfileFetcher(authPersistor, context).fetch();
        UserProfileStore.getInstance(context).saveAndUpdateUserProfile(profile);
        // Takes the first of the profile's memberships, so the member must have at least one.
        new MembershipPersistor(context).setSelectedMembership(profile.memberships.get(0));
        new UserAcceptStore(context).setHasAcceptedUsageTracking(profile.getMarketingAnalysisConsent());
        return profile;
    }
}
