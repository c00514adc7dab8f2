/*
 * Sends a registration to the server as a JSON POST to /user/profile. The form's values are copied
 * into a TCreateProfileRequest and marshalled to JSON. The request then runs through a
 * CoopBaseRequestExecutor set up with the default connection config and an AuthPersistor. send
 * blocks until the call completes, which is why RegisterTask calls it on a background thread;
 * failures reach the caller as RequestExecutorException.
 */
package no.meldenia.members.login.register;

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
import no.giantleap.columbia.transport.TBaseResponse;
import no.meldenia.members.transport.TCreateProfileRequest;

class RegistrationFormSender {
    private RequestExecutor requestExecutor;

    RegistrationFormSender(Context context) {
        // Each sender builds its own connection config and executor, and RegisterTask creates a
        // new sender for every attempt.
        HttpConnectionConfig httpConnectionConfig = CoopConnectionConfig.createDefault(new AuthPersistor(context));
        requestExecutor = new CoopBaseRequestExecutor(httpConnectionConfig, context);
    }

    void send(RegistrationForm registrationForm) throws RequestExecutorException {
        Request request = RequestUtils.createPostRequest("/user/profile", buildPostData(registrationForm));
        // The response is parsed as TBaseResponse and then discarded; the caller treats the
        // absence of an exception as success.
        requestExecutor.execute(request, TBaseResponse.class);
    }

    private String buildPostData(RegistrationForm registrationForm) {
        TCreateProfileRequest tRequest = new TCreateProfileRequest();
        // The birth date is sent as a yyyy-MM-dd string, and its time of day is dropped.
        tRequest.dateOfBirth = formatBirthDate(registrationForm.getBirthDate());
        tRequest.membershipNumber = registrationForm.getMemberNumber();
        tRequest.email = registrationForm.getEmailAddress();
        tRequest.phonenumber = registrationForm.getMobileNumber();
        tRequest.password = registrationForm.getPassword();
        return JsonMarshaller.toJSON(tRequest);
    }

    @SuppressLint("SimpleDateFormat")
    private String formatBirthDate(Date birthDate) {
        // A new formatter is made on every call, so no instance is shared between threads. It uses
        // the default time zone, the same one the picker's Calendar used, so the picked day is
        // kept.
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleFormat.format(birthDate);
    }
}
