/*
 * Loads the user profile over HTTP: the constructor builds a request executor from the stored auth
 * state and the context, and fetch sends a GET to the profile path, reads the reply as a
 * TProfileResponse and turns it into a domain UserProfile through the marshaller.
 */
package no.meldenia.members.login.profile;

import android.content.Context;

import com.tortevio.aquarius_http.RequestExecutor;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;

import no.meldenia.members.communication.RequestExecutorFactory;
import no.meldenia.members.communication.RequestUtils;
import no.meldenia.members.domain.UserProfile;
import no.meldenia.members.domain.UserProfileMarshaller;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.transport.TProfileResponse;

public class UserProfileFetcher {

    private RequestExecutor requestExecutor;
    private String token;

    public UserProfileFetcher(AuthPersistor authPersistor, Context context) {
        // Read once at construction, so a later token change is not picked up by this instance.
        this.token = authPersistor.getToken();
        requestExecutor = RequestExecutorFactory.createExecutor(authPersistor, context);
    }

    /**
     * Returns only after the executor's execute call has finished, and network or response
     * failures surface as RequestExecutorException.
     */
    public UserProfile fetch() throws RequestExecutorException {
        Request request = RequestUtils.createGetRequest("user/profile");

        TProfileResponse profileResponse = (TProfileResponse) requestExecutor.execute(request,TProfileResponse.class);
        return UserProfileMarshaller.INSTANCE.fromTransport(profileResponse);
    }

}
