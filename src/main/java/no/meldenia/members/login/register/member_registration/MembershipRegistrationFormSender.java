/*
 * Submits a membership registration form. The form's fields are copied into a
 * TCreateProfileRequest, serialised to JSON and posted to the user profile path through a request
 * executor built from the default connection config. The response is read as TBaseResponse and not
 * used further, so success simply means no RequestExecutorException was thrown.
 */
package no.meldenia.members.login.register.member_registration;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tortevio.aquarius_http.RequestExecutor;
import com.tortevio.aquarius_http.config.HttpConnectionConfig;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;

import java.text.SimpleDateFormat;
import java.util.Date;

import no.meldenia.members.communication.CoopBaseRequestExecutor;
import no.meldenia.members.communication.CoopConnectionConfig;
import no.meldenia.members.communication.JsonMarshaller;
import no.meldenia.members.communication.RequestUtils;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.transport.TCreateProfileRequest;
import no.giantleap.columbia.transport.TBaseResponse;

class MembershipRegistrationFormSender
{
    private RequestExecutor requestExecutor;

    /**
     * Builds its own executor from the default config and a new AuthPersistor for this context,
     * rather than going through RequestExecutorFactory.
     */
    MembershipRegistrationFormSender(Context context)
    {
        HttpConnectionConfig config = CoopConnectionConfig.createDefault(new AuthPersistor(context));
        requestExecutor = new CoopBaseRequestExecutor( config, context );
    }

    void send(MembershipRegistrationForm form) throws RequestExecutorException
    {
        Request request = RequestUtils.createPostRequest( "/user/profile", buildPostData( form ));
        requestExecutor.execute(request, TBaseResponse.class);
    }

    private String buildPostData(MembershipRegistrationForm form)
    {
        TCreateProfileRequest createProfileRequest = new TCreateProfileRequest();
        createProfileRequest.dateOfBirth = formatBirthDate( form.getBirthDate() );
        createProfileRequest.membershipNumber = form.getMemberNumber();
        createProfileRequest.email = form.getEmailAddress();
        createProfileRequest.phonenumber = form.getMobileNumber();
        createProfileRequest.password = form.getPassword();

        return JsonMarshaller.toJSON( createProfileRequest );
    }

    @SuppressLint("SimpleDateFormat")
    private String formatBirthDate(Date birthDate)
    {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads. It formats in the default time zone and locale, so the day written is the birth
        // date's day in that zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format( birthDate );
    }
}
