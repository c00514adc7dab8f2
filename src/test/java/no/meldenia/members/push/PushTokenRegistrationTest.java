/*
 * Checks push token registration against the member server. setUp starts the server, gives the
 * device an ANDROID_ID and logs kari in by fetching an auth token and saving her profile. The test
 * registers with GCM, waits until the token is stored on the device, and checks that the server
 * keeps it under that ANDROID_ID. It then logs out, waits until the stored token is cleared, and
 * checks that the server entry is gone.
 */
package no.meldenia.members.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.JsonObject;

import no.meldenia.members.Waits;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.login.auth.TokenFetcher;
import no.meldenia.members.login.profile.UserProfileFetcher;
import no.meldenia.members.login.profile.UserProfileStore;
import no.meldenia.members.server.MemberServer;
import no.meldenia.members.utils.LogoutHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PushFacade registers the GCM token with the member server stand-in, and logout unregisters it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenRegistrationTest {

    private Context context;
    /**
     * The ANDROID_ID that the server uses as the key for this device's token.
     */
    private String appId;

    @Before
    public void setUp() throws Exception {
        MemberServer.start();
        context = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID, Robolectric none.
        appId = "3f2a9c81d07e5b64";
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, appId);
        // The token fetch must come first, because the profile fetch uses the same AuthPersistor.
        AuthPersistor authPersistor = new AuthPersistor(context);
        new TokenFetcher(authPersistor).fetch("kari@example.no", "Hemmelig1");
        UserProfileStore.getInstance(context)
                .saveAndUpdateUserProfile(new UserProfileFetcher(authPersistor, context).fetch());
    }

    @After
    public void tearDown() {
        MemberServer.stop();
    }

    /**
     * Returns an empty object when the member has no pushTokens entry, so the has() checks still
     * work.
     */
    private JsonObject serverPushTokens() {
        JsonObject member = MemberServer.data().member("kari@example.no");
        return member.has("pushTokens") ? member.getAsJsonObject("pushTokens") : new JsonObject();
    }

    @Test
    public void gcmTokenIsSentToTheServerAndRemovedOnLogout() throws Exception {
        PushFacade facade = new PushFacade(context);

        // registerPushTokenIfNeeded first asks Play services, which Robolectric lacks; this is the
        // registration it starts when they are there and no token is stored yet.
        facade.registerTokenWithGCM();
        PushTokenPersistor persistor = new PushTokenPersistor(context);
        // Registration completes after registerTokenWithGCM returns, so the test polls until a
        // token is stored.
        Waits.until(() -> persistor.getRegisteredPushToken() != null);

        String token = persistor.getRegisteredPushToken();
        // The server must hold the same token that was stored on the device, keyed by this
        // device's id.
        assertEquals(token, serverPushTokens().get(appId).getAsString());

        LogoutHelper.Companion.logOut(context, true);
        // Logout clears the stored token after it returns, so the test polls again before checking
        // the server.
        Waits.until(() -> persistor.getRegisteredPushToken() == null);

        assertFalse(serverPushTokens().has(appId));
        assertNull(persistor.getRegisteredPushToken());
    }
}
