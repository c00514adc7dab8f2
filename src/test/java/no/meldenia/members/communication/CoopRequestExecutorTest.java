/*
 * Exercises the app's HTTP layer against a local member server started and stopped around each
 * test. Logging in stores access and refresh tokens in the auth persistor, and later requests read
 * them from there; a refused access token leads to one refresh and one retry. Each test changes
 * the server's data or the stored tokens to force one outcome. The outcomes are a rotated refresh
 * token, a failed result code, a forced upgrade and changed terms. The test then checks the
 * exception or stored state that follows.
 */
package no.meldenia.members.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tortevio.aquarius_http.RequestExecutor;
import com.tortevio.aquarius_http.exception.OutdatedProtocolVersionException;
import com.tortevio.aquarius_http.exception.ServiceErrorException;
import com.tortevio.aquarius_http.exception.UnauthorizedException;

import no.giantleap.columbia.transport.TBaseResponse;
import no.meldenia.members.domain.UserProfile;
import no.meldenia.members.login.auth.AccountLockedException;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.login.auth.InvalidCredentialsException;
import no.meldenia.members.login.auth.ReAuthHandler;
import no.meldenia.members.login.auth.TokenFetcher;
import no.meldenia.members.login.profile.UserProfileFetcher;
import no.meldenia.members.server.MemberServer;
import no.meldenia.members.transport.TMyOffersResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's executors and token fetcher against the member server stand-in on localhost.
 */
@RunWith(RobolectricTestRunner.class)
public class CoopRequestExecutorTest {

    private Context context;
    private AuthPersistor authPersistor;

    @Before
    public void setUp() throws Exception {
        MemberServer.start();
        context = RuntimeEnvironment.getApplication();
        authPersistor = new AuthPersistor(context);
    }

    @After
    public void tearDown() {
        MemberServer.stop();
    }

    private void logIn() throws Exception {
        // Logs in with the password the server holds for this account; the tokens land in
        // authPersistor.
        new TokenFetcher(authPersistor).fetch("kari@example.no", "Hemmelig1");
    }

    private UserProfile fetchProfile() throws Exception {
        return new UserProfileFetcher(authPersistor, context).fetch();
    }

    @Test
    public void loginStoresTokensAndTheProfileIsFetchedWithThem() throws Exception {
        logIn();

        UserProfile profile = fetchProfile();

        assertEquals("kari@example.no", authPersistor.getUserId());
        assertEquals("Kari Nordmann", profile.getFullName());
        // Index 1 is the second membership in the server's profile.
        assertEquals("7080001234577", profile.memberships.get(1).getNumber());
    }

    @Test
    public void unknownTokenIsRefreshedAndTheCallRetriedOnce() throws Exception {
        logIn();
        String refreshToken = authPersistor.getRefreshToken();
        // The server does not know this token, so the first fetch fails, the stored refresh token
        // is used once and the call is retried.
        authPersistor.setToken("unknown");

        assertEquals("Kari Nordmann", fetchProfile().getFullName());
        assertNotEquals("unknown", authPersistor.getToken());
        // The refresh replaced both tokens.
        assertNotEquals(refreshToken, authPersistor.getRefreshToken());

        // The used refresh token is refused, which ends the session.
        authPersistor.setToken("unknown");
        authPersistor.setRefreshToken(refreshToken);
        // The server refuses the refresh token it has already seen, and the fetch then ends with
        // SessionExpiredException.
        assertThrows(SessionExpiredException.class, this::fetchProfile);
    }

    @Test
    public void invalidTokenResultIsUnauthorizedAndRefreshedWhenPossible() throws Exception {
        logIn();
        // Expiring tokens on the server invalidates the stored access token, while the refresh
        // token still works.
        MemberServer.data().expireAccessTokens();

        assertEquals("Kari Nordmann", fetchProfile().getFullName());

        MemberServer.data().expireAccessTokens();
        authPersistor.setRefreshToken(null);
        // With no refresh token nothing can be refreshed, so the unauthorized error reaches the
        // caller.
        assertThrows(UnauthorizedException.class, this::fetchProfile);
    }

    @Test
    public void refreshTokenReplacedByAnEarlierRefreshIsNotSentAgain() throws Exception {
        logIn();
        MemberServer.data().expireAccessTokens();
        // Both requests that get 401 read this token before either refresh runs.
        String refreshToken = authPersistor.getRefreshToken();
        assertEquals("Kari Nordmann", fetchProfile().getFullName());
        String rotatedRefreshToken = authPersistor.getRefreshToken();

        // The second request refreshes with the token it read, once the first has released the lock.
        ReAuthHandler.getInstance().registerReAuthRequest(refreshToken, new TokenFetcher(authPersistor));

        // The stale refresh token was not sent again, so the stored tokens are still those of the
        // first refresh and they still work.
        assertEquals(rotatedRefreshToken, authPersistor.getRefreshToken());
        assertEquals("Kari Nordmann", fetchProfile().getFullName());
    }

    @Test
    public void failedResultCodeGivesServiceErrorOrUnknownChain() throws Exception {
        logIn();
        RequestExecutor executor = RequestExecutorFactory.createExecutor(authPersistor, context);
        // The activation body; the server answers this offer with a failed result code.
        String activation = "{\"offerId\":\"C-101\",\"membershipId\":\"7080001234560\",\"osName\":\"Android\"}";

        ServiceErrorException e = assertThrows(ServiceErrorException.class, () -> executor
                .execute(RequestUtils.createPostRequest("coupon/activate", activation), TBaseResponse.class));
        // The exception's message is the server's error text.
        assertEquals("The coupon is already activated", e.getMessage());

        // An unknown chain id gives its own exception type rather than a generic service error.
        assertThrows(UnknownChainForUserException.class, () -> executor.execute(RequestUtils.createGetRequest(
                "user/myoffers?chainId=none&membershipNumber=7080001234560"), TMyOffersResponse.class));
    }

    @Test
    public void forcedUpgradeGivesTheUpgradeUrl() throws Exception {
        logIn();
        // From here on, the server answers every request with an upgrade demand that carries this
        // address.
        MemberServer.requireUpgrade("https://shop.example/upgrade");

        OutdatedProtocolVersionException e = assertThrows(OutdatedProtocolVersionException.class, this::fetchProfile);

        assertEquals("https://shop.example/upgrade", e.getUpgradeURL());
    }

    @Test
    public void changedTermsVersionGivesTermsModifiedAndFlagsTheWarning() throws Exception {
        logIn();
        fetchProfile();
        // Changing the server's terms version after a successful fetch makes the next fetch fail
        // with TermsModifiedException.
        MemberServer.setTermsVersion("2026-12");

        assertThrows(TermsModifiedException.class, this::fetchProfile);
        // The facade then reports that the terms warning should be shown.
        assertTrue(new TermsAndConditionsFacade(context).shouldShowWarning());
    }

    @Test
    public void wrongPasswordAndLockedAccountAreRefused() {
        TokenFetcher tokenFetcher = new TokenFetcher(authPersistor);

        assertThrows(InvalidCredentialsException.class, () -> tokenFetcher.fetch("kari@example.no", "wrong"));
        // This account is locked on the server, so even its own password is refused, with a
        // different exception than a wrong password.
        assertThrows(AccountLockedException.class, () -> tokenFetcher.fetch("lise@example.no", "Laast3"));
    }
}
