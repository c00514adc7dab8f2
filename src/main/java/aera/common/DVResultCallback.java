/*
 * Continues registration once device verification has produced a result. It first stores the
 * attestation data and device id. It then stops with an error through callback if verification is
 * neither pending nor enabled, or if no pendingTlv exists yet. Otherwise it adds optional entries
 * to pendingTlv and hands off to the controller with a ProtectedMessageCallback, which points back
 * here so later steps can reach these fields.
 */
package aera.common;

import aera.auth.SdkError;
import aera.auth.AuthenticationMode;
import aera.auth.ErrorCode;
import aera.auth.StringIds;
import core.AttestationException;
import core.AuthSettings;
import core.AuthUtils;

/**
 *
 * ResultCallback after Device Verification compute has been run.
 *
 */
public class DVResultCallback implements Callback {

    public final IdentityController controller;
    /**
     * Receives every failure along the registration chain, including failures raised later by
     * callbacks that reach it through dvCallback.callback.
     */
    public final Callback callback;
    public final AuthWebView authWebView;
    public final AuthenticationMode authMode;
    public final AuthSettings settings;
    public final String sessionId;
    /**
     * Receives the final success result, which DeliverResultTask reaches through the callback
     * chain.
     */
    public final ResultCallback2 resultCallback;

    public DVResultCallback(final IdentityController controller,
                            final Callback callback,
                            final AuthWebView authWebView,
                            final AuthenticationMode authMode,
                            final AuthSettings settings,
                            final String sessionId,
                            final ResultCallback2 resultCallback) {
        this.controller = controller;
        this.callback = callback;
        this.authWebView = authWebView;
        this.authMode = authMode;

        this.settings = settings;
        this.sessionId = sessionId;

        this.resultCallback = resultCallback;
    }

    public void onVerificationResult(final VerificationResult data) {

        // attestation data
        controller.dataStore.putString("AA", data.getData());

        // The data and device id are stored before either check, so they persist even when a check
        // below fails.
        controller.dataStore.setDeviceId(AuthUtils.toSdkId(data.getSdkValue()));

        // check 1: device verification
        if (!IdentityController.authPending.get() && !IdentityController.verifyEnabled.get()) {
            // Reached only when both static flags are false; if either flag is set, registration
            // goes on.
            controller.logger.debug("DV failure is not good for business");
            callback.apply(new AttestationException(
                    new SdkError(
                            ErrorCode.INITIALIZATION_ERROR, controller.activity.getString(StringIds.GENERIC_ERROR_MESSAGE),
                            controller.activity.getString(StringIds.GENERIC_ERROR_DETAIL), "c1_fail")));
            return;
        }

        // check 2: keys gen result
        if (controller.pendingTlv == null) {
            // A null pendingTlv means the early key generation result is not ready, so this
            // reports KEYGEN_ERROR at once instead of waiting.
            controller.logger.debug("Failure, early gen not done in time");
            callback.apply(new AttestationException(
                    new SdkError(
                            ErrorCode.KEYGEN_ERROR, controller.activity.getString(StringIds.GENERIC_ERROR_MESSAGE),
                            controller.activity.getString(StringIds.GENERIC_ERROR_DETAIL), "Early_gen_notfin")));
            return;
        }

        // Each option that is set adds one tagged integer entry to pendingTlv before it is passed
        // on; entries are only ever added here.
        if (controller.skipBiometric) {
            controller.pendingTlv.putInt(-19, 1);
        }
        if (controller.skipAppPin) {
            controller.pendingTlv.putInt(-20, 1);
        }
        if (controller.variant != null) {
            controller.pendingTlv.putInt(45, controller.variant);
        }

        controller.continueRegistration(authWebView, authMode, settings, sessionId,
                data, controller.pendingTlv,
                new ProtectedMessageCallback(this), callback);
    }

    @Override
    public void apply(final Object o) {
        onVerificationResult((VerificationResult) o);
    }
}
