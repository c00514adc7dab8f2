package no.meldenia.members.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import no.meldenia.members.domain.features.PaymentFeatureState;
import no.meldenia.members.membercard.storage.MembershipPersistor;
import no.meldenia.members.transport.TMemberStatusResponse;
import no.meldenia.members.transport.TProfileResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Server replies in JSON, read into the transport classes as the app's converter does, then
 * turned into the domain model.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileMarshallerTest {

    private static final String PROFILE = "{\"resultCode\":\"SUCCESS\",\"profile\":{\"id\":\"p1\","
            + "\"fullName\":\"Kari Nordmann\",\"firstName\":\"Kari\",\"marketingAnalysisConsent\":\"ACCEPTED\","
            + "\"memberships\":[{\"number\":\"1001\",\"name\":\"Coop\",\"scanNumber\":\"7080001001\"},"
            + "{\"number\":\"{2002}\",\"name\":\"Obs\",\"scanNumber\":\"7080002002\"}],"
            + "\"features\":{\"mobilePayment\":{\"state\":\"ACTIVE_ON_DEVICE\"},\"myOffersClickNudgeType\":2}}}";

    private final Gson gson = new Gson();

    @Test
    public void profileResponseBecomesUserProfileWithActiveMembership() {
        UserProfile profile = UserProfileMarshaller.INSTANCE.fromTransport(gson.fromJson(PROFILE, TProfileResponse.class));

        assertEquals("p1", profile.getProfileId());
        assertEquals("Kari Nordmann", profile.getFullName());
        assertEquals(2, profile.getMemberships().size());
        assertEquals(UserProfile.Consent.ACCEPTED, profile.getMarketingAnalysisConsent());
        assertTrue(profile.hasMultipleMemberships());
        assertTrue(profile.hasActiveMobilePayFeature());
        assertEquals(PaymentFeatureState.ACTIVE_ON_DEVICE, profile.getFeatures().getPaymentFeature().getState());

        Context context = RuntimeEnvironment.getApplication();
        assertNull(profile.getActiveMembership(context));
        new MembershipPersistor(context).setSelectedMembership(profile.getMemberships().get(1));
        assertEquals("Obs", profile.getActiveMembership(context).getName());
    }

    @Test
    public void membershipNumbersMatchExactlyOrWithoutBrackets() {
        UserProfile profile = UserProfileMarshaller.INSTANCE.fromTransport(gson.fromJson(PROFILE, TProfileResponse.class));

        assertEquals("Coop", profile.getMembershipByNumber("1001").getName());
        assertEquals("Obs", profile.getMembershipByNumber("2002").getName());
        assertNull(profile.getMembershipByNumber("3003"));
        assertFalse(profile.hasMembershipNumber("2002"));
        assertTrue(profile.hasMembershipNumber("{2002}"));
    }

    @Test
    public void missingFeaturesGiveDefaults() {
        String json = "{\"resultCode\":\"SUCCESS\",\"profile\":{\"id\":\"p2\",\"fullName\":\"Ola\",\"marketingAnalysisConsent\":\"UNDECIDED\",\"memberships\":[]}}";

        UserProfile profile = UserProfileMarshaller.INSTANCE.fromTransport(gson.fromJson(json, TProfileResponse.class));

        assertEquals(UserProfile.Consent.UNDECIDED, profile.getMarketingAnalysisConsent());
        assertFalse(profile.hasActiveMobilePayFeature());
        assertNull(profile.getMembershipByNumber("1001"));
    }

    @Test
    public void memberStatusResponseBecomesMemberStatus() {
        String json = "{\"resultCode\":\"SUCCESS\",\"status\":{\"registrationStatus\":\"MEMBER_UNREGISTERED\","
                + "\"email\":\"kari@example.org\",\"phone\":\"99999999\"}}";

        TMemberStatusResponse response = gson.fromJson(json, TMemberStatusResponse.class);
        MemberStatus status = MemberStatusMarshaller.Companion.toDomain(response.status);

        assertEquals(RegistrationStatus.MEMBER_UNREGISTERED, status.getRegistrationStatus());
        assertEquals("kari@example.org", status.getEmail());
    }
}
