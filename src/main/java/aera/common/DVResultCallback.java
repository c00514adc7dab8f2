package aera.common;

import aera.auth.AeraError;
import aera.auth.AuthenticationMode;
import aera.auth.ErrorCode;
import aera.auth.StringIds;
import aera.attestation.AttestationException;
import aera.attestation.AuthSettings;
import aera.attestation.AuthUtils;

/**
 *
 * ResultCallback after Device Verification compute has been run.
 *
 */
public class DVResultCallback implements Callback {

    public final IdentityController controller;
    public final Callback callback;
    public final AuthWebView authWebView;
    public final AuthenticationMode authMode;
    public final AuthSettings settings;
    public final String sessionId;
    public final AuthResultCallback resultCallback;

    public DVResultCallback(final IdentityController controller,
                            final Callback callback,
                            final AuthWebView authWebView,
                            final AuthenticationMode authMode,
                            final AuthSettings settings,
                            final String sessionId,
                            final AuthResultCallback resultCallback) {
        this.controller = controller;
        this.callback = callback;
        this.authWebView = authWebView;
        this.authMode = authMode;

        this.settings = settings;
        this.sessionId = sessionId;

        this.resultCallback = resultCallback;
    }

    /**
     * Stores the attestation data and sdk id first, so both are kept even when a later check
     * fails.
     */
    public void onVerificationResult(final VerificationResult data) {

        // attestation data
        IdentityController.dataStoreOf(controller).n("AA", data.getData());

        IdentityController.setSdkId(controller, AuthUtils.toSdkId(data.getSdkValue()));

        // check 1: device verification
        if (!IdentityController.authPendingFlag().get() && !IdentityController.verifyFlag().get()) {
            IdentityController.logOf(controller).a("DV failure is not good for business");
            callback.apply(new AttestationException(
                    new AeraError(
                            ErrorCode.INITIALIZATION_ERROR, IdentityController.resourcesOf(controller).getString(StringIds.GENERIC_ERROR_MESSAGE),
                            IdentityController.resourcesOf(controller).getString(StringIds.GENERIC_ERROR_DETAIL), "c1_fail")));
            return;
        }

        // check 2: keys gen result
        if (IdentityController.pendingTlvOf(controller) == null) {
            IdentityController.logOf(controller).a("Failure, early gen not done in time");
            callback.apply(new AttestationException(
                    new AeraError(
                            ErrorCode.KEYGEN_ERROR, IdentityController.resourcesOf(controller).getString(StringIds.GENERIC_ERROR_MESSAGE),
                            IdentityController.resourcesOf(controller).getString(StringIds.GENERIC_ERROR_DETAIL), "Early_gen_notfin")));
            return;
        }

        // The biometric-only and device-credential-only options add their own entries, so both can
        // be present.
        if (IdentityController.biometricOnlyOf(controller)) {
            IdentityController.pendingTlvOf(controller).b(-19, 1);
        }
        if (IdentityController.deviceCredentialOnlyOf(controller)) {
            IdentityController.pendingTlvOf(controller).b(-20, 1);
        }
        // The variant entry is added only when a variant is set.
        if (IdentityController.variantOf(controller) != null) {
            IdentityController.pendingTlvOf(controller).b(45, IdentityController.variantOf(controller));
        }

        // The TLV is signed with the added entries, so they must be added before this call.
        IdentityController.signAndSend(controller, authWebView, authMode, settings, sessionId,
                data, IdentityController.pendingTlvOf(controller),
                new ProtectedMessageCallback(this), callback);
    }

    @Override
    public void apply(final Object o) {
        onVerificationResult((VerificationResult) o);
    }
}
