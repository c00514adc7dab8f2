/*
 * Registers this device with an identity service and signs transactions with Android keystore
 * keys. It checks how secure the device is and which biometrics it supports, starts the
 * initialization and signing activities, and routes their results back through
 * handleResponseIntent by request code. Registration runs in this order: startInitializationFlow,
 * then signRegistrationRequest or the app-PIN screen, then sendInitPayload or
 * initializationBioFallback, and finally importInitResponse, which stores the device id, the
 * imported key and the policy token. The steps pass their state through instance fields
 * (pendingTlv, challenge, progressView, compatReport, authMode, authUrl), so they must run in that
 * order on one instance. The static flags and the device-verification handler are shared by every
 * instance.
 */
package aera.common;

import aera.auth.ActivityResultListener;
import aera.auth.AuthAvailability;
import aera.auth.AuthCallback;
import aera.auth.AuthController;
import aera.auth.AuthenticationListener;
import aera.auth.AuthenticationMode;
import aera.auth.Constants;
import aera.auth.ErrorCode;
import aera.auth.Label;
import aera.auth.Initializer;
import aera.auth.KeyGenMode;
import aera.auth.KeyPurpose;
import aera.auth.ProtocolType;
import aera.auth.SdkError;
import aera.auth.SignedPayload;
import aera.auth.SigningRequest;
import aera.auth.StringIds;

import net.SecureRequest;
import net.ServerResponse;

import core.AuthSettings;
import core.AuthUtils;
import core.CryptoSession;
import core.Encodings;
import util.HexCodec;
import core.AttestationException;
import core.TlvField;

import app.logging.ApiLevels;
import app.logging.Args;
import app.logging.ExpiryPolicy;
import app.logging.KeyResult;
import app.logging.Logger;
import app.logging.LoggerFactory;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.UserNotAuthenticatedException;

import id.aera.sdk.core.InitializationActivity;
import id.aera.sdk.core.PActivity;
import id.aera.sdk.core.UsageActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class IdentityController implements AuthController {

	/**
	 * When true, every start URL and ID-sign URL must have the service host accepted by
	 * isServiceHost, and fixed production endpoints are used. Otherwise the endpoints are derived
	 * from the start URL in startInitializationFlow.
	 */
	public static final boolean productionMode = Constants.PRODUCTION;
	public static final boolean debugMode = Constants.DEBUG;
	/**
	 * Static, so it is shared by all instances. startInitialization sets it to true;
	 * updateAuthPendingFlag can only clear it.
	 */
	public static final AtomicBoolean authPending = new AtomicBoolean(true);
	/**
	 * Set only by startInitialization, and only when the AeraVerify option is present; otherwise
	 * it keeps its previous value across calls.
	 */
	public static final AtomicBoolean verifyEnabled = new AtomicBoolean(false);
	/**
	 * Static and replaced by each call to setDeviceVerificationHandler. When it is null,
	 * runDeviceVerification reports status 2 and fails, and requestDeviceVerification passes
	 * startImmediate false to runDeviceCheck.
	 */
	public static Initializer deviceVerificationHandler;

	public final Activity activity;
	public final StateStore dataStore;
	public final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Registration request fields, first filled by the early key-generation callback in
	 * startInitializationFlow, then extended by the signing steps (tag 2 holds the signature).
	 * importInitResponse resets it to null, so every step that writes to it must finish before the
	 * response is imported.
	 */
	public CryptoSession pendingTlv = null;
	/**
	 * The bytes signed after device-credential confirmation and used as the prefix in
	 * signRegistrationAfterAp. Set by signRegistration and signRegistrationRequest.
	 */
	public byte[] challenge = null;
	/**
	 * Set by signRegistrationRequest; initializationBioFallback later sends through it and posts
	 * its final result on it.
	 */
	public AuthWebView progressView = null;
	/**
	 * Report saved by signRegistrationRequest for initializationBioFallback. Several methods take
	 * a parameter with the same name, which hides this field inside them.
	 */
	public AuthSettings compatReport = null;
	/**
	 * Set to the derived pre-initialization endpoint in startInitializationFlow; registration
	 * payloads are sent there.
	 */
	public String authUrl;
	public String sessionToken;
	public String sessionId;
	public AuthenticationMode authMode;
	/**
	 * Three states. Null means the device-credential path is forced in preferred-biometric mode on
	 * API 28 and above. True always forces it, false never does. finishWithUadFlip sets it to
	 * false.
	 */
	public Boolean forceSls = null;
	/**
	 * When true, the app-PIN screen is skipped in app-PIN mode, and checkCompatibility then
	 * requires biometrics for that mode.
	 */
	public boolean skipAppPin = false;
	public boolean skipBiometric = false;
	/**
	 * True when registration in the biometric-or-PIN mode makes the PIN mandatory.
	 * signRegistrationAfterAp sets it on the PIN-only path, and it becomes the policy's
	 * no-biometric level in importInitResponse.
	 */
	public boolean appPinMode = false;
	/**
	 * The plain signing intent kept while the PIN screen runs, so that result 12024 can relaunch
	 * it with the biometric key type.
	 */
	public Intent pendingIntent = null;
	/**
	 * The PIN-screen intent, relaunched on result 12025 with the device-credential key type.
	 */
	public Intent pendingAppPinIntent = null;
	/**
	 * Parsed from the init request's variant string; startInitialization only lets through values
	 * from 0 to 100.
	 */
	public Integer variant = null;

	/**
	 * Builds a fresh capability report from system services each time it is called. Nothing is
	 * cached, so callers that need a stable view keep the packed report (see startKeySigning). If
	 * DeviceAuthChecks throws, the report is returned with only the keyguard flag set.
	 */
	public static AuthSettings buildCompatReport(Context context) {
		AuthSettings report = new AuthSettings();
		// KeyguardManager.isDeviceSecure exists from API 23. A device without a secure PIN,
		// pattern or password reports false here, and registration is then rejected by
		// checkCompatibility.
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		boolean isKeyguardSecure = km.isDeviceSecure();
		report.setKeyguardSecure(isKeyguardSecure);

		try {
			// The hardware flag and the enrolled flag both come from DeviceAuthChecks. Any
			// Throwable, including a linkage error on an older platform, ends the report early.
			report.setFingerprintHardware(DeviceAuthChecks.isAuthReady(context));
			report.setFingerprintEnrolled(DeviceAuthChecks.isAuthFailed(context));
		} catch (Throwable t) {
			return report;
		}

		PackageManager packageManager = context.getPackageManager();
		// FEATURE_FACE and FEATURE_IRIS exist only from API 29, hence the guard.
		if (ApiLevels.atLeastQ()) {
			//Face and Iris Auth
			boolean isFaceDetect = packageManager.hasSystemFeature(PackageManager.FEATURE_FACE);
			boolean isIrisDetect = packageManager.hasSystemFeature(PackageManager.FEATURE_IRIS);
			report.setFaceSupported(isFaceDetect);
			report.setIrisSupported(isIrisDetect);
		}

		// biometric authentication availability
		if (ApiLevels.atLeastQ()) {
			// From API 29 the platform biometric check is used; on API 23 to 28 the legacy check
			// fills the same flag; below 23 it keeps its default.
			report.setL29CanAuthenticate(BiometricSigner.canAuthenticate(context));
		} else if (ApiLevels.atLeastM()) {
			report.setL29CanAuthenticate(BiometricSigner.canAuthenticateLegacy(context));
		}

		// Level 3 means a usable biometric key. It is turned on when fingerprint hardware exists
		// and is enrolled, and nothing on this line turns it off.
		boolean available = report.isFingerprintHardware() && report.isFingerprintEnrolled();
		if (available) {
			report.setLevel3Configured(true);
		}

		if (ApiLevels.atLeastQ()) {
			// From API 29 the platform check overrides the fingerprint flags. For example,
			// hardware and enrollment true with canAuthenticate false gives level 3 false.
			if (report.isFingerprintHardware() && report.isFingerprintEnrolled() && !report.isL29CanAuthenticate()) {
				report.setLevel3Configured(false);
			}
		}
		// Runs last so that, on the model matched by isPixel4, a working non-fingerprint biometric
		// can turn level 3 back on after the checks above turned it off.
		if (isPixel4()) {
			if (report.isBiometricAvailable() && report.isL29CanAuthenticate()) {
				report.setLevel3Configured(true);
			}
		}

		return report;
	}

	/**
	 * Case-insensitive substring match on Build.MODEL, so longer model names that contain the text
	 * also match.
	 */
	public static boolean isPixel4() {
		String model = Build.MODEL;
		model = model.toLowerCase();
		return model.contains("pixel 4");
	}

	public static void setDeviceVerificationHandler(Initializer callback) {
		deviceVerificationHandler = callback;
	}

	// accepts the service domain itself and its subdomains only
	private static boolean isServiceHost(String host) {
		// Only the exact host or a host ending in a dot plus that name passes; a longer name that
		// merely ends with the same letters without the dot is rejected.
		return host.equals("idservice.example") || host.endsWith(".idservice.example");
	}

	/**
	 * The activity is required; it also backs the preference store and is used later to start
	 * every activity and read every string.
	 */
	public IdentityController(Activity activity) {
		Args.requireNonNull(activity, "activity");
		this.activity = activity;
		dataStore = new PrefsStore(activity);
	}

	/**
	 * Signs toBeSigned with the base keystore key, then wraps the signature and the request into
	 * an encrypted string keyed by the SDK id. Tags: 1 payload, 2 signature, 3 key-type code, 4
	 * device-info bytes, optional 5 timestamp, 7 resolved status. Tag 6 is not used. startSigning
	 * passes the same bytes as toBeSigned and payload, with no timestamp.
	 */
	public String signBaseRegistration(byte[] toBeSigned, byte[] payload, AuthSettings compatReport,
			ProtocolType keyType, boolean includeTimestamp) throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, SignatureException,
			UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		logger.debug("Base signature handling");
		// The signature is computed before the device info is gathered and covers only toBeSigned.
		// Device info and status travel beside it and are not signed by this key.
		byte[] signature = KeyStoreHelper.signData(KeystoreKeyManager.baseKeyAlias, toBeSigned, "SHA256withECDSA");

		String sdkId = getSdkId();
		CryptoSession infoSession = DeviceInfoBuilder.buildRequestInfo(activity, sdkId, compatReport);
		CryptoSession requestSession = new CryptoSession();
		requestSession.putBytes(1, payload);
		requestSession.putBytes(2, signature);
		requestSession.putInt(3, keyType.getCode());
		requestSession.putBytes(4, infoSession.toBytes());
		if (includeTimestamp) {
			requestSession.putLong(5, dataStore.getTimestamp());
		}
		requestSession.putInt(7, StatusResolver.resolveStatus(dataStore));

		return KeyStoreHelper.wrapSecret(sdkId, requestSession.toBytes());
	}

	/**
	 * Chooses how the registration challenge is signed. Without level 3, or in preferred-biometric
	 * mode with forced device credential, the device confirm-credential screen is started with
	 * request code 12010, and handleResponseIntent passes that code to the listener unchanged.
	 * Otherwise a keystore key is picked by mode. On API 28 and above the system biometric prompt
	 * signs it, unless the manufacturer check below rules that out; else the older backend runs
	 * inside the web view. Results reach handler.
	 */
	public final void signRegistration(final Context context, final VerifyBackend backend, final AuthWebView webView,
								  final AuthSettings compatReport, final AuthenticationMode mode, final byte[] challenge,
								  final ResultCallback handler) {
		// Saved before any branch so that signAfterDeviceCredential can sign it once the 12010
		// confirm-credential result arrives.
		this.challenge = challenge;
		if (!compatReport.isLevel3Configured()) {
			logger.debug("signRegistration level3Configured");
			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			Intent authIntent = km.createConfirmDeviceCredentialIntent(
					context.getString(StringIds.AUTH_TITLE), context.getString(StringIds.REGISTRATION_DESCRIPTION)
			);
			activity.startActivityForResult(authIntent, 12010);

			return;
		}

		if (AuthenticationMode.PreferBiometricAuthentication.equals(mode)) {
			// For example, forceSls null on API 28 gives true; forceSls false gives false on any
			// API level; forceSls true gives true even below API 28.
			boolean forcingSlsOnQ = (forceSls == null ? ApiLevels.atLeastP() : forceSls == true);
			if (forcingSlsOnQ) {
				logger.info("FORCE USING SLS P:" + forceSls + "_L:" + ApiLevels.atLeastP());
				KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
				Intent authIntent = km.createConfirmDeviceCredentialIntent(
						context.getString(StringIds.AUTH_TITLE), context.getString(StringIds.REGISTRATION_DESCRIPTION)
				);
				activity.startActivityForResult(authIntent, 12010);

				return;
			}
		}

		// These three modes sign with the biometric-bound level-1 key. Preferred-biometric mode
		// and secure-lock-screen mode use the level-2 key.
		boolean accessBiometricKey = AuthenticationMode.RequireBiometricAuthentication.equals(mode) ||
				AuthenticationMode.DualModeAuthentication.equals(mode) ||
				AuthenticationMode.RequireBiometricOrAppPinAuthentication.equals(mode);

		final String keyAlias = accessBiometricKey ? KeystoreKeyManager.l1BioKeyAlias : KeystoreKeyManager.l2KeyAlias;

		final boolean preferredBio = AuthenticationMode.PreferBiometricAuthentication.equals(mode);

		// The session state carries the packed report and the biometric preference into
		// BiometricSigner; biometricRequired is true only in preferred-biometric mode.
		SessionState sessionState = new SessionState();
		sessionState.setCompatReport(compatReport.pack());
		sessionState.setBiometricRequired(preferredBio);
		if (ApiLevels.atLeastP()) {
			// the system biometric prompt is used unless on a Samsung device with its fingerprint feature enabled
			boolean considerOnP = dataStore.isSamsungFingerprintDisabled() || !Build.MANUFACTURER.equalsIgnoreCase("samsung");

			logger.debug("BIOP: " + considerOnP);
			// When false, the code falls through to the web-view backend, as on API levels below
			// 28.
			if (considerOnP) {
				try {
					AttestedKeyGenerator keyGen = new AttestedKeyGenerator();
					// Getting the Signature object can fail, for example when the key has been
					// invalidated. Any such failure becomes a SIGNING_ERROR through
					// handler.onFailure.
					Signature signatureObj = keyGen.getSigningSignature(keyAlias, "SHA256withECDSA");

					startBiometricSigning(sessionState, challenge, signatureObj,
							activity.getString(StringIds.AUTH_TITLE),
							activity.getString(StringIds.REGISTRATION_DESCRIPTION),
							handler);
				} catch (Exception e) {
					logger.error("Failed getSCASignature on pie or higher", e);
					SdkError error = new SdkError(ErrorCode.SIGNING_ERROR, e.getMessage());
					AttestationException ex = new AttestationException(error, e);
					handler.onFailure(ex);
				}
				// This return keeps the web-view path below from also running after the prompt was
				// started or failed.
				return;
			}
		}

		// Pre-API-28 path: AuthRunnable drives the backend while the web view is loading, and the
		// cancel runnable stops the backend if loading is cancelled.
		final AuthRunnable work = new AuthRunnable(this, backend, webView, keyAlias, challenge, handler, context);
		webView.loadWithCallbacks("", work, new Runnable() {

			@Override
			public void run() {
				logger.debug("task signRegistration cancel");
				backend.cancel();
			}
		});
	}

	/**
	 * Completes registration after the PIN screen. Preconditions: pendingTlv and challenge are
	 * set, and the stored "AA" value exists when generateKey is true. generateKey true creates the
	 * biometric level-1 key; false marks PIN-only mode with tag -19 set to 1. It signs challenge
	 * followed by appPinData with the base key; for example, a 36-byte challenge and 16 bytes of
	 * PIN data give 52 signed bytes. It returns null only if the regenerate-and-retry path also
	 * fails.
	 */
	public SecureRequest signRegistrationAfterAp(byte[] appPinData, boolean generateKey) {
		try {
			if (generateKey) {
				KeystoreKeyManager keyManager = new KeystoreKeyManager(dataStore);
				keyManager.generateL1Key(pendingTlv, getSdkId().getBytes(StandardCharsets.UTF_8), AuthUtils.decode(dataStore.getValue("AA")));
			} else {
				appPinMode = true;
				// Setting appPinMode here makes importInitResponse record the no-biometric policy
				// level as 1.
				pendingTlv.putInt(-19, 1);
			}

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write(this.challenge);
			bos.write(appPinData);
			byte[] toBeSigned = bos.toByteArray();
			byte[] signature = KeyStoreHelper.signData(KeystoreKeyManager.baseKeyAlias, toBeSigned, "SHA256withECDSA");

			// Tag 2 carries the signature and tag -18 the raw PIN data, so the server can check
			// the signature over challenge plus PIN data.
			pendingTlv.putBytes(2, signature);
			pendingTlv.putBytes(-18, appPinData);

			return SecureRequest.of(pendingTlv.toBytes());
		} catch (Exception e) {
			logger.error("Failed in signRegistrationAfterAP", e);
			ErrorReporter.sendErrorReportWithDetails(activity, sessionId, authMode, "signRegistrationAfterAP:failed", e);
			// Recovery: it regenerates the whole key hierarchy for the current mode and a freshly
			// built report, then tries the same signing steps once more; there is no further
			// retry.
			try {
				long start = System.currentTimeMillis();
				// try regenerating keypair
				DebugLog.log("CHECK LOGIC");
				KeystoreKeyManager keyManager = new KeystoreKeyManager(dataStore);
				keyManager.generateKeyHierarchy(authMode, currentCompatReport(), pendingTlv, getSdkId().getBytes(StandardCharsets.UTF_8), AuthUtils.decode(dataStore.getValue("AA")));
				long took = System.currentTimeMillis() - start;
				logger.debug("signRegistrationAfterAP:KEYGEN in " + took + "ms");
			} catch (Exception ex) {
				logger.error("Failed in keygen in signRegistrationAfterAP", e);
				ErrorReporter.sendErrorReportWithDetails(activity, sessionId, authMode, "signRegistrationAfterAP:failed:KEYGEN", e);
				return null;
			}
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bos.write(this.challenge);
				bos.write(appPinData);
				byte[] toBeSigned = bos.toByteArray();
				byte[] signature = KeyStoreHelper.signData(KeystoreKeyManager.baseKeyAlias, toBeSigned, "SHA256withECDSA");

				logger.debug("DID AP SIGNING: " + HexCodec.encode(this.challenge));
				pendingTlv.putBytes(2, signature);
				pendingTlv.putBytes(-18, appPinData);
				return SecureRequest.of(pendingTlv.toBytes());

			} catch (Exception ex) {
				logger.error("SECOND:Failed in signRegistrationAfterAP", e);
				ErrorReporter.sendErrorReportWithDetails(activity, sessionId, authMode, "signRegistrationAfterAP:failed:SECOND", e);

				return null;
			}
		}
	}

	/**
	 * Runs after the confirm-credential screen succeeds. The level-3 key can only be used within
	 * its authentication window, so this must follow that screen closely. It signs the stored
	 * challenge, puts the signature in tag 2 and sets tag 33 to 1. Any failure hands over to
	 * finishWithUadFlip, which retries with the biometric fallback and finishes the activity
	 * itself; null is then returned.
	 */
	public SecureRequest signAfterDeviceCredential() {
		try {
			AttestedKeyGenerator keyGen = new AttestedKeyGenerator();
			Signature signatureObj = keyGen.getSigningSignature(KeystoreKeyManager.l3KeyAlias, "SHA256withECDSA");
			signatureObj.update(this.challenge);

			byte[] signature = signatureObj.sign();
			pendingTlv.putBytes(2, signature);
			pendingTlv.putByte(33, (byte) 1);
			return SecureRequest.of(pendingTlv.toBytes());
		} catch (UserNotAuthenticatedException unae) {

			finishWithUadFlip(unae);
		} catch (Exception e) {
			logger.error("Failed in signRegistrationAfterDeviceCredentialIntent", e);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				if (e instanceof android.security.KeyStoreException) {
					finishWithUadFlip(e);
				} else {
					finishWithUadFlip(e);
				}
			} else {
				finishWithUadFlip(e);
			}
		}
		return null;
	}

	/**
	 * Only exceptions thrown synchronously by BiometricSigner.authenticate are caught here.
	 * Results delivered later reach handler directly.
	 */
	public void startBiometricSigning(final SessionState sessionState, final byte[] challenge, Signature signatureObj,
							   String titleText, String subtitleText, final ResultCallback handler) {
		try {
			BiometricSigner fing = new BiometricSigner();
			fing.authenticate(activity, sessionState, challenge, signatureObj, titleText, subtitleText, handler);
		} catch (Exception e) {
			logger.error("Failed", e);
			final SdkError error = new SdkError(ErrorCode.SIGNING_ERROR, activity.getString(StringIds.SIGNING_FAILED), "", e.getMessage());
			handler.onFailure(new AttestationException(error, e));
		}
	}

	/**
	 * Runs only the web authentication page, with blank texts, the auth-only flag set on the web
	 * view, and no early key task. Success is posted through webView.post before resultCallback is
	 * called. errorCallback receives the SdkError taken out of the exception, not the exception
	 * itself.
	 */
	public AuthWebView initializeAuthOnly(final Activity activity, String url, final ResultCallback2 resultCallback, final Callback errorCallback) {

		String waitScreenText = "";
		String titleText = "";
		String subTitleText = "";
		final AuthWebView webView = new AuthWebView(activity, waitScreenText, titleText, subTitleText, true);

		final Callback<VerificationResult> onSuccess = new Callback<VerificationResult>() {
			@Override
			public void apply(final VerificationResult result) {
				logger.debug("InitializeAuthOnly");
				webView.post(new Runnable() {

					@Override
					public void run() {
						AuthResult authResult = AuthResult.success(result.getValue());
						resultCallback.onResult(authResult);
					}
				});
			}
		};

		final Callback<AttestationException> onError = new Callback<AttestationException>() {
			@Override
			public void apply(AttestationException ex) {
				errorCallback.apply(ex.getError());
			}
		};

		runTaskWithProgress(webView, url, null, onSuccess, onError);

		return webView;
	}

	/**
	 * Signs the registration challenge and turns each callback outcome into onSuccess or onError.
	 * In preferred-biometric mode both the cancel callback (onSuccess) and the fallback callback
	 * (onFinish) open device-credential confirmation with 12011. In the other modes they delete
	 * the keys without a report and send a Cancelled error. A signature arrives as tag 2 of tlv,
	 * and the whole session becomes a SecureRequest.
	 */
	public final void signFallbackRegistration(AuthWebView webView, AuthenticationMode mode, AuthSettings compatReport,
			final CryptoSession tlv, byte[] challenge, final Callback onSuccess, final Callback onError) {
		Context context = webView.getContext();
		FingerprintSigner2 backend = new FingerprintSigner2(context);
		final boolean allowFallback = AuthenticationMode.PreferBiometricAuthentication.equals(mode);
		signRegistration(context, backend, webView, compatReport, mode, challenge, new ResultCallback() {
			@Override
			public void onError(int code, String message) {
				logger.debug("onAuthenticationError: " + code + " " + message);
				// The numeric prompt error code is kept only inside the technical reason, e.g.
				// code 7 gives "BPIErr:7".
				onError.apply(new AttestationException(new SdkError(ErrorCode.SIGNING_ERROR, message, null, "BPIErr:" + code)));
			}

			@Override
			public void onSuccess() {
				logger.debug("onSigningCancelled, allow fallback: " + allowFallback);
				if (allowFallback) {
					showDeviceCredentialFallback();
					return;
				}
				// deleteSdk with -1 deletes the keys without sending an error report, because only
				// positive codes are reported.
				deleteSdk(-1, null);
				onError.apply(new AttestationException(new SdkError(ErrorCode.SIGNING_ERROR, "Cancelled")));
			}

			@Override
			public void onFinish() {
				logger.debug("onSigningFallback, allow fallback: " + allowFallback);
				if (allowFallback) {
					showDeviceCredentialFallback();
					return;
				}
				deleteSdk(-1, null);
				onError.apply(new AttestationException(new SdkError(ErrorCode.SIGNING_ERROR, "Cancelled")));
			}

			@Override
			public void onData(Payload result) {
				tlv.putBytes(2, result.getData());
				byte[] bytes = tlv.toBytes();
				onSuccess.apply(SecureRequest.of(bytes));
			}

			@Override
			public void onFailure(AttestationException ex) {
				logger.debug("onSigningFailed, NOT ignoring. Reason: " + ex);
				deleteSdk(-1, null);
				onError.apply(ex);
			}
		});
	}

	// clears the pending flag for the biometric-only modes unless the result code is exempt
	public final void updateAuthPendingFlag(AuthenticationMode mode, Integer resultCode) {
		// Returns early, leaving the flag set, when the mode is not one of the two biometric
		// modes, or when the result code is 1, 111 or 112. For example, RequireBiometric with code
		// 111 keeps it true, and RequireBiometric with a null code clears it.
		if (!AuthenticationMode.RequireBiometricOrAppPinAuthentication.equals(mode)
				&& !AuthenticationMode.RequireBiometricAuthentication.equals(mode)
				|| resultCode != null && (resultCode.intValue() == 1 || resultCode.intValue() > 110 && resultCode.intValue() < 113)) {
			return;
		}
		authPending.set(false);
	}

	@Override
	public boolean isInitialized() {
		// Initialized means checkInitStatus found every stored item, a secure keyguard and valid
		// keys, i.e. status 0.
		KeyResult kr = this.checkInitStatus();
		return kr.getValue() == 0;
	}

	public AuthenticationMode currentAuthMode() {
		// A negative stored code means no mode was saved; callers such as runDeviceCheck catch the
		// resulting exception. startSigning reads the code through fromCode itself and treats a
		// null mode as invalidated keys.
		int status = dataStore.getAuthModeCode();
		if (status < 0) {
			final String message = activity.getString(StringIds.SIGNING_UNAVAILABLE);
			final String suggestion = activity.getString(StringIds.NOT_INITIALIZED_SUGGESTION);
			final SdkError error = new SdkError(ErrorCode.NOT_INITIALIZED, message, suggestion);
			throw new AttestationException(error);
		}
		return AuthenticationMode.fromCode(status);
	}

	@Override
	public void handleResponseIntent(int requestCode, int resultCode, Intent data, ActivityResultListener listener) {
		logger.debug("handleResponseIntent:[requestCode: " + requestCode + "][resultCode: " + resultCode + "]");
		if (requestCode == 11336 || requestCode == 11339) {
			if (!(listener instanceof AuthenticationListener)) {
				listener.onActivityResult(requestCode, resultCode, data);
				return;
			}
			AuthenticationListener authListener = (AuthenticationListener) listener;
			if (resultCode == Activity.RESULT_CANCELED) {
				authListener.onDismissed();
				return;
			}

			// Parsed only after the cancel check; the resulting error, signature and retry codes
			// are then checked in order.
			final IntegrityResult result = ActivityResultParser.getUsageResponse(requestCode, resultCode, data);

			// Success needs both RESULT_OK and a non-empty signature string. The payload holds the
			// decoded bytes, and the message holds the encoded string as received.
			if (resultCode == Activity.RESULT_OK && Args.isNotEmpty(result.getSignature())) {
				SignedPayload signedPayload = new SignedPayload();
				signedPayload.setData(AuthUtils.decode(result.getSignature()));
				signedPayload.setMessage(result.getSignature());
				authListener.onSuccess(signedPayload);
				return;
			}
			// 12024 asks to retry with the biometric key. Without a saved signing intent (only the
			// app-PIN branch of startSigning saves one) the parsed error is reported instead.
			if (resultCode == 12024) {
				// retry the signing flow with the biometric key
				if (this.pendingIntent == null) {
					authListener.onError(result.getError());
					return;
				}
				SessionState sessionState = (SessionState) this.pendingIntent.getSerializableExtra("signReq");
				sessionState.setKeyType(ProtocolType.SCA_BIO);
				sessionState.setBiometricRequired(false);

				// Relaunched with 11336, so its result comes back through this same branch.
				activity.startActivityForResult(this.pendingIntent, 11336);
				return;
			}
			if (resultCode == 12025) {
				// retry the signing flow with the device-credential key
				if (this.pendingAppPinIntent == null) {
					// No PIN intent was saved, which happens when the token lacks the app PIN
					// level, so a generic signing failure is reported.
					authListener.onError(new SdkError(ErrorCode.SIGNING_ERROR, activity.getString(StringIds.SIGNING_FAILED), "", "Failed to sign"));
					return;
				}
				SessionState sessionState = (SessionState) this.pendingAppPinIntent.getSerializableExtra("signReq");
				sessionState.setKeyType(ProtocolType.SCA);
				sessionState.setBiometricRequired(false);

				activity.startActivityForResult(this.pendingAppPinIntent, 11336);
				return;
			}
			if (result.getError() != null) {
				// A user cancellation from the activity is reported as a dismissal, the same as
				// RESULT_CANCELED.
				if (ErrorCode.USER_CANCELLED.equals(result.getError().getCode())) {
					authListener.onDismissed();
				} else {
					authListener.onError(result.getError());
				}
				return;
			}
			// Reached when nothing above matched, for example RESULT_OK with an empty signature
			// and no parsed error.
			SdkError ire = new SdkError(ErrorCode.SIGNING_ERROR, activity.getString(StringIds.SIGNING_FAILED), "", "Failed to sign");
			authListener.onError(ire);
		} else if (requestCode == 11337) {
			listener.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 11338) {
			listener.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 11335) {
			if (!(listener instanceof AuthCallback)) {
				listener.onActivityResult(requestCode, resultCode, data);
				return;
			}
			AuthCallback callback = (AuthCallback) listener;
			if (resultCode == Activity.RESULT_CANCELED) {
				logger.debug("onInitializationCancel");
				if (dataStore != null) {
					// A cancelled initialization leaves nothing stored, so a later isInitialized
					// call reports no key token.
					dataStore.clear();
				}
				callback.onCancelled();
			} else {

				final AuthResult authResult = ActivityResultParser.getInitializationResponse(requestCode, resultCode,
						data);
				if (resultCode == Activity.RESULT_OK) {
					// Only RESULT_OK delivers the token. Any other code is treated as failure, and
					// the store is cleared before the error is shaped.
					callback.onMessage(authResult.getToken());
				} else {
					final SdkError error = authResult.getError();
					logger.debug("Failed with message: " + error.toString());

					if (dataStore != null) {
						dataStore.clear();
					}

					if (ErrorCode.USER_CANCELLED.equals(error.getCode())) {
						logger.debug("onInitializationCancel");
						callback.onCancelled();
						return;
					}

					String suggestion = error.getSuggestion();
					// Missing suggestions are filled from the error class: non-retryable codes get
					// the general-error text, others the try-again text.
					if (!Args.isNotEmpty(suggestion)) {
						suggestion = ErrorClassifier.isNonRetryable(error.getCode())
								? activity.getString(StringIds.GENERAL_ERROR)
								: activity.getString(StringIds.TRY_AGAIN);
					}

					String reason = error.getTechnicalReason();
					if (!Args.isNotEmpty(reason)) {
						reason = error.getReason();
					}

					// The code and the chosen reason are kept, but the message always becomes the
					// initialization-failed text.
					final SdkError modifiedError = new SdkError(
							error.getCode(),
							activity.getString(StringIds.INITIALIZATION_FAILED),
							suggestion,
							reason);
					callback.onRegistrationError(modifiedError);
				}
			}
		} else {
			listener.onActivityResult(requestCode, resultCode, data);
		}

	}

	public String getSdkId() {
		// The device id from the store. importInitResponse may replace it with the id sent by the
		// server.
		return dataStore.getDeviceId();
	}

	@Override
	public void checkDeviceCompatibilityWithKeyGen(final AuthenticationMode mode, final KeyGenMode keyGenMode, final Runnable onCompatible,
			final Callback onNotCompatible) {
		// A null onNotCompatible throws at once. A null activity or onCompatible is instead
		// reported through onNotCompatible as invalid input.
		Args.requireNonNull(onNotCompatible, "onNotCompatible");
		if (Args.anyNull(activity, onCompatible)) {
			final SdkError input = new SdkError(ErrorCode.INVALID_INPUT_DATA, "Input parameter can not be null");
			onNotCompatible.apply(input);
			return;
		}
		final Runnable onInnerCompatible = new Runnable() {

			@Override
			public void run() {
				// Only NORMAL_WITH_KEYGEN also runs a trial key generation after the basic check
				// passes. Every other mode goes straight to onCompatible.
				if (KeyGenMode.NORMAL_WITH_KEYGEN.equals(keyGenMode)) {
					KeygenCompatibilityTester keygenTester = new KeygenCompatibilityTester();
					keygenTester.testKeyGeneration(activity, mode, currentCompatReport(), keyGenMode, onCompatible,
							new Callback<SdkError>() {
								@Override
								public void apply(SdkError input) {
									onNotCompatible.apply(input);
								}
							});
					return;
				}
				onCompatible.run();
			}
		};
		final Callback<SdkError> onInnerNotCompatible = new Callback<SdkError>() {

			@Override
			public void apply(SdkError input) {
				onNotCompatible.apply(input);
			}
		};
		checkDeviceCompatibility(mode, onInnerCompatible, onInnerNotCompatible);
	}

	public final String getSessionIdOrDefault() {
		// Fallback order: the session id of the current initialization, then the one in the stored
		// policy token, then a fixed constant when there is no token.
		String sid = this.sessionId;
		if (sid != null) {
			return sid;
		}
		String tkn = this.dataStore.getToken();
		if (tkn == null) {
			return "0dc42f71-4c25-4ebf-b3b9-8537d59bf089";
		}
		return ExpiryPolicy.parse(tkn).getSessionId();

	}

	@Override
	public void checkDeviceCompatibility(AuthenticationMode mode, Runnable onCompatible, Callback onNotCompatible) {
		// Unlike checkCompatibility called directly, this passes prefFallback false, so the
		// biometric-or-PIN mode is not held to the biometric requirements here.
		Args.requireNonNull(onCompatible, "onCompatible");
		Args.requireNonNull(onNotCompatible, "onNotCompatible");
		if (mode == null) {
			final SdkError error = new SdkError(ErrorCode.INVALID_INPUT_DATA,
					"aeraInitializationMode cannot be null");
			onNotCompatible.apply(error);
			return;
		}
		try {
			checkCompatibility(mode, false);
			onCompatible.run();

		} catch (AttestationException e) {
			onNotCompatible.apply(e.getError());
		}
	}

	/**
	 * Returns the value of the first query parameter that contains "sid=", or null when there is
	 * no query, no match or the URL is malformed. k is the length of "sid=". For example, a query
	 * of a=1&sid=abc gives "abc".
	 */
	public final String extractSessionId(String authUrl) {
		int k = 4;
		try {
			URL url = new URL(authUrl);
			final String query = url.getQuery();
			if (query == null) {
				return null;
			}
			final String[] params = query.split("&");

			for (String param : params) {
				int pos = param.indexOf("sid=");
				if (pos < 0) {
					continue;
				}
				return param.substring(pos + k);
			}

		} catch (MalformedURLException e) {
			// an invalid URL carries no session id
		}
		return null;
	}

	/**
	 * Checks run in a fixed order and the first failure decides the code: 1000 no context, 1001 no
	 * store, 1002 no key token, 1003 reading the token threw, 1004 no stored report, 1005 keyguard
	 * not secure, 1006 the keyguard check threw. If all pass, the key manager's own result is
	 * returned, where 0 means usable.
	 */
	public final KeyResult checkInitStatus() {
		logger.debug("isInitialized");
		Context ctx = activity;
		if (ctx == null) {
			logger.debug("isInitialized:context:null");
			return new KeyResult(Integer.valueOf(1000));
		}
		StateStore prefs = dataStore;
		if (prefs == null) {
			logger.debug("isInitialized:null");
			return new KeyResult(Integer.valueOf(1001));
		}
		try {
			if (prefs.getKeyToken() == null) {
				return new KeyResult(Integer.valueOf(1002));
			}
		} catch (Exception e) {
			logger.debug("isInitialized:ds:err:" + e.toString());
			return new KeyResult(Integer.valueOf(1003), e);
		}
		long info = dataStore.getCompatReport();
		// A negative packed report means none was ever stored, as on a device that never completed
		// registration.
		if (info < 0L) {
			logger.debug("isInitialized:missing:data");
			return new KeyResult(Integer.valueOf(1004));
		}
		Context context = activity;
		try {
			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			boolean isKeyguardSecure = km.isDeviceSecure();
			if (!isKeyguardSecure) {
				logger.debug("devices");
				return new KeyResult(Integer.valueOf(1005));
			}
		} catch (Exception e) {
			return new KeyResult(Integer.valueOf(1006), e);
		}

		KeystoreKeyManager keyStoreManager = new KeystoreKeyManager(dataStore);
		KeyResult key = keyStoreManager.checkCurrentKeys();
		logger.debug("isInitialized:result:" + key.getValue());

		return key;
	}

	@Override
	public void startSigning(SigningRequest signRequest, Map optionalParams) {
		if (activity == null || Args.anyNull(signRequest) || Args.anyNull(signRequest.getKey(), signRequest.getAlgorithm())) {
			deliverSigningError("Parameter [signRequest] can not be null", 11336);
			return;
		}
		logger.info("startSigning:[signType: " + signRequest.getKey() + "][keyType: " + signRequest.getAlgorithm()
				+ "]");
		byte[] tobesignedBytes = signRequest.getData();
		byte[] dataBytes = signRequest.getSignature();
		String errorMessage;
		String data;

		Intent signingIntent = new Intent(activity, UsageActivity.class);

		KeyResult kr = checkInitStatus();
		int statusCode = kr.getValue();
		// A non-zero status stops signing, unless its error text mentions an invalid
		// authentication validity duration. In that case the problem is reported under a "proceed"
		// key and signing continues.
		if (statusCode != 0) {
			boolean proceed = isInvalidDurationError(kr);
			String msgKey = (proceed ? "startSigning:isInit:result:" + "proceed:" : "startSigning:isInit:result:") + statusCode;
			ErrorReporter.sendErrorReportWithCode(activity, getSessionIdOrDefault(), getSdkId(), msgKey, kr.getError());
			if (!proceed) {
				final String message = activity.getString(StringIds.SIGNING_UNAVAILABLE);
				final String suggestion = activity.getString(StringIds.NOT_INITIALIZED_SUGGESTION);
				final SdkError error = new SdkError(ErrorCode.NOT_INITIALIZED, message, suggestion,
						"startSigning:isInit:result:" + statusCode);

				signingIntent.putExtra("aeraError", error);
				activity.startActivityForResult(signingIntent, 11336);
				return;
			}
		}

		// The getSignature field is the nonce these checks refer to. AUTH needs a nonce of at most
		// 64 bytes; every other kind needs data to sign of at most 1000 bytes, so WYSWYS_SIGN
		// below already has non-null data.
		if (KeyPurpose.AUTH.equals(signRequest.getKey())) {
			if (dataBytes == null) {
				deliverSigningError("Parameter [nonce] can not be null for Auth", 11336);
				return;
			}
			if (dataBytes.length > 64) {
				deliverSigningError("Parameter [nonce] too long", 11336);
				return;
			}
		} else {
			if (tobesignedBytes == null) {
				deliverSigningError("Parameter [tobesigneddata] can not be null for Sign", 11336);
				return;
			}
			if (tobesignedBytes.length > 1000) {
				deliverSigningError("getTobesignedBytes [tobesigneddata] too long", 11336);
				return;
			}
		}

		// For WYSWYS_SIGN the display text is the data to sign, decoded as UTF-8 and limited to 45
		// UTF-16 characters, so a 46-character text is rejected. A separate display message is not
		// allowed.
		if (KeyPurpose.WYSWYS_SIGN.equals(signRequest.getKey())) {
			if (dataBytes == null) {
				deliverSigningError("Parameter [nonce] can not be null for WYSWYS_SIGN", 11336);
				return;
			}
			if (signRequest.getMessage() != null) {
				errorMessage = "Parameter [" + BundleKeys.displayText + "] not allowed for this signType";
				deliverSigningError(errorMessage, 11336);
				return;
			}
			try {
				data = new String(tobesignedBytes, StandardCharsets.UTF_8);
				if (data.length() > 45) {
					errorMessage = "Parameter [" + BundleKeys.displayText + "] too long";
					deliverSigningError(errorMessage, 11336);
					return;
				}
				signingIntent.putExtra(BundleKeys.displayText, data);
			} catch (Exception e) {
				deliverSigningError("Invalid TBS message", 11336);
				return;
			}
		} else {
			// For the other kinds, an optional caller message becomes the display text, with the
			// same 45-character limit.
			if (Args.isNotEmpty(signRequest.getMessage())) {
				data = signRequest.getMessage();

				if (data.length() > 45) {
					errorMessage = "Parameter [" + BundleKeys.displayText + "] too long";
					deliverSigningError(errorMessage, 11336);
					return;
				}
			} else {
				data = null;
			}
		}

		AuthSettings compatReport = currentCompatReport();
		// The live report, not the stored one, is checked. A lock screen removed since
		// registration deletes the keys (reported as code 2) and forces reinitialization.
		if (!compatReport.isKeyguardSecure()) {
			deleteSdk(2, null);

			final String message = activity.getString(StringIds.DEVICE_NOT_SECURE);
			final String suggestion = activity.getString(StringIds.REINITIALIZE_SUGGESTION);
			String reason = "Keyguard not secure";
			final SdkError error = new SdkError(ErrorCode.SIGNING_ERROR, message, suggestion, reason);
			signingIntent.putExtra("aeraError", error);
			activity.startActivityForResult(signingIntent, 11336);
			return;
		}
		AuthenticationMode mode = AuthenticationMode.fromCode(dataStore.getAuthModeCode());
		// A stored mode code that fromCode cannot map deletes the keys (code 3) and reports them
		// as invalidated.
		if (mode == null) {
			deleteSdk(3, null);

			String message = activity.getString(StringIds.KEY_INVALIDATED);
			String suggestion = activity.getString(StringIds.REINITIALIZE_SUGGESTION);
			String reason = "invalidated";
			SdkError err = new SdkError(ErrorCode.SIGNING_ERROR, message, suggestion, reason);

			signingIntent.putExtra("aeraError", err);
			activity.startActivityForResult(signingIntent, 11336);
			return;
		}

		// Mode and key type must agree. Secure-lock-screen mode and preferred-biometric mode
		// refuse SCA_BIO, and biometric-only mode refuses SCA.
		if (AuthenticationMode.RequireSecureLockScreenAuthentication.equals(mode)
				&& ProtocolType.SCA_BIO.equals(signRequest.getAlgorithm())) {
			logger.debug("Req_sls and sca_bio no good");
			SdkError error = new SdkError(ErrorCode.SIGNING_ERROR, activity.getString(StringIds.KEY_TYPE_NOT_ALLOWED), "", "");
			signingIntent.putExtra("aeraError", error);
			activity.startActivityForResult(signingIntent, 11336);
			return;
		}
		if (AuthenticationMode.RequireBiometricAuthentication.equals(mode)
				&& ProtocolType.SCA.equals(signRequest.getAlgorithm())) {
			logger.debug("Req_bio and sca no good");
			SdkError error = new SdkError(ErrorCode.SIGNING_ERROR, activity.getString(StringIds.KEY_TYPE_NOT_ALLOWED), "", "");
			signingIntent.putExtra("aeraError", error);
			activity.startActivityForResult(signingIntent, 11336);
			return;
		}
		if (AuthenticationMode.PreferBiometricAuthentication.equals(mode)
				&& ProtocolType.SCA_BIO.equals(signRequest.getAlgorithm())) {
			logger.debug("Prefer_bio and sca_bio no good");
			SdkError error = new SdkError(ErrorCode.SIGNING_ERROR, activity.getString(StringIds.KEY_TYPE_NOT_ALLOWED), "", "");
			signingIntent.putExtra("aeraError", error);
			activity.startActivityForResult(signingIntent, 11336);
			return;
		}
		// Device verification runs beside signing only if the shared permit is free; signing
		// continues without waiting. Both callbacks release the permit, and a result of 42 deletes
		// the keys.
		if (DeviceCheck.tryAcquire()) {
			Callback<Integer> success = new Callback<Integer>() {

				@Override
				public void apply(Integer input) {
					DeviceCheck.release();
					logger.debug("requestDeviceVerification usage result: " + input);
					if (input.intValue() == 42) {
						deleteSdk(input, null);
					}
				}
			};
			Callback<SdkError> error = new Callback<SdkError>() {

				@Override
				public void apply(SdkError e) {
					DeviceCheck.release();
					logger.debug("requestDeviceVerification usage failed: " + e);
				}
			};
			runDeviceVerification(null, success, error);
		}

		CryptoSession requestSession = new CryptoSession();
		// headerBytes is taken after tag 1 only, so it holds just the key-kind code. payload,
		// taken after tags 2 and 4, holds the full request. Moving the snapshot would change what
		// the activity receives as the signature field.
		requestSession.putInt(1, signRequest.getKey().getCode());
		byte[] headerBytes = requestSession.toBytes();

		if (dataBytes != null) {
			requestSession.putBytes(2, dataBytes);
		}
		if (tobesignedBytes != null) {
			requestSession.putBytes(4, tobesignedBytes);
		}
		byte[] payload = requestSession.toBytes();

		// With the BASE key, SIGN and AUTH are signed here at once and the encrypted result is
		// passed as "baseSignature". WYSWYS_SIGN is refused. Other kinds, such as ID_SIGN,
		// continue below.
		if (ProtocolType.BASE.equals(signRequest.getAlgorithm())) {
			switch (signRequest.getKey()) {
				case SIGN:
				case AUTH:
					logger.debug("Base signature handling");
					try {
						String signature = signBaseRegistration(payload, payload, compatReport,
								ProtocolType.BASE, false);

						signingIntent.putExtra("baseSignature", signature);
						activity.startActivityForResult(signingIntent, 11336);
					} catch (Exception e) {
						logger.error("Failed to sign", e);

						SdkError error = new SdkError(ErrorCode.SIGNING_ERROR,
								activity.getString(StringIds.SIGNING_FAILED), "", "Base sign failed");
						signingIntent.putExtra("aeraError", error);
						activity.startActivityForResult(signingIntent, 11336);
					}
					return;
				case WYSWYS_SIGN:
					errorMessage = "Invalid sign type for base key";
					SdkError invalidSignError = new SdkError(ErrorCode.SIGNING_ERROR,
							activity.getString(StringIds.SIGNING_FAILED), "", errorMessage);
					startErrorActivity(activity, UsageActivity.class, invalidSignError, 11336);
					return;
				default:
					break;
			}
		}
		final String sdkId = getSdkId();
		final SessionState sessionState = new SessionState();
		sessionState.setCompatReport(compatReport.pack());
		sessionState.setKeyType(signRequest.getAlgorithm());

		sessionState.setKeyLevel(signRequest.getKey());
		// The prompt subtitle is the display text when there is one, otherwise the generic sign
		// description.
		sessionState.setChallenge(Args.isNotEmpty(data) ? data : activity.getString(StringIds.SIGN_DESCRIPTION));
		sessionState.setSessionId(sdkId);
		sessionState.setRequestData(payload);
		sessionState.setSignature(headerBytes);

		if (optionalParams != null && optionalParams.get("prefBioModeGotoSls") != null) {
			// The prefBioModeGotoSls option is stored in the hardware-backed flag of the session
			// state.
			sessionState.setHardwareBacked(Boolean.parseBoolean((String) optionalParams.get("prefBioModeGotoSls")));
		}
		signingIntent.putExtra("signReq", sessionState);
		// Biometric-or-PIN mode reads the policy token. With no token it falls back to the fixed
		// session id, no PIN level and biometrics allowed. The AeraAppPinOffline option also
		// forces the PIN.
		if (AuthenticationMode.RequireBiometricOrAppPinAuthentication.equals(mode)) {

			DebugLog.log("SIGN:hintAPIN: " + false);
			String sid;
			boolean hasApp;
			boolean noBio;

			String tkn = dataStore.getToken();
			if (tkn != null) {
				PolicyRecord policy = ExpiryPolicy.parse(tkn);
				sid = policy.getSessionId();
				hasApp = (policy.getAppLevel() == 1);
				noBio = (policy.getAppNoBiometricLevel() == 1);
			} else {
				sid = "0dc42f71-4c25-4ebf-b3b9-8537d59bf089";
				noBio = false;
				hasApp = false;
			}
			boolean offline;
			boolean forceApp;
			if (optionalParams != null) {
				forceApp = Boolean.parseBoolean((String) optionalParams.get("AeraAppPinOnline"));
				if (Boolean.parseBoolean((String) optionalParams.get("AeraAppPinOffline"))) {
					offline = true;
					forceApp = true;
				} else {
					offline = false;
				}
			} else {
				offline = false;
				forceApp = false;
			}

			AuthSettings currentReport = AuthSettings.unpack(dataStore.getCompatReport());
			// Only AUTH and SIGN with the SCA key go through the PIN decision; other kinds and key
			// types keep the plain signing intent.
			if ((KeyPurpose.AUTH.equals(signRequest.getKey()) || KeyPurpose.SIGN.equals(signRequest.getKey()))
					&& signRequest.getAlgorithm().equals(ProtocolType.SCA)) {
				if (hasApp) {
					pendingAppPinIntent = new Intent(activity, PActivity.class);
					pendingAppPinIntent.putExtra("signReq", sessionState);
					pendingAppPinIntent.putExtra("sdkId", sdkId);
					pendingAppPinIntent.putExtra("sid", sid);
					pendingAppPinIntent.putExtra("offline", offline);
				}
				// When the PIN is available, PIN entry is used when forced or level 3 is missing,
				// when level 3 was missing at registration, or when biometrics are disabled by
				// policy; the plain signing intent is kept to resume afterwards.
				if (hasApp && ((forceApp || !compatReport.isLevel3Configured()) ||
						currentReport != null && !currentReport.isLevel3Configured() ||
						noBio)
				) {
					logger.debug("hint: " + forceApp + ", currentComp: " + compatReport);
					// True only when both the live and the stored report have level 3 and the
					// policy allows biometrics.
					sessionState.setBiometricRequired(
							compatReport.isLevel3Configured() &&
									(currentReport != null && currentReport.isLevel3Configured())
									&& !noBio);
					// The plain intent is kept in pendingIntent, so that result 12024 from the PIN
					// screen can relaunch it with the biometric key.
					pendingIntent = signingIntent;
					activity.startActivityForResult(pendingAppPinIntent, 11336);

					return;
				}
				// Reached when the PIN is not used. Missing level 3, or no PIN together with a
				// stored report that lacks level 3, or a no-biometric policy, means nothing can
				// sign. For example, no PIN, biometrics allowed and level 3 in both reports passes
				// on to SCA_BIO.
				if (!compatReport.isLevel3Configured() || !currentReport.isLevel3Configured() && !hasApp || noBio) {
					startErrorActivity(activity, UsageActivity.class, new SdkError(ErrorCode.BIOMETRIC_NOT_ENROLLED, activity.getString(StringIds.SIGNING_UNAVAILABLE), activity.getString(StringIds.REINITIALIZE_SUGGESTION)), 11336);
					return;
				}
				// The request moves to the biometric key. When a PIN exists, the completed flag
				// changes the prompt status text in startKeySigning.
				sessionState.setKeyType(ProtocolType.SCA_BIO);
				if (hasApp) {
					sessionState.setCompleted(true);
				}
			}
		} else {
			// Outside biometric-or-PIN mode, biometrics are asked for whenever the key type is not
			// SCA_BIO.
			sessionState.setBiometricRequired(!ProtocolType.SCA_BIO.equals(signRequest.getAlgorithm()));
		}

		// ID_SIGN needs an idSignUrl option. In production its host must pass isServiceHost. The
		// flow runs in InitializationActivity with request code 11339, carrying both the signing
		// state and an ID-sign config.
		if (KeyPurpose.ID_SIGN.equals(signRequest.getKey())) {
			String idSignUrl = null;
			if (optionalParams == null) {
				errorMessage = "Parameters can not be null";
			} else {
				idSignUrl = (String) optionalParams.get("idSignUrl");
				if (!Args.isNotEmpty(idSignUrl)) {
					errorMessage = "Parameter [idSignUrl] can not be null";
				} else {
					errorMessage = null;
				}
			}
			if (errorMessage != null) {
				SdkError invalidSignError = new SdkError(ErrorCode.SIGNING_ERROR,
						activity.getString(StringIds.SIGNING_FAILED), "", errorMessage);
				startErrorActivity(activity, UsageActivity.class, invalidSignError, 11339);
				return;
			}
			logger.info("startUserAuthenticationForSignature");

			final String signUrl;
			try {
				URL url = new URL(idSignUrl);
				if (productionMode && !isServiceHost(url.getHost())) {
					SdkError err = new SdkError(ErrorCode.INVALID_START_URL, activity.getString(StringIds.INVALID_START_URL));
					startErrorActivity(activity, UsageActivity.class, err, 11339);
					return;
				}
				String query = url.getQuery();
				// A URL without a query gets ?sdk=true appended; one that already has a=1 gets
				// &sdk=true.
				String s = query == null ? "?sdk=true" : "&sdk=true";
				signUrl = idSignUrl + s;
			} catch (MalformedURLException e) {
				SdkError err = new SdkError(ErrorCode.INVALID_START_URL, activity.getString(StringIds.INVALID_START_URL));
				startErrorActivity(activity, UsageActivity.class, err, 11339);
				return;
			}
			AuthConfig config = new AuthConfig();
			config.setUrl(signUrl);
			config.setIdSign(true);
			Intent intent = new Intent(activity, InitializationActivity.class);
			intent.putExtra("signReq", sessionState);
			intent.putExtra("initReq", config);
			activity.startActivityForResult(intent, 11339);
			return;
		}
		// The default path, reached by every request that no earlier branch launched or rejected.
		activity.startActivityForResult(signingIntent, 11336);
	}

	public final void handleVerificationResult(int result, Callback callback) {
		logger.debug("handleRespDir usage result: " + result);
		// Result 42 deletes the keys. The callback always receives 0, whatever the result.
		if (result == 42) {
			deleteSdk(result, null);
		}
		callback.apply(0);
	}

	@Override
	public void requestDeviceVerification(int delayMillis, Callback callback) {
		// On an initialized device the check runs at once, starting immediately only when a
		// handler is registered. Otherwise a StartupTask is posted for later.
		if (checkInitStatus().getValue() == 0) {
			runDeviceCheck(null, deviceVerificationHandler != null, result -> onDeviceCheckResult(callback, (Integer) result));
			return;
		}
		// Delays outside the open range 2000 to 5000 become 2500. For example, 3000 is kept, while
		// 2000 and 6000 both become 2500. The no-argument Handler needs the calling thread to have
		// a Looper.
		if (delayMillis <= 2000 || delayMillis >= 5000) {
			delayMillis = 2500;
		}
		Activity host = activity;
		new Handler().postDelayed(new StartupTask(this, callback, delayMillis, host), delayMillis);
	}

	public final void continueRegistration(AuthWebView webView, AuthenticationMode mode, AuthSettings compatReport,
			String token, VerificationResult result, CryptoSession tlv, Callback onSuccess, Callback onError) {
		Context context = webView.getContext();
		FingerprintSigner2 backend = new FingerprintSigner2(context);
		// KeygenTask does the key generation while the processing text is shown; it gets this
		// controller and both callbacks.
		webView.load(context.getString(StringIds.PROCESSING), new KeygenTask(this, backend, mode,
				compatReport, result, token, tlv, webView, onSuccess, onError));
	}

	/**
	 * Frees the device-check permit and deletes the keystore keys. Only positive codes are
	 * reported, so -1 deletes silently, while resetSdk (1) and the startSigning failures (2 and 3)
	 * are reported.
	 */
	public void deleteSdk(int code, Exception e) {
		DeviceCheck.release();
		if (code > 0) {
			ErrorReporter.sendErrorReportWithCode(activity, getSessionIdOrDefault(), getSdkId(), "deleteSdk:" + code, e);
		}
		new KeystoreKeyManager(dataStore).deleteKeys();
	}

	public void showDeviceCredentialFallback() {

		KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		Intent authIntent = km.createConfirmDeviceCredentialIntent(activity.getString(StringIds.AUTH_TITLE),
				activity.getString(StringIds.SIGN_DESCRIPTION));
		// Request code 12011 is not handled by handleResponseIntent, so the listener receives it
		// through onActivityResult.
		activity.startActivityForResult(authIntent, 12011);
	}

	public final String newChallenge() {
		// A random UUID in string form, 36 characters, for example 8-4-4-4-12 hex digits with
		// hyphens.
		return UUID.randomUUID().toString();
	}

	public final AuthSettings currentCompatReport() {
		return buildCompatReport(activity);
	}

	/**
	 * Throws AttestationException rather than returning an error and returns the live report on
	 * success. An insecure keyguard fails for every mode. The biometric checks apply to
	 * biometric-only and dual mode, and to biometric-or-PIN mode only when prefFallback is true;
	 * startInitializationFlow passes skipAppPin there.
	 */
	public AuthSettings checkCompatibility(AuthenticationMode mode, boolean prefFallback) {
		AuthSettings currentComp = currentCompatReport();
		logger.debug("CompatReport: " + currentComp.toString());

		if (!currentComp.isKeyguardSecure()) {

			final String message = activity.getString(StringIds.DEVICE_NOT_SECURE);
			final String suggestion = activity.getString(StringIds.DEVICE_NOT_SECURE_SUGGESTION);
			throw new AttestationException(new SdkError(ErrorCode.DEVICE_NOT_SECURE, message, suggestion));
		}

		if (AuthenticationMode.RequireBiometricAuthentication.equals(mode) ||
				AuthenticationMode.DualModeAuthentication.equals(mode) ||
				(AuthenticationMode.RequireBiometricOrAppPinAuthentication.equals(mode) && prefFallback)) {
			// On the model matched by isPixel4, the platform check and general biometric
			// availability decide. Other devices are judged by fingerprint hardware, then
			// enrollment, then the API 29 platform check.
			if (isPixel4()) {
				if (!currentComp.isL29CanAuthenticate() || !currentComp.isBiometricAvailable()) {
					final String message = activity.getString(StringIds.BIOMETRIC_NOT_SUPPORTED);
					final String suggestion = activity.getString(StringIds.BIOMETRIC_NOT_SUPPORTED_SUGGESTION);
					throw new AttestationException(new SdkError(ErrorCode.BIOMETRIC_NOT_SUPPORTED, message, suggestion));
				}
			} else {
				if (!currentComp.isFingerprintHardware()) {
					final String message = activity.getString(StringIds.FINGERPRINT_NOT_SUPPORTED);
					final String suggestion = activity.getString(StringIds.FINGERPRINT_NOT_SUPPORTED_SUGGESTION);
					throw new AttestationException(new SdkError(ErrorCode.BIOMETRIC_NOT_SUPPORTED, message, suggestion));
				} else if (!currentComp.isFingerprintEnrolled()) {
					final String message = activity.getString(StringIds.BIOMETRIC_NOT_ENROLLED);
					final String suggestion = activity.getString(StringIds.BIOMETRIC_NOT_ENROLLED_SUGGESTION);
					throw new AttestationException(new SdkError(ErrorCode.BIOMETRIC_NOT_ENROLLED, message, suggestion));
				}
				// By this point both flags are true, so the throw below depends only on the API
				// level and the platform check.
				boolean available = currentComp.isFingerprintHardware() && currentComp.isFingerprintEnrolled();
				if (ApiLevels.atLeastQ() && !currentComp.isL29CanAuthenticate() && available) {
					final String message = activity.getString(StringIds.BIOMETRIC_NOT_ENROLLED);
					final String suggestion = activity.getString(StringIds.BIOMETRIC_NOT_ENROLLED_SUGGESTION);
					throw new AttestationException(new SdkError(ErrorCode.BIOMETRIC_NOT_ENROLLED, message, suggestion));
				}
			}
		}

		return currentComp;
	}

	/**
	 * True only in biometric-or-PIN mode, with a policy token whose app level is 1 and keys that
	 * the key manager accepts (result 0) for the stored report.
	 */
	public final boolean checkAppPinCapability() {
		int status = dataStore.getAuthModeCode();
		AuthenticationMode mode = AuthenticationMode.fromCode(status);
		final boolean available;
		if (AuthenticationMode.RequireBiometricOrAppPinAuthentication.equals(mode)) {
			String appPinKey = dataStore.getToken();
			available = appPinKey != null && ExpiryPolicy.parse(appPinKey).getAppLevel() == 1;
			if (!available) {
				logger.debug("checkDeviceCapabilityAppPIN:hasApp:" + available);
				return false;
			}
			AuthSettings current = AuthSettings.unpack(dataStore.getCompatReport());
			KeystoreKeyManager keyStoreManager = new KeystoreKeyManager(dataStore);
			int result = keyStoreManager.checkKeys(current, mode, appPinKey).getValue();

			logger.debug("checkDeviceCapabilityAppPIN:res:" + result);
			return result == 0;

		}
		return false;
	}

	/**
	 * True only when the key token can be read and the key manager reports 0 for biometric keys.
	 * Results other than 0, 3 and 7 are also sent as error reports.
	 */
	public final boolean checkBiometricCapability() {
		String keysPresent;
		try {
			keysPresent = dataStore.getKeyToken();
		} catch (Exception e) {
			logger.debug("isInitialized:ds:err:" + e.toString());
			ErrorReporter.sendErrorReportWithCode(activity, getSessionIdOrDefault(), getSdkId(), "checkForBio:result:temps", e);
			return false;
		}

		if (keysPresent == null) {

			return false;
		}

		int status = dataStore.getAuthModeCode();
		AuthenticationMode mode = AuthenticationMode.fromCode(status);
		KeystoreKeyManager keyStoreManager = new KeystoreKeyManager(dataStore);
		AuthSettings settings = AuthSettings.unpack(dataStore.getCompatReport());
		int result = keyStoreManager.checkKeysPresentForBio(settings, mode, keysPresent);

		logger.debug("checkDeviceCapabilityBiometric:keysForBio: " + result);
		if (result != 0 && result != 3 && result != 7) {
			ErrorReporter.sendErrorReportWithCode(activity, getSessionIdOrDefault(), getSdkId(), "checkForBio:result:" + result, null);
		}
		if (result == 0) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Recognises the error by matching its toString text, so the check depends on the exact
	 * wording of that error.
	 */
	public final boolean isKeyPermInvalidated(KeyResult kr) {
		return kr.getError() != null && kr.getError().toString()
				.contains("SdkUncheckedException{code=AeraError{code=SIGNING_ERROR_KEY_PERM_INVALIDATED, reason='No privateKey found'");
	}

	public final boolean isInvalidDurationError(KeyResult kr) {
		return kr.getError() != null && kr.getError().toString()
				.contains("Invalid user authentication validity duration");
	}

	@Override
	public boolean isUsable(AuthAvailability availability) {
		if (AuthAvailability.BIOMETRIC_USABLE.equals(availability)) {
			return checkBiometricCapability();
		} else if (AuthAvailability.APP_PIN_USABLE.equals(availability)) {
			return checkAppPinCapability();
		} else if (AuthAvailability.BIOMETRIC_HW.equals(availability)) {
			AuthSettings currentComp = currentCompatReport();
			logger.debug("CompatReport: " + currentComp.toString());

			return currentComp.isFingerprintHardware() || currentComp.isBiometricAvailable();
		} else {
			return false;
		}
	}

	public final SdkError buildNetworkError(Context context, Exception e) {
		final String message = context.getString(StringIds.NETWORK_ERROR);
		final String suggestion = context.getString(StringIds.NETWORK_ERROR_SUGGESTION);
		return new SdkError(ErrorCode.NETWORK_GENERAL_ERROR, message, suggestion);
	}

	public final SdkError buildSigningError(Context context, SdkError error) {
		final String message = context.getString(StringIds.SIGNING_FAILED);
		return new SdkError(ErrorCode.SIGNING_ERROR, message, null);
	}

	/**
	 * Turns the server's registration response into stored state. The body is decoded and then
	 * decrypted with the stored key. If decoding fails, the body is read as a bare number: 60060
	 * means SDK_VERSION_BLOCKED, 60061 APP_VERSION_BLOCKED, other numbers IMPORT_FINALIZE_ERROR.
	 * If it is not a number either, the response is invalid. A decrypted tag -85 carries an error
	 * code in the same way. Otherwise it stores the device id, the key, the policy token and
	 * returns the consumed "AA" value.
	 */
	public void importInitResponse(ServerResponse response, Callback onSuccess, Callback onError) {

		// Cleared first, so it is null after this call whether the import succeeds or fails.
		this.pendingTlv = null;

		if (response == null || !Args.isNotEmpty(response.getBody())) {
			logger.debug("Invalid empty response");
			final String message = activity.getString(StringIds.IMPORT_RESPONSE_INVALID);
			final SdkError error = new SdkError(ErrorCode.IMPORT_FINALIZE_ERROR, message, "", "Empty init response");
			onError.apply(new AttestationException(error));
			return;
		}

		final String responseData = response.getBody();
		final byte[] downloadedBytes;
		try {
			downloadedBytes = AuthUtils.decode(responseData);
		} catch (Exception e) {
			try {
				ErrorCode code = ErrorCode.IMPORT_FINALIZE_ERROR;
				long temp = Long.parseLong(responseData);
				// For example, a body of "60061" fails to decode and then parses as a number,
				// producing APP_VERSION_BLOCKED with technical reason "ErrorCode:60061".
				if (temp == 60060L) {
					code = ErrorCode.SDK_VERSION_BLOCKED;
				} else if (temp == 60061L) {
					code = ErrorCode.APP_VERSION_BLOCKED;
				}
				final String message = activity.getString(StringIds.IMPORT_FAILED);
				final String build = "ErrorCode:" + temp;
				onError.apply(new AttestationException(new SdkError(code, message, "", build)));
			} catch (Exception e2) {
				logger.debug("unpackInitResponse failed " + "[length=" + responseData.length() + "]" + ": "
						+ e.toString());
				final String message = activity.getString(StringIds.IMPORT_RESPONSE_INVALID);
				final SdkError error = new SdkError(ErrorCode.IMPORT_FINALIZE_ERROR, message);
				onError.apply(new AttestationException(error, e2));
			}
			return;
		}

		CryptoSession session;
		try {
			AttestedKeyGenerator gen = new AttestedKeyGenerator();
			byte[] decryptedBytes = gen.decryptWithStoredKey(downloadedBytes);
			session = CryptoSession.parse(decryptedBytes);
		} catch (Exception e) {
			logger.debug("unpackInitResponse failed " + "[length=" + responseData.length() + "]" + ": "
					+ e.toString());
			final String message = activity.getString(StringIds.IMPORT_RESPONSE_INVALID);
			final SdkError error = new SdkError(ErrorCode.IMPORT_FINALIZE_ERROR, message);
			onError.apply(new AttestationException(error, e));
			return;
		}

		try {
			if (session.containsKey(-85)) {
				String errRaw = new String(session.get(-85).getValue(), StandardCharsets.UTF_8);
				ErrorCode code = ErrorCode.IMPORT_FINALIZE_ERROR;
				long errParsed = Long.parseLong(errRaw);
				if (errParsed == 60060L) {
					code = ErrorCode.SDK_VERSION_BLOCKED;
				} else if (errParsed == 60061L) {
					code = ErrorCode.APP_VERSION_BLOCKED;
				}
				final String message = activity.getString(StringIds.IMPORT_FAILED);
				final String build = "ErrorCode:" + errParsed;
				onError.apply(new AttestationException(new SdkError(code, message, "", build)));
				return;
			}
		} catch (Exception e) {
			logger.error("importResponse failed handling errorCode", e);
			final String message = activity.getString(StringIds.IMPORT_FAILED);
			final SdkError error = new SdkError(ErrorCode.IMPORT_FINALIZE_ERROR, message);
			onError.apply(new AttestationException(error, e));
		}

		try {
			// Tag -96 is the server-assigned device id. If present and non-empty it replaces the
			// stored id, so getSdkId changes after import.
			String opDeviceId = AuthUtils.encodeToString(session.get(-96).getValue());
			if (Args.isNotEmpty(opDeviceId)) {
				dataStore.setDeviceId(opDeviceId);
			}

			TlvField keyField = session.get(-95);

			// A raw symmetric key (tag -95) is imported directly. Otherwise a wrapped key (tag
			// -91) is unwrapped into the keystore under the wrap alias. With neither tag, no key
			// is stored.
			if (keyField != null) {
				AesGcmCipher cipher = new AesGcmCipher();

				byte[] encodedKey = keyField.getValue();
				cipher.importKey(KeystoreKeyManager.symKeyAlias, encodedKey);
			} else {
				TlvField wrappedField = session.get(-91);
				if (wrappedField != null) {

					KeyStoreWriter writer = new KeyStoreWriter();

					byte[] encodedKey = wrappedField.getValue();
					writer.storeKey(KeystoreKeyManager.wrapKeyAlias, KeystoreKeyManager.symKeyAlias, encodedKey);
				}
			}

			// The policy starts with the current session id, a count of 0 and the current time.
			// The count defaults to 3 and the timeout to 259200000 when tags -88 and -87 are
			// missing.
			PolicyRecord policy = new PolicyRecord();
			policy.setSessionId(this.sessionId);
			policy.setLastCount(0);
			policy.setLastTimestamp(System.currentTimeMillis());
			if (session.containsKey(-88)) {
				policy.setPolicyCount(Encodings.decodeCount(session.getBytes(-88)));
			} else {
				policy.setPolicyCount(3);
			}
			if (session.containsKey(-87)) {
				policy.setPolicyTimeout(Encodings.decodeTimeout(session.getBytes(-87)));
			} else {
				policy.setPolicyTimeout(259200000L);
			}
			// The app PIN level comes from tag -86, else 0; checkAppPinCapability and startSigning
			// later require it to be 1.
			policy.setAppLevel(session.containsKey(-86) ? Encodings.decodeLevel(session.get(-86).getValue()) : 0);
			policy.setAppNoBiometricLevel(this.appPinMode ? 1 : 0);

			String preInitToken = ExpiryPolicy.encodeToString(policy);
			if (preInitToken != null) {
				dataStore.setToken(preInitToken);
			}

			// The "AA" value is read and then removed, so it is returned to the caller once. The
			// key-generation steps that read it must run before this import.
			String preInitSecret = dataStore.getValue("AA");
			dataStore.putString("AA", null);

			final Label result = new Label();
			result.setValue(preInitSecret);
			logger.debug("SDK Initialized and ready");
			onSuccess.apply(result);
		} catch (Exception e) {
			logger.error("importResponse failed", e);
			final String message = activity.getString(StringIds.IMPORT_FAILED);
			final SdkError error = new SdkError(ErrorCode.IMPORT_FINALIZE_ERROR, message);
			onError.apply(new AttestationException(error, e));
		}
	}

	@Override
	public int getInitializationStatus() {
		KeyResult kr = this.checkInitStatus();
		int statusCode = kr.getValue();
		DebugLog.log("1002");
		// 1002 (no key token) is the normal state of a device that was never registered, so only
		// other non-zero codes are reported.
		if (statusCode != 0 && statusCode != 1002) {
			ErrorReporter.sendErrorReportWithCode(activity, getSessionIdOrDefault(), getSdkId(), "isInitialized:result:" + statusCode, kr.getError());
		}
		return statusCode;
	}

	/**
	 * Biometric fallback after the device-credential path failed. It needs pendingTlv, challenge,
	 * progressView, compatReport, authMode and authUrl from the earlier registration steps. It
	 * sets tag -20 to 1, creates the level-1 biometric key, has the registration signed, encrypts
	 * the payload, sends it, imports the response and posts the result on progressView.
	 */
	public void initializationBioFallback(final ResultCallback2 resultCallback, final Callback errorCallback) {

		try {
			logger.debug("initializationBioFallback");

			pendingTlv.putInt(-20, 1);

			KeystoreKeyManager keyManager = new KeystoreKeyManager(dataStore);

			keyManager.generateL1Key(pendingTlv, getSdkId().getBytes(StandardCharsets.UTF_8), AuthUtils.decode(dataStore.getValue("AA")));
		} catch (Exception e) {
			logger.error("Failed to generate l1key", e);
			SdkError error = new SdkError(ErrorCode.INITIALIZATION_SECURE_REQUEST_ERROR, e.getMessage(), null);
			errorCallback.apply(new AttestationException(error, e));
			return;
		}
		final Callback<SecureRequest> resultPayload = new Callback<SecureRequest>() {

			@Override
			public void apply(SecureRequest request) {
				byte[] protectedPayload;
				try {
					CryptoHelper cryptoHelper = new CryptoHelper();

					// Unlike sendInitPayload, which sends the request as given, this path encrypts
					// the whole payload with the embedded key before sending.
					protectedPayload = cryptoHelper.encryptWithEmbeddedKey(request.getPayload());
					logger.debug("PL " + "[len=" + protectedPayload.length + "]");
				} catch (Exception e) {
					logger.error("Failed to protect msg", e);
					SdkError error = new SdkError(ErrorCode.INITIALIZATION_SECURE_REQUEST_ERROR, e.getMessage(),
							null);
					errorCallback.apply(new AttestationException(error, e));
					return;
				}
				request.setPayload(protectedPayload);
				final Callback<ServerResponse> responseCallback = new Callback<ServerResponse>() {

					@Override
					public void apply(final ServerResponse response) {
						Callback<Label> onSuccess = new Callback<Label>() {

							@Override
							public void apply(final Label result) {
								progressView.post(new Runnable() {

									@Override
									public void run() {
										AuthResult authResult = AuthResult.success(result.getValue());
										resultCallback.onResult(authResult);
									}
								});
							}
						};
						importInitResponse(response, onSuccess, errorCallback);
					}
				};
				sendPayloadTask(progressView, request, authUrl, sessionToken, responseCallback, errorCallback);
			}
		};
		signFallbackRegistration(progressView, authMode, compatReport, pendingTlv, challenge, resultPayload, errorCallback);
	}

	@Override
	public void resetSdk() {
		// Code 1 is positive, so a reset is reported before the keys are deleted.
		deleteSdk(1, null);

	}

	/**
	 * Sets up one registration. It validates the options, derives the endpoints, wipes the old
	 * keys, checks the device, and starts early key generation, device verification and the web
	 * authentication page. It returns the web view in every case. Errors go to errorCallback, and
	 * the view is still returned so the caller can show it.
	 */
	public AuthWebView startInitializationFlow(final Activity activity, final AuthConfig initReq, final ResultCallback2 resultCallback, final Callback errorCallback) {

		final AuthenticationMode initMode = initReq.getMode();
		// Preferred-biometric mode gets its own success prompt text; every other mode uses the
		// default.
		final int statusMessageId = AuthenticationMode.PreferBiometricAuthentication.equals(initMode) ? StringIds.PROMPT_PREFER_BIOMETRIC : StringIds.PROMPT_DEFAULT;
		String successStatusMessage = this.activity.getString(statusMessageId);
		final AuthWebView webView = new AuthWebView(activity, this.activity.getString(StringIds.AUTH_TITLE),
				this.activity.getString(StringIds.REGISTRATION_DESCRIPTION), successStatusMessage, false);

		String url = initReq.getUrl();
		this.authMode = initMode;
		this.sessionId = initReq.getSessionId();
		forceSls = initReq.getPreferSls();
		skipAppPin = initReq.isSkipAppPin();
		skipBiometric = initReq.isSkipBiometric();
		// PIN-only registration applies only to the biometric-or-PIN mode when the PIN is
		// mandatory.
		appPinMode = AuthenticationMode.RequireBiometricOrAppPinAuthentication.equals(initMode) && initReq.isAppPinMandatory();
		// Skipping both the PIN and biometrics leaves no way to sign, and skipping a mandatory PIN
		// contradicts itself, so both are rejected.
		if (skipAppPin && skipBiometric) {
			final String message = this.activity.getString(StringIds.GENERAL_ERROR);
			final String reason = "Invalid input parameters";
			final SdkError error = new SdkError(ErrorCode.INVALID_INPUT_DATA, message, reason);
			errorCallback.apply(new AttestationException(error));
			return webView;
		}
		if (skipAppPin && appPinMode) {
			final String message = this.activity.getString(StringIds.GENERAL_ERROR);
			final String reason = "Invalid input parameters";
			final SdkError error = new SdkError(ErrorCode.INVALID_INPUT_DATA, message, reason);
			errorCallback.apply(new AttestationException(error));
			return webView;
		}
		if (initReq.getVariant() != null) {
			this.variant = Integer.valueOf(initReq.getVariant());
		}

		// derive the authentication and report endpoints from the start URL
		final String preInitUrl;
		final String reportUrl;
		final String startUrl;
		try {
			URL parsedUrl = new URL(url);
			boolean production = productionMode;
			if (production && !isServiceHost(parsedUrl.getHost())) {
				final SdkError error = new SdkError(ErrorCode.INVALID_START_URL, this.activity.getString(StringIds.INVALID_START_URL), null);
				errorCallback.apply(new AttestationException(error));
				return webView;
			}
			// Production chooses between two fixed endpoint pairs by whether the start URL path
			// contains the authentications segment.
			if (production) {
				if (url.contains("/aid/authentications")) {
					preInitUrl = "https://api.idservice.example/aid/authentications/aid";
					reportUrl = "https://api.idservice.example/aid/signatures/sdk/report";
				} else {
					preInitUrl = "https://api.idservice.example/identitymodule/authentications/aid";
					reportUrl = "https://api.idservice.example/identitymodule/signatures/sdk/report";
				}
			} else {
				if (url.contains("/view/dev/")) {
					preInitUrl = "https://api-dev.idservice.example/identitymodule/authentications/aid";
					reportUrl = "https://api-dev.idservice.example/identitymodule/signatures/sdk/report";
				} else if (url.contains("/view/test/")) {
					preInitUrl = "https://api-test.idservice.example/identitymodule/authentications/aid";
					reportUrl = "https://api-test.idservice.example/identitymodule/signatures/sdk/report";
				} else if (url.contains("/view/staging/")) {
					preInitUrl = "https://api-staging.idservice.example/identitymodule/authentications/aid";
					reportUrl = "https://api-staging.idservice.example/identitymodule/signatures/sdk/report";
				} else if (url.contains("/aid/authentications")) {
					String environment = url.substring(url.indexOf("https://api-") + 12, url.indexOf(".idservice.example"));
					preInitUrl = "https://api-" + environment + ".idservice.example/aid/authentications/aid";
					reportUrl = "https://api-" + environment + ".idservice.example/aid/signatures/sdk/report";
				} else {
					String host = parsedUrl.getHost();
					// Only port 4443 is kept in the derived host; any other explicit port is
					// dropped from the endpoints.
					if (parsedUrl.getPort() == 4443) {
						host = host + ":" + parsedUrl.getPort();
					}
					preInitUrl = "https://" + host + "/demo-merchant/sdk/authentications/aid";
					reportUrl = "https://" + host + "/demo-merchant/sdk/report";
				}
				// The report URL is saved under "u" only outside production.
				this.dataStore.putString("u", reportUrl);
			}
			startUrl = url + (parsedUrl.getQuery() == null ? "?sdk=true" : "&sdk=true");
		} catch (MalformedURLException e) {
			final SdkError error = new SdkError(ErrorCode.INVALID_START_URL, this.activity.getString(StringIds.INVALID_START_URL), null);
			errorCallback.apply(new AttestationException(error, e));
			return webView;
		}
		// The old device id is read before deleteSdk wipes the keys, so it can still be sent as
		// tag 34 once early key generation succeeds.
		final String sdkId = dataStore.getDeviceId();
		deleteSdk(-1, null);
		authUrl = preInitUrl;
		final AuthSettings compatReport;
		try {
			// prefFallback is skipAppPin here, so biometric-or-PIN registration without the PIN
			// must meet the biometric checks.
			compatReport = checkCompatibility(initMode, skipAppPin);
		} catch (AttestationException e) {
			logger.error("checkCompatibilityThrow:" + initMode, e);
			errorCallback.apply(e);
			return webView;
		}

		if (AuthenticationMode.RequireSecureLockScreenAuthentication.equals(initMode)) {
			// In secure-lock-screen mode level 3 is forced off, which makes signRegistration
			// always use device-credential confirmation.
			compatReport.setLevel3Configured(false);
		}

		final String challenge = newChallenge();
		// The UUID characters are all ASCII, so the default-charset bytes are 36 bytes. The same
		// array is passed for both byte arguments of the early task.
		final byte[] nbid = challenge.getBytes();
		final Callback<CryptoSession> onEarlySuccess = new Callback<CryptoSession>() {

			@Override
			public void apply(final CryptoSession tlvSession) {
				logger.debug("Early gen done");
				pendingTlv = tlvSession;
				// The store is initialized only after early key generation succeeds, and that is
				// also when pendingTlv is first set. A failure leaves the store as deleteSdk left
				// it.
				dataStore.initialize(challenge, initMode, compatReport);
				dataStore.putLong("AD", compatReport.pack());
				dataStore.setSamsungFingerprintDisabled(initReq.isSamsungFingerprintDisabled());
				try {
					if (Args.isNotEmpty(sdkId)) {
						// Sent as ISO-8859-1 bytes. That charset is always available, so the empty
						// catch below does not run in practice.
						pendingTlv.putBytes(34, sdkId.getBytes("ISO-8859-1"));
					}
				} catch (UnsupportedEncodingException e) {

				}
			}
		};

		final Callback<Exception> onEarlyFailure = new Callback<Exception>() {

			@Override
			public void apply(final Exception error) {
				logger.error("Early gen failed: " + error.toString(), error);
				final String message = IdentityController.this.activity.getString(StringIds.INITIALIZATION_FAILED);
				final String suggestion = IdentityController.this.activity.getString(StringIds.TRY_AGAIN);
				final SdkError aError = new SdkError(ErrorCode.KEYGEN_ERROR, message, suggestion);
				errorCallback.apply(new AttestationException(aError, error));
			}
		};
		final EarlyKeyGenTask earlytask = new EarlyKeyGenTask(new FingerprintSigner2(this.activity), compatReport, nbid, nbid, onEarlySuccess,
				onEarlyFailure);
		// Device verification is started only when the start URL has a sid parameter. If it fails,
		// updateAuthPendingFlag with a null code clears authPending for the biometric-only modes.
		final String sid = extractSessionId(startUrl);
		final PolicyRecord policy = new PolicyRecord();
		policy.setSessionId(sid);
		policy.setLastCount(0);
		Activity ctx = this.activity;
		if (sid != null) {
			final Callback<SdkError> onDvFailure = new Callback<SdkError>() {

				@Override
				public void apply(final SdkError aError) {
					logger.info("deviceVerification:failed: " + aError);
					updateAuthPendingFlag(initMode, null);
				}
			};
			DeviceVerifyTask dvTask = new DeviceVerifyTask(ctx, policy, dataStore, reportUrl, null,
					deviceVerificationHandler, compatReport, initMode, null,
					new ResultCodeHandler(this, ctx, policy, reportUrl, compatReport, initMode),
					onDvFailure);
			dvTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}
		final DVResultCallback inLoadCallback = new DVResultCallback(this, errorCallback, webView, initMode, compatReport, challenge, resultCallback);
		// The early task is started after the page load has been scheduled; DVResultCallback takes
		// the page's result and continues the registration.
		runTaskWithProgress(webView, startUrl, earlytask, inLoadCallback, errorCallback);
		return webView;
	}

	@Override
	public String getVersion() {
		return "1.64";
	}

	@Override
	public void startInitialization(AuthenticationMode mode, String authUrl, Map authOptions) {
		if (Args.anyNull(activity, mode) || !Args.isNotEmpty(authUrl)) {
			SdkError sdkError = new SdkError(ErrorCode.INITIALIZATION_ERROR,
					activity.getString(StringIds.INITIALIZATION_FAILED), null, "Invalid input parameter");
			startErrorActivity(activity, InitializationActivity.class, sdkError, 11335);
			return;
		}


		String sessionId;
		try {
			URL url = new URL(authUrl);
			if (productionMode && !isServiceHost(url.getHost())) {
				SdkError err = new SdkError(ErrorCode.INVALID_START_URL, activity.getString(StringIds.INVALID_START_URL), null);
				startErrorActivity(activity, InitializationActivity.class, err, 11335);
				return;
			}
			sessionId = extractSessionId(authUrl);

		} catch (Exception e) {
			SdkError err = new SdkError(ErrorCode.INVALID_START_URL, activity.getString(StringIds.INVALID_START_URL), null);
			startErrorActivity(activity, InitializationActivity.class, err, 11335);
			return;
		}
		// Set only after the URL checks pass, so a rejected start leaves the flag as it was.
		authPending.set(true);

		logger.info("startInitialization");

		AuthConfig initReq = new AuthConfig();
		initReq.setUrl(authUrl);
		initReq.setSessionId(sessionId);
		initReq.setMode(mode);
		initReq.setAuthOnly(false);
		if (authOptions != null) {
			if (authOptions.get("prefBioModeGotoSls") != null) {
				initReq.setPreferSls(Boolean.parseBoolean((String) authOptions.get("prefBioModeGotoSls")));
			}
			initReq.setSamsungFingerprintDisabled(Boolean.parseBoolean((String) authOptions.get("samsungFingerprintFeatureDisable")));
			initReq.setSkipAppPin(Boolean.parseBoolean((String) authOptions.get("AeraAppPinSkipAppPin")));
			// Skipping the PIN makes it non-mandatory. Otherwise the PIN is mandatory unless
			// AeraAppPinAllowUserSkip is true.
			if (initReq.isSkipAppPin()) {

				initReq.setAppPinMandatory(false);
			} else {
				initReq.setAppPinMandatory(!Boolean.parseBoolean((String) authOptions.get("AeraAppPinAllowUserSkip")));
			}
			initReq.setSkipBiometric(Boolean.parseBoolean((String) authOptions.get("AeraAppPinSkipBio")));
			if (authOptions.get("AeraVariant") != null) {
				try {
					int varVal = Integer.valueOf((String) authOptions.get("AeraVariant"));
					// Accepts 0 to 100 inclusive. For example, "101", "-1" or a non-number each
					// end in INVALID_VARIANT.
					if (varVal < 0 || varVal > 100) {
						throw new IllegalArgumentException("Variant value illegal");
					}
					initReq.setVariant(String.valueOf(varVal));
				} catch (Exception e) {
					SdkError err = new SdkError(ErrorCode.INVALID_INPUT_DATA, activity.getString(StringIds.INVALID_VARIANT), null);
					startErrorActivity(activity, InitializationActivity.class, err, 11335);
					return;
				}
			}
			if (authOptions.get("AeraVerify") != null) {
				verifyEnabled.set(Boolean.parseBoolean((String) authOptions.get("AeraVerify")));
			}
		}
		Intent initIntent = new Intent(activity, InitializationActivity.class);
		initIntent.putExtra("initReq", initReq);
		activity.startActivityForResult(initIntent, 11335);
	}

	/**
	 * Switches a failed device-credential registration to the biometric fallback. It marks the
	 * store ready, sets the manufacturer-fingerprint flag so that API 28 and above take the system
	 * prompt path, and turns off forced device credential. Then it finishes the hosting activity
	 * with RESULT_OK and the result, or with 12023 and a failure result.
	 */
	public final void finishWithUadFlip(Exception e) {
		logger.error("Failed in signRegistrationAfterDeviceCredentialIntent:UADoinFlip", e);
		dataStore.setReady(true);
		dataStore.setSamsungFingerprintDisabled(true);
		forceSls = Boolean.FALSE;

		ResultCallback2 innerCallback = new ResultCallback2() {
			@Override
			public void onResult(AuthResult authResult) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra(BundleKeys.initializationBundleName, authResult);
				activity.setResult(Activity.RESULT_OK, resultIntent);
				activity.finish();
			}
		};
		Callback<AttestationException> innerErrorCallback = new Callback<AttestationException>() {

			@Override
			public void apply(AttestationException ex) {
				ErrorReporter.sendErrorReportWithDetails(activity, sessionId, authMode, "signRegistrationAfterDeviceCredentialIntent", ex);
				Intent resultIntent = new Intent();
				resultIntent.putExtra(BundleKeys.initializationBundleName, AuthResult.failure(ex.getError()));
				activity.setResult(12023, resultIntent);
				activity.finish();
			}
		};
		initializationBioFallback(innerCallback, innerErrorCallback);
	}

	public final void startErrorActivity(Activity activity, Class<?> intentClass, SdkError aError, int requestCode) {
		// The target activity receives the error in the "aeraError" extra and returns it with the
		// given request code.
		Intent intent = new Intent(activity, intentClass);
		intent.putExtra("aeraError", aError);
		activity.startActivityForResult(intent, requestCode);
	}

	public final void deliverSigningError(String errorMessage, int requestCode) {
		String message = activity.getString(StringIds.SIGNING_FAILED);
		SdkError sdkError = new SdkError(ErrorCode.SIGNING_ERROR, message, "", errorMessage);
		Intent intent = new Intent(activity, UsageActivity.class);
		intent.putExtra("aeraError", sdkError);
		activity.startActivityForResult(intent, requestCode);
	}

	public final void onDeviceCheckResult(Callback onSuccess, Integer result) {
		// Adapts the runDeviceCheck callback to handleVerificationResult, so a result of 42
		// deletes the keys and the caller always gets 0.
		handleVerificationResult(result, onSuccess);
	}

	/**
	 * Shows the loading text and then lets the auth handler open the URL, hiding the loading text
	 * once the page loads. Only SSL, initialization, cancellation and BANKID_FAILED errors reach
	 * onError; any other error is shown inside the web view and not passed on. The early task, if
	 * any, starts after this is scheduled.
	 */
	public final void runTaskWithProgress(final AuthWebView webView, final String url, EarlyKeyGenTask earlyTask,
			final Callback onSuccess, final Callback onError) {
		webView.load(webView.getContext().getString(StringIds.LOADING), new Runnable() {

			@Override
			public void run() {
				webView.getAuthHandler().execute(url, new Runnable() {

					@Override
					public void run() {
						webView.hideLoading();
					}
				}, new Callback<SdkError>() {

					@Override
					public void apply(SdkError error) {
						if (!ErrorCode.NETWORK_SSL_ERROR.equals(error.getCode())
								&& !ErrorCode.INITIALIZATION_ERROR.equals(error.getCode())
								&& !ErrorCode.USER_CANCELLED.equals(error.getCode())
								&& !ErrorCode.BANKID_FAILED.equals(error.getCode())) {
							webView.showError(error);
							return;
						}
						onError.apply(new AttestationException(error));
					}
				}, onSuccess);
			}
		});
		if (earlyTask != null) {
			try {
				// AsyncTask.executeOnExecutor throws IllegalStateException when the task has
				// already been run, so a task passed twice is ignored here.
				earlyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} catch (IllegalStateException e) {
			}
		}
	}

	public final void sendPayloadTask(AuthWebView webView, SecureRequest request, String url, String token,
			Callback onSuccess, Callback onError) {
		Context context = webView.getContext();
		// The payload is encoded with AuthUtils.encode and placed in a one-field JSON object; it
		// is expected to contain no quote characters, since it is not escaped.
		String body = "{\"b64payload\":\"" + AuthUtils.encode(request.getPayload()) + "\"}";
		webView.loadWithCallbacks(context.getString(StringIds.SENDING),
				new SendTask(this, url, body, token, onSuccess, webView, onError, context), new Runnable() {

					@Override
					public void run() {
						// Cancelling only logs; the send task is not stopped.
						logger.debug("Task Cancel");
					}
				});
	}

	public void sendInitPayload(final AuthWebView webView, SecureRequest request, final ResultCallback2 resultCallback,
			final Callback errorCallback) {
		// Posts through webView.post after a successful import, unlike the error path, which calls
		// errorCallback directly.
		sendPayloadTask(webView, request, authUrl, sessionToken, new Callback<ServerResponse>() {

			@Override
			public void apply(ServerResponse response) {
				importInitResponse(response, new Callback<Label>() {

					@Override
					public void apply(final Label result) {
						webView.post(new Runnable() {

							@Override
							public void run() {
								AuthResult authResult = AuthResult.success(result.getValue());
								resultCallback.onResult(authResult);
							}
						});
					}
				}, errorCallback);
			}
		}, errorCallback);
	}

	/**
	 * Adds device details to the registration request, then either opens the PIN screen or signs
	 * with biometrics or device credential. Tags: 25 package name, 23 android_id, -9 packed
	 * report, 44 app version code. It also stores challenge, progressView and compatReport for the
	 * later fallback and PIN steps.
	 */
	public final void signRegistrationRequest(AuthWebView webView, AuthenticationMode mode, AuthSettings compatReport,
			final CryptoSession tlv, byte[] challenge, final Callback onSuccess, final Callback onError) {
		Context context = webView.getContext();
		FingerprintSigner2 backend = new FingerprintSigner2(context);
		String packageName = this.activity.getPackageName();
		Charset charset = StandardCharsets.UTF_8;
		tlv.putBytes(25, packageName.getBytes(charset));
		tlv.putBytes(23, Settings.Secure.getString(this.activity.getContentResolver(), "android_id").getBytes(charset));
		tlv.putLong(-9, compatReport.pack());
		try {
			if (ApiLevels.atLeastP()) {
				// getLongVersionCode exists from API 28; below it the int versionCode field is
				// used. A failed lookup leaves tag 44 out.
				tlv.putString(44, String.valueOf(this.activity.getPackageManager()
						.getPackageInfo(this.activity.getPackageName(), 0).getLongVersionCode()));
			} else {
				tlv.putString(44, String.valueOf(this.activity.getPackageManager()
						.getPackageInfo(this.activity.getPackageName(), 0).versionCode));
			}
		} catch (Exception e) {
		}
		// The channel, SNR and SNM values are used once: each goes into its tag (35, 37, 38) and
		// is then removed from the store.
		String channel = dataStore.getValue("CH");
		if (Args.isNotEmpty(channel)) {
			tlv.putBytes(35, AuthUtils.decode(channel));
			dataStore.putString("CH", null);
		}
		String snr = dataStore.getValue("SNR");
		if (Args.isNotEmpty(snr)) {
			tlv.putBytes(37, snr.getBytes(StandardCharsets.UTF_8));
			dataStore.putString("SNR", null);
		}
		String snm = dataStore.getValue("SNM");
		if (Args.isNotEmpty(snm)) {
			tlv.putBytes(38, snm.getBytes(StandardCharsets.UTF_8));
			dataStore.putString("SNM", null);
		}
		final boolean allowFallback = AuthenticationMode.PreferBiometricAuthentication.equals(mode);
		this.challenge = challenge;
		progressView = webView;
		this.compatReport = compatReport;
		// In biometric-or-PIN mode without skipAppPin, the PIN screen (request code 12012) is
		// started. Biometrics are offered as a fallback when level 3 is present and neither
		// PIN-only mode nor skipBiometric applies; selection needs only level 3 and not PIN-only
		// mode.
		if (AuthenticationMode.RequireBiometricOrAppPinAuthentication.equals(mode) && !skipAppPin) {
			Intent intent = new Intent(this.activity, PActivity.class);
			AuthConfig initReq = new AuthConfig();
			initReq.setUrl("NURL");
			intent.putExtra("initReq", initReq);
			intent.putExtra("sid", initReq.getSessionId());
			intent.putExtra("sdkId", getSdkId());
			intent.putExtra("bioFallback", compatReport.isLevel3Configured() && !appPinMode && !skipBiometric);
			intent.putExtra("bioSelection", compatReport.isLevel3Configured() && !appPinMode);
			this.activity.startActivityForResult(intent, 12012);
			return;
		}
		signRegistration(context, backend, webView, compatReport, mode, challenge, new ResultCallback() {
			@Override
			public void onError(int code, String message) {
				logger.debug("onAuthenticationError: " + code + " " + message);
				onError.apply(new AttestationException(new SdkError(ErrorCode.SIGNING_ERROR, message, null, "BPIErr:" + code)));
			}

			@Override
			public void onSuccess() {
				logger.debug("onSigningCancelled, allow fallback: " + allowFallback);
				if (allowFallback) {
					showDeviceCredentialFallback();
					return;
				}
				deleteSdk(-1, null);
				onError.apply(new AttestationException(new SdkError(ErrorCode.SIGNING_ERROR, "Cancelled")));
			}

			@Override
			public void onFinish() {
				logger.debug("onSigningFallback, allow fallback: " + allowFallback);
				if (allowFallback) {
					showDeviceCredentialFallback();
					return;
				}
				deleteSdk(-1, null);
				onError.apply(new AttestationException(new SdkError(ErrorCode.SIGNING_ERROR, "Cancelled")));
			}

			@Override
			public void onData(Payload result) {
				tlv.putBytes(2, result.getData());
				byte[] bytes = tlv.toBytes();
				onSuccess.apply(SecureRequest.of(bytes));
			}

			@Override
			public void onFailure(AttestationException ex) {
				logger.debug("onSigningFailed, NOT ignoring. Reason: " + ex);
				deleteSdk(-1, null);
				onError.apply(ex);
			}
		});
	}

	/**
	 * Result codes: 10 means not initialized, 8 means no check is due because the policy has not
	 * expired and no challenge was given, 32 means another check holds the permit. Otherwise a
	 * DeviceCheck runs, and its callback releases the permit before passing on the result. A
	 * non-null challenge always forces a check.
	 */
	public final void runDeviceCheck(UUID challenge, boolean startImmediate, final Callback callback) {
		final AuthenticationMode mode;
		try {
			mode = currentAuthMode();
		} catch (AttestationException e) {
			callback.apply(10);
			return;
		}
		PolicyRecord policy = ExpiryPolicy.parse(this.dataStore.getToken());
		long nextCheck = this.dataStore.getExpiry();
		if (challenge == null && !ExpiryPolicy.isExpired(policy, nextCheck)) {
			logger.debug("Not doing check");
			dataStore.setDeviceCheckStatus(8);
			callback.apply(8);
			return;
		}
		if (!DeviceCheck.tryAcquire()) {
			callback.apply(32);
			return;
		}

		policy.setLastCount((int) nextCheck);
		Activity ctx = activity;

		DeviceCheck check = new DeviceCheck(ctx, policy, this.dataStore, ErrorReporter.getReportUrl(ctx),
				getSdkId(), deviceVerificationHandler, currentCompatReport(), mode, challenge,
				null, startImmediate, new Callback<Integer>() {

			@Override
			public void apply(Integer result) {
				DeviceCheck.release();
				callback.apply(result);
			}
		});
		check.start();

	}

	/**
	 * Like runDeviceCheck, but it needs a handler, otherwise status 2 and an error. It also
	 * answers 32 when StatusResolver reports the status as still valid. A verification task result
	 * of 20 starts one more task whose result goes straight to successCallback, so there is at
	 * most one retry.
	 */
	public final void runDeviceVerification(final UUID challenge, final Callback successCallback, final Callback errorCallback) {
		if (deviceVerificationHandler == null) {
			dataStore.setDeviceCheckStatus(2);
			errorCallback.apply(new SdkError(ErrorCode.INVALID_INPUT_DATA, "DeviceVerification handler not set"));
			return;
		}
		final AuthenticationMode mode;
		try {
			mode = currentAuthMode();
		} catch (AttestationException e) {
			errorCallback.apply(e.getError());
			return;
		}
		final PolicyRecord policy = ExpiryPolicy.parse(this.dataStore.getToken());
		long nextCheck = this.dataStore.getExpiry();
		if (challenge == null && !ExpiryPolicy.isExpired(policy, nextCheck)) {
			logger.debug("Not doing check");
			dataStore.setDeviceCheckStatus(8);
			successCallback.apply(8);
			return;

		}
		if (!StatusResolver.isStatusInvalid(this.dataStore)) {
			logger.debug("Not ready for DV: " + StatusResolver.resolveStatus(this.dataStore));
			successCallback.apply(32);
			return;
		}

		policy.setLastCount((int) nextCheck);
		final Activity ctx = this.activity;
		final String currentSdkId = getSdkId();
		final AuthSettings compatReport = currentCompatReport();
		final Callback<Integer> retryCallback = new Callback<Integer>() {

			@Override
			public void apply(Integer result) {
				if (result.intValue() == 20) {
					logger.debug("requestDeviceVerification:retry");
					DeviceVerifyTask dvt = new DeviceVerifyTask(ctx, policy, dataStore,
							ErrorReporter.getReportUrl(activity), currentSdkId, deviceVerificationHandler,
							compatReport, mode, challenge, successCallback, errorCallback);
					dvt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					return;
				}
				successCallback.apply(result);

			}
		};
		DeviceVerifyTask dvt = new DeviceVerifyTask(ctx, policy, dataStore,
				ErrorReporter.getReportUrl(this.activity), currentSdkId, deviceVerificationHandler, compatReport,
				mode, challenge, retryCallback, errorCallback);
		dvt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

	}

	/**
	 * Signs a request that startSigning prepared, comparing the report packed at that time with
	 * the stored one. A lost platform biometric check or lost enrollment fails biometric keys and
	 * sends the SCA key to device credential (12011). It returns the view only on the pre-API-28
	 * path; every other path returns null and reports through handler or the activity.
	 */
	public ErrorView startKeySigning(final VerifyBackend backend, SessionState sessionState,
			final byte[] challengeData, final String titleText, final ResultCallback handler) {
		AuthSettings compatReport = AuthSettings.unpack(sessionState.getCompatReport());
		if (!compatReport.isKeyguardSecure()) {
			// An insecure keyguard deletes the keys and reports the request as not compatible.
			deleteSdk(4, null);

			final String message = activity.getString(StringIds.DEVICE_NOT_SECURE);
			final String suggestion = activity.getString(StringIds.DEVICE_NOT_SECURE_SUGGESTION);
			final SdkError error = new SdkError(ErrorCode.SIGNING_ERROR_NOT_COMPATIBLE, message, suggestion);
			handler.onFailure(new AttestationException(error));
			return null;
		}
		AuthSettings currentComp = AuthSettings.unpack(dataStore.getCompatReport());
		if (currentComp.isLevel3Configured()) {
			if (currentComp.isL29CanAuthenticate() && !compatReport.isL29CanAuthenticate()) {
				logger.debug("Change in compat, no longer isL29canAuthenticate");
				if (ProtocolType.SCA_BIO.equals(sessionState.getKeyType())) {
					final String message = activity.getString(StringIds.SIGNING_UNAVAILABLE);
					final String suggestion = activity.getString(StringIds.REINITIALIZE_SUGGESTION);
					final SdkError error = new SdkError(ErrorCode.BIOMETRIC_NOT_ENROLLED, message, suggestion);
					handler.onFailure(new AttestationException(error));
					return null;
				}
				if (ProtocolType.SCA.equals(sessionState.getKeyType())) {
					logger.debug("sign using Level3");
					KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
					Intent authIntent = km.createConfirmDeviceCredentialIntent(titleText,
							sessionState.getChallenge());
					activity.startActivityForResult(authIntent, 12011);
					return null;
				}
			} else if (currentComp.isFingerprintEnrolled() && !compatReport.isFingerprintEnrolled()) {
				logger.debug("Change in compat, fingerprint no longer enrolled");
				if (ProtocolType.SCA_BIO.equals(sessionState.getKeyType())) {
					final String message = activity.getString(StringIds.SIGNING_UNAVAILABLE);
					final String suggestion = activity.getString(StringIds.REINITIALIZE_SUGGESTION);
					final SdkError error = new SdkError(ErrorCode.BIOMETRIC_NOT_ENROLLED, message, suggestion);
					handler.onFailure(new AttestationException(error));
					return null;
				}
				if (ProtocolType.SCA.equals(sessionState.getKeyType())) {
					logger.debug("sign using Level3");
					KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
					Intent authIntent = km.createConfirmDeviceCredentialIntent(titleText,
							sessionState.getChallenge());
					activity.startActivityForResult(authIntent, 12011);
					return null;
				}
			}
		}

		// The session's report replaces the stored one here, so the next request is compared
		// against this one and a change is acted on only once.
		dataStore.putLong("AD", compatReport.pack());
		// Without stored level 3 only device credential can sign, so biometric key requests fail
		// and all others go to confirmation.
		if (!currentComp.isLevel3Configured()) {
			if (ProtocolType.SCA_BIO.equals(sessionState.getKeyType())) {
				logger.debug("BIO SCREAM");
				final String message = activity.getString(StringIds.SIGNING_UNAVAILABLE);
				final String suggestion = activity.getString(StringIds.REINITIALIZE_SUGGESTION);
				final SdkError error = new SdkError(ErrorCode.BIOMETRIC_NOT_ENROLLED, message, suggestion);
				handler.onFailure(new AttestationException(error));
				return null;

			}
			logger.debug("sign Level3Configured");
			KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
			Intent authIntent = km.createConfirmDeviceCredentialIntent(titleText,
					sessionState.getChallenge());
			activity.startActivityForResult(authIntent, 12011);
			return null;
		}

		final String keyAlias;
		if (ProtocolType.SCA_BIO.equals(sessionState.getKeyType())) {
			keyAlias = KeystoreKeyManager.l1BioKeyAlias;
		} else {
			keyAlias = KeystoreKeyManager.l2KeyAlias;
		}

		// Same choice as in signRegistration: the system prompt on API 28 and above unless the
		// manufacturer check rules it out.
		if (ApiLevels.atLeastP() && (dataStore.isSamsungFingerprintDisabled() || !Build.MANUFACTURER.equalsIgnoreCase("samsung"))) {
			AttestedKeyGenerator keyGen = new AttestedKeyGenerator();
			Signature signatureObj;
			try {
				signatureObj = keyGen.getSigningSignature(keyAlias, "SHA256withECDSA");

			} catch (UnrecoverableKeyException e) {
				// An unrecoverable or invalidated key deletes all keys only for SCA requests
				// (codes 5 and 6); every case reports a permanently invalidated key with its own
				// CP reason.
				if (ProtocolType.SCA.equals(sessionState.getKeyType())) {
					deleteSdk(5, e);
				}
				final String message = activity.getString(StringIds.KEY_INVALIDATED);
				final String suggestion = activity.getString(StringIds.REINITIALIZE_SUGGESTION);
				final String reason = "CP:6304 " + e.getMessage();
				final SdkError error = new SdkError(ErrorCode.SIGNING_ERROR_KEY_PERM_INVALIDATED, message, suggestion, reason);
				handler.onFailure(new AttestationException(error, e));
				return null;
			} catch (KeyPermanentlyInvalidatedException e) {
				logger.error("Failed", e);
				if (ProtocolType.SCA.equals(sessionState.getKeyType())) {
					deleteSdk(6, e);
				}
				final String message = activity.getString(StringIds.KEY_INVALIDATED);
				final String suggestion = activity.getString(StringIds.REINITIALIZE_SUGGESTION);
				final String reason = "CP:6305 " + e.getMessage();
				final SdkError error = new SdkError(ErrorCode.SIGNING_ERROR_KEY_PERM_INVALIDATED, message, suggestion, reason);
				handler.onFailure(new AttestationException(error, e));
				return null;
			} catch (AttestationException ex) {
				logger.error("Failed", ex);
				final String message = activity.getString(StringIds.KEY_INVALIDATED);
				final String suggestion = activity.getString(StringIds.REINITIALIZE_SUGGESTION);
				final String reason = "CP:6306 " + ex.getMessage();
				final SdkError error = new SdkError(ErrorCode.SIGNING_ERROR_KEY_PERM_INVALIDATED, message, suggestion, reason);
				handler.onFailure(new AttestationException(error, ex));
				return null;
			} catch (Exception e) {
				logger.error("Failed", e);
				final String message = activity.getString(StringIds.SIGNING_FAILED);
				final SdkError error = new SdkError(ErrorCode.SIGNING_ERROR, message);
				handler.onFailure(new AttestationException(error, e));
				return null;
			}
			startBiometricSigning(sessionState, challengeData, signatureObj, titleText, sessionState.getChallenge(), handler);
			return null;
		}

		// Status text priority: the biometric-required text first, then the completed text, then
		// the default.
		String statusMessage = activity.getString(StringIds.PROMPT_DEFAULT);
		if (sessionState.isBiometricRequired()) {
			statusMessage = activity.getString(StringIds.PROMPT_PREFER_BIOMETRIC);
		} else if (sessionState.isCompleted()) {
			statusMessage = activity.getString(StringIds.PROMPT_COMPLETED);
		}

		final ErrorView view = new ErrorView(activity, titleText, sessionState.getChallenge(), statusMessage);
		view.start(new Runnable() {

			@Override
			public void run() {
				backend.requestVerify(view, keyAlias, challengeData, new Runnable() {

					@Override
					public void run() {
						logger.debug("showBiometricView");
						view.showContent();
					}
				}, new Callback<Payload>() {

					@Override
					public void apply(final Payload result) {
						handler.onData(result);
					}
				}, new Callback<AttestationException>() {

					@Override
					public void apply(AttestationException ax) {
						final SdkError error = ax.getError();
						logger.debug("startTask:AeraError: " + error.toString());
						handler.onFailure(ax);
					}
				});
			}
		}, null);
		return view;
	}

	/**
	 * Signs an ID signing request: the SCC and entropy records, the service's signature and the
	 * challenge, with the level-3 key (or the level-2 key when useL3 is false). Returns the
	 * Base64 signature.
	 */
	public String createSignature(byte[] scc, byte[] entropy, byte[] serviceSignature, String challenge, boolean useL3)
			throws Exception {
		// The four inputs are joined with no separators or lengths. For example, 32, 16 and 64
		// bytes plus a 36-character challenge give 148 signed bytes.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(scc);
		bos.write(entropy);
		bos.write(serviceSignature);
		bos.write(challenge.getBytes(StandardCharsets.UTF_8));
		String alias = useL3 ? KeystoreKeyManager.l3KeyAlias : KeystoreKeyManager.l2KeyAlias;
		return AuthUtils.encode(KeyStoreHelper.signData(alias, bos.toByteArray(), "SHA256withECDSA"));
	}
}
