/*
 * Runs one initialization or authentication step on its own screen and hands the outcome back to
 * the starting activity through setResult. onCreate reads the request from the launching intent.
 * Depending on its flags, it shows an auth-only session, an auth-then-sign session or the full
 * IdentityController initialization flow, each inside an empty FrameLayout. Results from device
 * credential confirmation and other child activities come back through onActivityResult. That
 * method signs, encrypts and sends the registration payload with the same controller. Every
 * AuthResult failure is returned with result code 12023.
 */
package id.aera.sdk.core;

import aera.auth.AuthenticationMode;
import aera.auth.DrawableIds;
import aera.auth.ErrorCode;
import aera.auth.SdkError;
import aera.auth.StringIds;

import aera.common.AuthConfig;
import aera.common.AuthResult;
import aera.common.AuthWebView;
import aera.common.BundleKeys;
import aera.common.Callback;
import aera.common.CryptoHelper;
import aera.common.DebugLog;
import aera.common.ErrorReporter;
import aera.common.IdentityController;
import aera.common.IntegrityResult;
import aera.common.ResultCallback2;
import aera.common.SessionState;

import core.AttestationException;
import core.AuthSettings;
import core.AuthUtils;
import core.CryptoSession;

import net.SecureRequest;

import app.logging.Logger;
import app.logging.LoggerFactory;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class InitializationActivity extends Activity {
    public final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Built in onCreate; onActivityResult relies on it for signing and sending.
     */
    public IdentityController controller;
    /**
     * Holds whichever session onCreate showed; it is passed to sendInitPayload and dismissed on
     * cancel without fallback and in onDestroy.
     */
    public AuthWebView session;
    /**
     * Kept so the error callbacks in onActivityResult can report the request's session id and
     * authentication mode.
     */
    public AuthConfig initRequest;

    /**
     * Asks the system to confirm the device credential, with title and message from string
     * resources. The answer arrives in onActivityResult with request code 12011, which takes the
     * signAfterDeviceCredential branch.
     */
    public final void launchDeviceCredentialIntent() {

        String title = getString(StringIds.STRING_UPPER_V);
        String message = getString(StringIds.STRING_UPPER_T);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(title, message);
        startActivityForResult(intent, 12011);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        logger.debug("onActivityResult:[requestCode: " + requestCode + "][resultCode: " + resultCode + "]");

        // A cancel from any child activity is passed on as RESULT_CANCELED, before the request
        // code is looked at.
        if (resultCode == RESULT_CANCELED) {
            Intent resultIntent = new Intent();
            setResult(RESULT_CANCELED, resultIntent);
            finish();
        } else {
            SecureRequest secureRequest;
            if (requestCode == 12012) {
                logger.debug("INIT ACT REQUEST_CODE_P_DONE [resultCode: " + resultCode + "]");
                // A 12023 result from the child becomes an INITIALIZATION_SIGNING_ERROR failure
                // without calling the controller.
                if (resultCode == 12023) {
                    DebugLog.log("PIN DONE FAILED FIX");
                    logger.debug("PIN DONE FAILED FIX");

                    Intent resultIntent = new Intent();
                    SdkError error = new SdkError(ErrorCode.INITIALIZATION_SIGNING_ERROR, getString(StringIds.STRING_UPPER_J));
                    resultIntent.putExtra(BundleKeys.initializationBundleName, AuthResult.failure(error));
                    setResult(12023, resultIntent);
                    finish();
                    return;
                } else {
                    // Hands over to initializationBioFallback, whose callbacks set the result and
                    // finish; the return skips the signing steps below.
                    if (resultCode == 12024) {
                        controller.initializationBioFallback(new ResultCallback2() {
                            @Override
                            public void onResult(AuthResult result) {
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra(BundleKeys.initializationBundleName, result);
                                setResult(RESULT_OK, resultIntent);
                                finish();
                            }
                        }, new Callback<AttestationException>() {
                            @Override
                            public void apply(AttestationException error) {
                                ErrorReporter.sendErrorReportWithDetails(InitializationActivity.this, initRequest.getSessionId(), initRequest.getAuthenticationMode(), "InitializationActivity:bioFallback", error);
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra(BundleKeys.initializationBundleName, AuthResult.failure(error.getError()));
                                setResult(12023, resultIntent);
                                finish();
                            }
                        });
                        return;
                    }
                    // A missing "AB" extra counts as true.
                    boolean apResult = data.getBooleanExtra("AB", true);
                    byte[] tagContainer = data.getByteArrayExtra("PB");
                    secureRequest = controller.signRegistrationAfterAp(tagContainer, apResult);
                }
            } else {
                secureRequest = controller.signAfterDeviceCredential();
                // A null request ends handling here, so the failure branch further down is reached
                // only when signRegistrationAfterAp returns null.
                if (secureRequest == null) {
                    return;
                }
            }

            if (secureRequest != null) {
                byte[] secureRequestMsg = null;
                try {
                    // Any exception from building the helper or encrypting is reported as
                    // INITIALIZATION_SECURE_REQUEST_ERROR with the exception's message.
                    CryptoHelper helper = new CryptoHelper();
                    secureRequestMsg = helper.encryptWithEmbeddedKey(secureRequest.getMessage());
                } catch (Exception exception) {
                    logger.error("Failed to protect msg", exception);
                    Intent resultIntent = new Intent();
                    SdkError error = new SdkError(ErrorCode.INITIALIZATION_SECURE_REQUEST_ERROR, exception.getMessage(), null);
                    resultIntent.putExtra(BundleKeys.initializationBundleName, AuthResult.failure(error));
                    setResult(12023, resultIntent);
                    finish();
                    return;
                }

                // Set before sendInitPayload so that the request handed on carries the encrypted
                // form of the message.
                secureRequest.setProtectedMessage(secureRequestMsg);
                // Success returns the controller's AuthResult with RESULT_OK. An
                // AttestationException is first sent to ErrorReporter under this step's tag.
                controller.sendInitPayload(session, secureRequest, new ResultCallback2() {
                    @Override
                    public void onResult(AuthResult result) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(BundleKeys.initializationBundleName, result);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                }, new Callback<AttestationException>() {
                    @Override
                    public void apply(AttestationException error) {
                        ErrorReporter.sendErrorReportWithDetails(InitializationActivity.this, initRequest.getSessionId(), initRequest.getAuthenticationMode(), "InitializationActivity:postTLVAfterDeviceCredentialIntent", error);
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(BundleKeys.initializationBundleName, AuthResult.failure(error.getError()));
                        setResult(12023, resultIntent);
                        finish();
                    }
                });
            } else {
                // Reported with the same code and message as a 12023 result from the child.
                Intent resultIntent = new Intent();
                SdkError error = new SdkError(ErrorCode.INITIALIZATION_SIGNING_ERROR, getString(StringIds.STRING_UPPER_J));
                resultIntent.putExtra(BundleKeys.initializationBundleName, AuthResult.failure(error));
                setResult(12023, resultIntent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_CANCELED.
        Intent resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout container = new FrameLayout(this);
        setContentView(container);

        Intent intent = getIntent();

        if (intent == null) {
            logger.debug("No intent from main, finishing");
            finish();
            return;
        }

        // A launcher can pass an SdkError under "aeraError". It is returned at once as a failure,
        // and no session is shown.
        SdkError initError = intent.getParcelableExtra("aeraError");

        if (initError != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(BundleKeys.initializationBundleName, AuthResult.failure(initError));
            setResult(12023, resultIntent);
            finish();
            return;
        }

        // Without "initReq" nothing can start, so an INITIALIZATION_ERROR with the text "Empty
        // initializationRequest" is returned.
        final AuthConfig initRequest = (AuthConfig) intent.getSerializableExtra("initReq");

        if (initRequest == null) {
            Intent resultIntent = new Intent();
            SdkError error = new SdkError(ErrorCode.INITIALIZATION_ERROR, getString(StringIds.STRING_Q), null, "Empty initializationRequest");
            resultIntent.putExtra(BundleKeys.initializationBundleName, AuthResult.failure(error));
            setResult(12023, resultIntent);
            finish();
            return;
        }

        this.initRequest = initRequest;

        String biometricTitle = initRequest.getBiometricTitle();

        // isAuthOnly is tested first, so a request with both flags set takes the auth-only branch.
        // With neither flag set, the full initialization flow below runs.
        final boolean disableInit = initRequest.isAuthOnly();
        final boolean showNegativeButton = initRequest.isSignRequest();
        final AuthenticationMode mode = initRequest.getAuthenticationMode();

        controller = new IdentityController(this);

        logger.debug("initializeAuthOnly " + disableInit);

        if (disableInit) {
            session = controller.initializeAuthOnly(this, biometricTitle, new ResultCallback2() {
                @Override
                public void onResult(AuthResult result) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(BundleKeys.initializationBundleName, result);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }, new Callback<SdkError>() {
                @Override
                public void apply(SdkError error) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(BundleKeys.initializationBundleName, AuthResult.failure(error));
                    setResult(12023, resultIntent);
                    finish();
                }
            });
            session.show(container);
            return;
        } else if (showNegativeButton) {
            // Read here but used only inside the success callback, which parses its entropy and
            // SCC data.
            final SessionState signRequest = (SessionState) intent.getSerializableExtra("signReq");
            session = controller.initializeAuthOnly(this, biometricTitle, new ResultCallback2() {
                @Override
                public void onResult(AuthResult result) {
                    try {
                        // Any exception from parsing, decoding or signing is replaced below by a
                        // SIGNING_ERROR "Failed to sign", and the original exception is dropped.
                        CryptoSession entropySession = CryptoSession.parse(signRequest.getEntropyData());
                        CryptoSession scc = CryptoSession.parse(signRequest.getSccData());

                        // Both sessions carry the returned payload under field 6 before being encoded
                        byte[] msgProvided = AuthUtils.decode(result.getPayload());
                        scc.setField(6, msgProvided);
                        byte[] signatureBytesSCC = scc.toBytes();

                        entropySession.setField(6, msgProvided);
                        byte[] signatureBytesEntropy = entropySession.toBytes();

                        byte[] dcsSignature = AuthSettings.toSignatureBytes(signRequest.getSignature());

                        // Combines both encoded sessions, the converted request signature and the
                        // challenge into a signature string, which is returned as an
                        // IntegrityResult.
                        String signatureB64 = controller.createSignature(signatureBytesSCC, signatureBytesEntropy, dcsSignature, signRequest.getChallenge(), true);

                        Intent resultIntent = new Intent();
                        // Success goes under the usage bundle key, while every other result here
                        // uses the initialization key. Callers must therefore read this key for
                        // sign requests.
                        resultIntent.putExtra(BundleKeys.usageBundleName, IntegrityResult.success(signatureB64));
                        setResult(RESULT_OK, resultIntent);
                    } catch (Exception ignored) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(BundleKeys.initializationBundleName, AuthResult.failure(new SdkError(ErrorCode.SIGNING_ERROR, "Failed to sign")));
                        setResult(12023, resultIntent);
                    }

                    finish();
                }
            }, new Callback<SdkError>() {
                @Override
                public void apply(SdkError error) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(BundleKeys.initializationBundleName, AuthResult.failure(error));
                    setResult(12023, resultIntent);
                    finish();
                }
            });
            session.show(container);
            return;
        }

        // Exceptions thrown while building the flow, rather than passed to the callback, reach the
        // failsafe handler. It reports them and returns INITIALIZATION_ERROR with the exception
        // message.
        try {
            session = controller.startInitializationFlow(this, initRequest, new ResultCallback2() {
                @Override
                public void onResult(AuthResult result) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(BundleKeys.initializationBundleName, result);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }, new Callback<AttestationException>() {
                @Override
                public void apply(AttestationException error) {
                    ErrorReporter.sendErrorReportWithDetails(InitializationActivity.this, initRequest.getSessionId(), mode, "InitializationActivity", error);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(BundleKeys.initializationBundleName, AuthResult.failure(error.getError()));
                    setResult(12023, resultIntent);
                    finish();
                }
            });
        } catch (Exception critical) {
            ErrorReporter.sendErrorReportWithDetails(this, initRequest.getSessionId(), mode, "InitializationActivity:failsafe", critical);
            Intent resultIntent = new Intent();
            SdkError error = new SdkError(ErrorCode.INITIALIZATION_ERROR, critical.getMessage());
            resultIntent.putExtra(BundleKeys.initializationBundleName, AuthResult.failure(error));
            setResult(12023, resultIntent);
            finish();
            return;
        }

        // Only the full initialization flow gets this far, because both auth-only branches have
        // already returned.
        session.show(container);
        // Cancel offers device credential fallback only in PreferBiometricAuthentication mode. Any
        // other mode, including null, makes cancel end the activity.
        final boolean cancelAllowsFallback = AuthenticationMode.PreferBiometricAuthentication.equals(mode);

        // Looked up after session.show, since the content view set above has no views of its own.
        Button cancelButton = findViewById(DrawableIds.cancelButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelAllowsFallback) {
                    logger.debug("Cancel, allow fallback, invoke ConfirmDeviceCredentialIntent");
                    // The confirmation returns through onActivityResult with request code 12011
                    // and is signed via signAfterDeviceCredential. A cancel there yields
                    // RESULT_CANCELED.
                    launchDeviceCredentialIntent();
                } else {
                    logger.debug("Cancel, do not allow fallback");
                    session.dismiss();
                    Intent resultIntent = new Intent();
                    setResult(RESULT_CANCELED, resultIntent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // session is still null when onCreate ended before any branch created one, including when
        // startInitializationFlow threw.
        if (session != null) {
            session.dismiss();
        }
    }
}
