/*
 * Checks the registration sender end to end against the member server. A member number and birth
 * date first report unregistered, and sending the form changes that to registered. A second send
 * of the same form fails with a ServiceErrorException. The e-mail and password from the form then
 * fetch a token and a profile.
 */
package no.meldenia.members.login.register.member_registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.tortevio.aquarius_http.exception.ServiceErrorException;

import java.text.SimpleDateFormat;
import java.util.Date;

import no.meldenia.members.domain.RegistrationStatus;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.login.auth.TokenFetcher;
import no.meldenia.members.login.profile.UserProfileFetcher;
import no.meldenia.members.login.register.member_status.communication.MemberStatusFetcher;
import no.meldenia.members.login.register.member_status.communication.MemberStatusForm;
import no.meldenia.members.server.MemberServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Registration of a membership found by member number and date of birth, then the first login.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipRegistrationFormSenderTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        MemberServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        MemberServer.stop();
    }

    @Test
    public void registeredMembershipCanLogIn() throws Exception {
        // This is the same date the lookup UI test picks as (1990, 2, 5), since the picker's month
        // counts from 0.
        Date birthDate = new SimpleDateFormat("yyyy-MM-dd").parse("1990-03-05");
        MemberStatusForm query = new MemberStatusForm.Builder().memberNumber("7080004567894").birthDate(birthDate).build();
        MemberStatusFetcher statusFetcher = new MemberStatusFetcher(context);
        assertEquals(RegistrationStatus.MEMBER_UNREGISTERED, statusFetcher.fetch(query).getRegistrationStatus());

        MembershipRegistrationForm form = new MembershipRegistrationForm.Builder().birthDate(birthDate)
                .memberNumber("7080004567894").email("anne@example.no").phone("93456789").password("Nytt1passord").build();
        new MembershipRegistrationFormSender(context).send(form);

        assertEquals(RegistrationStatus.MEMBER_REGISTERED, statusFetcher.fetch(query).getRegistrationStatus());
        // Registering a membership that is already registered must be refused.
        assertThrows(ServiceErrorException.class, () -> new MembershipRegistrationFormSender(context).send(form));
        AuthPersistor authPersistor = new AuthPersistor(context);
        new TokenFetcher(authPersistor).fetch("anne@example.no", "Nytt1passord");
        // Both fetchers share authPersistor, so the profile is fetched with the token that was
        // just stored for the new login.
        assertEquals("Anne Lie", new UserProfileFetcher(authPersistor, context).fetch().getFullName());
    }
}
