/*
 * Registers and unregisters the device's push token with the backend. Each call builds a transport
 * object and marshals it to JSON with JsonMarshaller. It wraps that in a POST request to the
 * relative path push/register or push/unregister and runs it on one RequestExecutor. Transport
 * failures reach the caller as RequestExecutorException, and the parsed reply comes back as a
 * TBaseResponse.
 */
package no.meldenia.members.push;

import android.content.Context;

import com.tortevio.aquarius_http.RequestExecutor;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;

import no.meldenia.members.communication.JsonMarshaller;
import no.meldenia.members.communication.RequestExecutorFactory;
import no.meldenia.members.communication.RequestUtils;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.transport.TPushRegisterRequest;
import no.meldenia.members.transport.TPushUnregisterRequest;
import no.giantleap.columbia.transport.TBaseResponse;

class PushTokenService {

  private final RequestExecutor requestExecutor;

  PushTokenService(AuthPersistor authPersistor, Context context) {
    // Built once from the auth persistor and context; both calls go through this instance.
    this.requestExecutor = RequestExecutorFactory.createExecutor(authPersistor, context);
  }

  TBaseResponse registerPushToken(String pushToken, String profileId, String appId) throws RequestExecutorException {
    final Request request = getRegisterPushTokenRequest(pushToken, profileId, appId);
    // The executor is asked for TBaseResponse.class, so the cast matches the type it was told to
    // parse.
    return (TBaseResponse) requestExecutor.execute(request, TBaseResponse.class);
  }

  /**
   * Unregistering identifies the device by profile and app id only; no token is sent.
   */
  TBaseResponse unregisterPushToken(String profileId, String appId) throws RequestExecutorException {
    final Request request = getUnregisterPushTokenRequest(profileId, appId);
    return (TBaseResponse) requestExecutor.execute(request, TBaseResponse.class);
  }

  private Request getRegisterPushTokenRequest(String pushToken, String profileId, String appId) {
    String urlPath = "push/register";
    String requestBody = getRegisterTokenBody(pushToken, profileId, appId);
    return RequestUtils.createPostRequest(urlPath, requestBody);
  }

  private Request getUnregisterPushTokenRequest(String profileId, String appId) {
    String urlPath = "push/unregister";
    String requestBody = getUnregisterTokenBody(profileId, appId);
    return RequestUtils.createPostRequest(urlPath, requestBody);
  }

  private String getRegisterTokenBody(String pushToken, String profileId, String appId) {
    TPushRegisterRequest body = createRegisterTokenRequest(pushToken, profileId, appId);
    return JsonMarshaller.toJSON(body);
  }

  private String getUnregisterTokenBody(String profileId, String appId) {
    TPushUnregisterRequest body = createUnregisterTokenRequest(profileId, appId);
    return JsonMarshaller.toJSON(body);
  }

  private TPushRegisterRequest createRegisterTokenRequest(String pushToken, String profileId, String appId) {
    TPushRegisterRequest registerPush = new TPushRegisterRequest();
    registerPush.appId = appId;
    registerPush.profileId = profileId;
    registerPush.pushToken = pushToken;
    return registerPush;
  }

  private TPushUnregisterRequest createUnregisterTokenRequest(String profileId, String appId) {
    TPushUnregisterRequest unregisterPush = new TPushUnregisterRequest();
    unregisterPush.appId = appId;
    unregisterPush.profileId = profileId;
    return unregisterPush;
  }

}
