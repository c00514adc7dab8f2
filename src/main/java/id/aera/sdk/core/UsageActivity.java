/*
 * Takes a signing request passed in by intent and returns the outcome as an activity result.
 * onCreate first turns a passed-in error or ready signature straight into a result. Otherwise it
 * reads a SessionState and either opens the system device credential screen or starts a signing
 * prompt through IdentityController. After a credential screen, onActivityResult signs with a
 * keystore key; after a prompt, the callback's onData receives the signature. Both paths pack
 * nonce, signature, type code, device info, timestamp and status into a CryptoSession, wrap it
 * with KeyStoreHelper.wrapSecret and return it under BundleKeys.usageBundleName, using fields that
 * onCreate must have filled first.
 */
package id.aera.sdk.core;

import aera.auth.DrawableIds;
import aera.auth.ErrorCode;
import aera.auth.KeyPurpose;
import aera.auth.ProtocolType;
import aera.auth.SdkError;
import aera.auth.StringIds;

import core.AttestationException;
import core.AuthSettings;
import core.CryptoSession;

import aera.common.AttestedKeyGenerator;
import aera.common.BundleKeys;
import aera.common.DeviceInfoBuilder;
import aera.common.ErrorReporter;
import aera.common.ErrorView;
import aera.common.FingerprintSigner2;
import aera.common.IdentityController;
import aera.common.IntegrityResult;
import aera.common.KeyStoreHelper;
import aera.common.KeystoreKeyManager;
import aera.common.Payload;
import aera.common.PrefsStore;
import aera.common.ResultCallback;
import aera.common.SessionState;
import aera.common.StateStore;
import aera.common.StatusResolver;
import aera.common.VerifyBackend;

import app.logging.ApiLevels;
import app.logging.StringUtils;
import app.logging.ExpiryPolicy;
import app.logging.Logger;
import app.logging.LoggerFactory;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.UserNotAuthenticatedException;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.security.Signature;
import java.security.UnrecoverableKeyException;

/**
 * Signs a pending request after biometric or device credential confirmation
 * and returns the signed result to the caller.
 */
public class UsageActivity extends Activity {
    /**
     * Request data and fields below are copied from the SessionState in onCreate and read later by
     * onActivityResult and the prompt callback, so both signing paths build the same payload.
     */
    public byte[] signingData;
    public byte[] clientNonce;
    public String appId;
    /**
     * Created in onCreate just before the request is read, so computeDeviceId and the status and
     * timestamp lookups need onCreate to have reached that point.
     */
    public StateStore dataStore;
    public ProtocolType signingType;
    public final Logger logger = LoggerFactory.getLogger(getClass());
    public ErrorView signingPrompt = null;
    /**
     * Guards against acting twice on one cancellation; set by the cancel button and by the
     * callback's onSuccess, and checked before error code 5 is handled.
     */
    public boolean cancelled = false;
    public AuthSettings authPolicy = null;

    /**
     * Falls back to the fixed string when no token is stored; otherwise parses the token and uses
     * its session id, for error reports only.
     */
    public final String computeDeviceId() {
        String token = dataStore.getToken();
        if (token == null) {
            return "0dc42f71-4c25-4ebf-b3b9-8537d59bf089";
        }
        return ExpiryPolicy.parse(token).getSessionId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.debug("onActivityResult:[requestCode: " + requestCode + "][resultCode: " + resultCode + "]");

        // Checked before the request code, so a cancelled credential screen always yields
        // RESULT_CANCELED whatever code it was started with.
        if (resultCode == RESULT_CANCELED) {
            logger.debug("Cancelled");
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }

        Intent resultIntent = new Intent();

        // 12010 comes from the credential challenge in onCreate and 12011 from the fallback after
        // the prompt or cancel button; both end in the same keystore signing.
        if (requestCode == 12010 || requestCode == 12011) {
            try {
                // Signs with the keystore key under KeystoreKeyManager.l3KeyAlias using ECDSA over
                // SHA-256, after the user has passed the device credential screen.
                Signature signature = new AttestedKeyGenerator().getSigningSignature(KeystoreKeyManager.l3KeyAlias, "SHA256withECDSA");
                signature.update(signingData);
                byte[] signatureBlock = signature.sign();
                logger.debug("DID L3 SCA SIGNING: " + signatureBlock.length + " bytes");

                CryptoSession deviceInfo = DeviceInfoBuilder.buildRequestInfo(this, appId, authPolicy);
                // Tags 1 to 5 and 7 match the payload built in onData; tag 33 with value 1 is
                // added only on this credential path.
                CryptoSession builder = new CryptoSession();
                builder.putBytes(1, clientNonce);
                builder.putBytes(2, signatureBlock);
                builder.putInt(3, signingType.getCode());
                builder.putBytes(4, deviceInfo.build());
                builder.putLong(5, this.dataStore.getTimestamp());
                builder.putByte(33, (byte) 0x01);

                int statusData = StatusResolver.resolveStatus(this.dataStore);
                builder.putInt(7, statusData);
                byte[] payload = builder.build();
                // Wraps the built payload for appId; the wrapped string is the only success value
                // returned to the caller.
                String signedAndEncrypted = KeyStoreHelper.wrapSecret(appId, payload);

                resultIntent.putExtra(BundleKeys.usageBundleName, IntegrityResult.success(signedAndEncrypted));
                setResult(RESULT_OK, resultIntent);
            } catch (UnrecoverableKeyException unrecoverableKeyException) {
                logger.error("Failed to L3 sign", unrecoverableKeyException);
                // Only SCA requests trigger deleteSdk here; other types just get the
                // key-invalidated error.
                if (ProtocolType.SCA.equals(signingType)) {
                     new IdentityController(this).deleteSdk(5, unrecoverableKeyException);
                }
                resultIntent.putExtra(BundleKeys.usageBundleName, IntegrityResult.failure(
                        new SdkError(ErrorCode.SIGNING_ERROR_KEY_PERM_INVALIDATED,
                                getString(StringIds.errorKeyInvalidated), getString(StringIds.errorKeyInvalidatedDetail),
                                "Failed to L3 sign: " + unrecoverableKeyException.getMessage())));
                // 12023 is the result code this activity uses for every result that carries an
                // IntegrityResult failure.
                setResult(12023, resultIntent);
            } catch (UserNotAuthenticatedException userNotAuthenticatedException) {
                logger.error("Failed to L3 sign", userNotAuthenticatedException);
                ErrorReporter.sendErrorReportWithCode(this, computeDeviceId(), appId, "signAfterDeviceCredentialIntent:failed:UADoinFlip", userNotAuthenticatedException);
                // Marking the store ready makes later SCA requests skip the credential challenge
                // in onCreate, because requireCredential is false once isReady is true.
                dataStore.setReady(true);
                dataStore.setSamsungFingerprintDisabled(true);
                resultIntent.putExtra(BundleKeys.usageBundleName, IntegrityResult.failure(
                        new SdkError(ErrorCode.SIGNING_ERROR, getString(StringIds.errorSigning),
                                getString(StringIds.errorSigningDetail), "Failed to L3 sign: " + userNotAuthenticatedException.getMessage())));
                setResult(12023, resultIntent);
            } catch (AttestationException attestationException) {
                logger.error("Failed to L3 sign", attestationException);
                // The exception already carries an SdkError, so it is passed through unchanged.
                resultIntent.putExtra(BundleKeys.usageBundleName, IntegrityResult.failure(attestationException.getError()));
                setResult(12023, resultIntent);
            } catch (Exception exception) {
                logger.error("Failed to L3 sign", exception);
                resultIntent.putExtra(BundleKeys.usageBundleName, IntegrityResult.failure(
                        new SdkError(ErrorCode.SIGNING_ERROR, getString(StringIds.errorSigning),
                                getString(StringIds.errorSigningDetail), "Failed to L3 sign: " + exception.getMessage())));
                setResult(12023, resultIntent);
            }
        } else {
            // Any other request code with a non-cancel result gets a generic unknown-operation
            // failure.
            Intent error = new Intent();
            error.putExtra(BundleKeys.usageBundleName, IntegrityResult.failure(
                    new SdkError(ErrorCode.SIGNING_ERROR, "Unknown operation")));
            setResult(12023, error);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        logger.debug("onBackPressed");
        // Set before super.onBackPressed, which finishes the activity by default, so the caller
        // receives RESULT_CANCELED.
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        // Only on API level 26 the orientation is left unspecified; every other level is locked to
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();

        Intent result;
        if (intent == null) {
            logger.debug("No intent from main, finishing");
            finish();
            return;
        }

        // An error passed in by the caller is returned at once as a failure with 12023, before any
        // request is read.
        SdkError error = intent.getParcelableExtra("aeraError");
        if (error != null) {
            result = new Intent();
            result.putExtra(BundleKeys.usageBundleName, IntegrityResult.failure(error));
            setResult(12023, result);
            finish();
            return;
        }

        String baseSignature = intent.getStringExtra("baseSignature");
        // A signature handed in is returned as a success without signing, the only success path
        // that does not open a prompt.
        if (StringUtils.isNotEmpty(baseSignature)) {
            result = new Intent();
            result.putExtra(BundleKeys.usageBundleName, IntegrityResult.success(baseSignature));
            setResult(RESULT_OK, result);
            finish();
            return;
        }

        final IdentityController identityController = new IdentityController(this);
        final VerifyBackend signingEngine = new FingerprintSigner2(this);
        dataStore = new PrefsStore(this);
        // The request travels as a serializable extra named signReq; without it the activity
        // reports and returns a signing error.
        final SessionState request = (SessionState) intent.getSerializableExtra("signReq");

        if (request == null) {
            // appId is still unset here, since it is assigned from the request only further down.
            ErrorReporter.sendErrorReportWithCode(this, computeDeviceId(), appId, "Empty signingRequest", null);
            result = new Intent();
            SdkError unexpected = new SdkError(ErrorCode.SIGNING_ERROR,
                    getString(StringIds.errorSigning), null, "Empty signingRequest");
            result.putExtra(BundleKeys.usageBundleName, IntegrityResult.failure(unexpected));
            setResult(12023, result);
            finish();
            return;
        }

        // These assignments must happen before any prompt or credential screen starts, because
        // onActivityResult and onData read the fields.
        authPolicy = AuthSettings.fromTimestamp(request.getCompatReport());
        signingType = request.getKeyType();
        appId = request.getSessionId();
        signingData = request.getRequestData();
        clientNonce = request.getSignature();
        KeyPurpose keyPurpose = request.getKeyLevel();

        final String promptText = getString(KeyPurpose.AUTH.equals(keyPurpose) ?
                StringIds.promptAuth : StringIds.promptSign);

        if (ProtocolType.SCA.equals(signingType)) {
            Boolean biometricFlag = request.getHardwareBacked();
            // A non-null hardware-backed flag decides directly; when null, the API-level check
            // decides. Example: flag null on a low API with the store not ready gives
            // requireCredential true and opens the credential screen with 12010; flag false always
            // goes to the prompt.
            boolean defaultToCredential = biometricFlag != null ? false : ApiLevels.isLowApi();
            boolean methodOverride = biometricFlag != null ? biometricFlag : defaultToCredential;
            boolean requireCredential = !dataStore.isReady() ? methodOverride : false;
            if (requireCredential) {
                KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
                Intent challengeIntent = keyguardManager.createConfirmDeviceCredentialIntent(
                        promptText, request.getChallenge());
                // Returns without starting the prompt; the result arrives in onActivityResult,
                // which performs the signing.
                startActivityForResult(challengeIntent, 12010);
                return;
            }
        }

        // The callback below decides the result for every prompt outcome; the returned view may be
        // null and is shown only when present.
        signingPrompt = identityController.startKeySigning(signingEngine, request, signingData, promptText, new ResultCallback() {

            @Override
            public void onSuccess() {
                // Despite the name, this path reports a cancellation: the first call sets
                // cancelled and returns RESULT_CANCELED, and later calls do nothing.
                if (cancelled) {
                    logger.debug("onSigningCancelled isAlreadyCancelled");
                    return;
                }
                cancelled = true;
                Intent result = new Intent();
                logger.debug("onSigningCancelled");
                setResult(RESULT_CANCELED, result);
                finish();
            }

            @Override
            public void onData(Payload signBlob) {
                Intent result = new Intent();
                // Built the same way as in onActivityResult, except that tag 33 is not added.
                CryptoSession deviceInfo = DeviceInfoBuilder.buildRequestInfo(UsageActivity.this, appId, authPolicy);

                CryptoSession builder = new CryptoSession();
                builder.putBytes(1, clientNonce);
                builder.putBytes(2, signBlob.getData());
                builder.putInt(3, signingType.getCode());
                builder.putBytes(4, deviceInfo.build());
                builder.putLong(5, UsageActivity.this.dataStore.getTimestamp());

                int statusData = StatusResolver.resolveStatus(UsageActivity.this.dataStore);
                builder.putInt(7, statusData);
                byte[] payload = builder.build();
                // If wrapping fails, a signing error is sent with 12023 instead of a success.
                String signedAndEncrypted = null;
                try {
                    signedAndEncrypted = KeyStoreHelper.wrapSecret(appId, payload);
                } catch (Exception exception) {
                    logger.error("Failed to create signedAndEncrypted", exception);
                    result.putExtra(BundleKeys.usageBundleName, IntegrityResult.failure(
                            new SdkError(ErrorCode.SIGNING_ERROR, getString(StringIds.errorSigning),
                                    getString(StringIds.errorSigningDetail), "Failed to create signedAndEncrypted: " + exception.getMessage())));
                    setResult(12023, result);
                    finish();
                    return;
                }
                result.putExtra(BundleKeys.usageBundleName, IntegrityResult.success(signedAndEncrypted));
                setResult(RESULT_OK, result);
                finish();
            }

            @Override
            public void onFinish() {
                Intent result = new Intent();

                // Fallback order: a biometric-required request moves to the device credential
                // screen with 12011, a completed request returns 12025 with no extras, and
                // anything else counts as a cancellation.
                if (request.isBiometricRequired()) {
                    logger.debug("onSigningFallback with fallback to sls");
                    KeyguardManager keyguardManager = (KeyguardManager) UsageActivity.this.getSystemService(KEYGUARD_SERVICE);
                    Intent slsIntent = keyguardManager.createConfirmDeviceCredentialIntent(
                            promptText, request.getChallenge());
                    startActivityForResult(slsIntent, 12011);
                } else if (request.isCompleted()) {
                    logger.debug("onSigningFallback with fallback to AppPIN");
                    result = new Intent();
                    setResult(12025, result);
                    finish();
                } else {
                    logger.debug("onSigningCancelled");
                    setResult(RESULT_CANCELED, result);
                    finish();
                }
            }

            @Override
            public void onFailure(AttestationException attestationException) {
                logger.debug("onSigningFailed: " + attestationException.toString());
                // A completed request falls back with 12025 and sends no error report; only the
                // other branch reports and returns the exception's error.
                if (request.isCompleted()) {
                    logger.debug("onSigningFailed with fallback to AppPIN");
                    Intent result = new Intent();
                    setResult(12025, result);
                    finish();
                } else {
                    ErrorReporter.sendErrorReportWithCode(UsageActivity.this, computeDeviceId(), appId, "UsageActivity:onSigningFailed", attestationException);
                    Intent result = new Intent();
                    //Populate little error info into intent.
                    result.putExtra(BundleKeys.usageBundleName, IntegrityResult.failure(attestationException.getError()));
                    setResult(12023, result);
                    finish();
                }
            }

            @Override
            public void onError(int errorCode, String errorString) {
                logger.debug("onAuthenticationError: " + errorCode + " " + errorString);
                // Error code 5 never sets a result here, whether or not cancelled is set; only the
                // log line runs. Every other code returns a failure with 12023.
                if (errorCode == 5) {
                    if(cancelled) {
                        logger.debug("isAlreadyCancelled:true");
                        return;
                    }
                } else{
                    Intent result = new Intent();
                    result.putExtra(BundleKeys.usageBundleName, IntegrityResult
                            .failure(new SdkError(ErrorCode.SIGNING_ERROR, errorString, null, "BPUErr:" + errorCode)));
                    setResult(12023, result);
                    finish();
                }
            }
        });

        // Adding the prompt to the root view makes its views, such as the cancel button, available
        // to findViewById below.
        if (signingPrompt != null) {
            signingPrompt.show(root);
        }

        Button cancelButton = findViewById(DrawableIds.cancelButton);

        // When no cancel button is found, no cancel handler is installed and the prompt's own
        // callbacks decide the result.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Stops the signing engine and sets cancelled before dismissing, so a later
                    // cancellation callback is ignored. The same fallback order as onFinish
                    // follows.
                    signingEngine.cancel();
                    cancelled = true;
                    signingPrompt.dismiss();
                    if (request.isBiometricRequired()) {
                        logger.debug("Cancel, allow fallback, invoke ConfirmDeviceCredentialIntent");
                        KeyguardManager keyguardManager = (KeyguardManager) UsageActivity.this.getSystemService(KEYGUARD_SERVICE);
                        Intent slsIntent = keyguardManager.createConfirmDeviceCredentialIntent(
                                promptText, request.getChallenge());
                        startActivityForResult(slsIntent, 12011);
                    } else if (request.isCompleted()) {
                        logger.debug("Cancel, allow fallback to AppPIN");
                        Intent result = new Intent();
                        setResult(12025, result);
                        finish();
                    } else {
                        logger.debug("Cancel, do not allow fallback");
                        Intent result = new Intent();
                        setResult(RESULT_CANCELED, result);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the prompt only if one was created, since onCreate can finish before starting
        // any prompt.
        if (signingPrompt != null) {
            signingPrompt.dismiss();
        }
    }
}
