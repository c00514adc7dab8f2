/*
 * Bridges a Flutter app to the auth SDK over two channels: a method channel whose calls are each
 * answered once, and an event stream onto which the SDK's asynchronous outcomes are pushed.
 * Requests arrive as strings parsed by AeraMapper, and most replies, whether channel results or
 * stream events, are serialized AeraResponse objects. Initialization and signing are acknowledged
 * at once on the method channel. Their outcome arrives later through the AuthCallback and
 * AuthenticationListener methods, which write to eventSink only while a listener is attached. The
 * SDK instance that serves a call depends on the current activity, which updateActivity tracks and
 * getActiveInstance reads.
 */
package ixdetor;

import aera.auth.SdkError;
import aera.auth.AuthAvailability;
import aera.auth.AuthCallback;
import aera.auth.AuthController;
import aera.auth.AuthenticationListener;
import aera.auth.AuthenticationMode;
import aera.auth.ErrorCode;
import aera.auth.KeyGenMode;
import aera.auth.KeyPurpose;
import aera.auth.ProtocolType;
import aera.auth.SignedPayload;
import aera.auth.SigningRequest;

import aera.common.Callback;
import aera.common.FingerprintFactory;

import java.util.Collections;

import no.meldenia.app2020.MainActivity;

import app.analytics.AnalyticsTracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import no.meldenia.app2020.aera.AeraDeviceCapabilityRequest;
import no.meldenia.app2020.aera.AeraMapper;
import no.meldenia.app2020.aera.AeraResponse;
import no.meldenia.app2020.aera.AeraResult;
import no.meldenia.app2020.aera.AeraSigningRequest;
import no.meldenia.app2020.aera.AuthRequest;
import no.meldenia.app2020.aera.CheckCompatibilityRequest;
import no.meldenia.app2020.usage_tracking.AnalyticsParameter;
import no.meldenia.app2020.usage_tracking.ParameterValueType;

/**
 * A single object acts as both the SDK's result callback and its authentication listener, so every
 * SDK outcome reaches the same eventSink whichever instance produced it.
 */
public final class IxdeTor implements AuthCallback, AuthenticationListener {
    /**
     * Created once in the constructor for the root activity. It is the fallback in
     * getActiveInstance and the only instance notifyAppStarted uses.
     */
    public final AuthController defaultInstance;
    /**
     * The last activity passed to updateActivity, or null. It is compared with equals so that
     * reporting the same activity again creates no new instance.
     */
    public Activity currentActivity;
    /**
     * Serves the channel calls. It starts as defaultInstance and is replaced whenever
     * updateActivity sees a different activity.
     */
    public AuthController currentInstance;
    /**
     * Set by the stream's onListen and cleared by onCancel. Only one sink is held, so a new listen
     * replaces the old one. Every callback checks it for null, so outcomes that arrive with no
     * listener are dropped, not queued.
     */
    public EventChannel.EventSink eventSink;

    public final String tag = "AeraHelper";
    /**
     * These channel names have to be identical on the Flutter side, or its calls and stream
     * subscriptions never reach this handler.
     */
    public final String methodChannelName = "no.giantleap/commandChannelAera";
    public final String streamChannelName = "no.giantleap/aeraStream";
    /**
     * The constructor's activity. updateActivity maps it back to defaultInstance instead of
     * creating another instance.
     */
    public final Activity rootActivity;

    public IxdeTor(MainActivity activity,
                            BinaryMessenger binaryMessenger) {
        this.defaultInstance = FingerprintFactory.create(activity,
                new PlayDeviceVerifier());
        Log.d(tag, "Init with root aera instance : " + this.defaultInstance.hashCode());
        Log.i(tag, "AERA SDK version : " + this.defaultInstance.getVersion());
        currentInstance = this.defaultInstance;
        rootActivity = activity;
        // rootActivity and defaultInstance are set before this call. currentActivity is still null
        // and activity equals rootActivity, so this records the activity and keeps defaultInstance
        // as current.
        updateActivity(activity);

        new EventChannel(binaryMessenger, streamChannelName).setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onCancel(Object object) {
                eventSink = null;
            }

            @Override
            public void onListen(Object object, EventChannel.EventSink eventSink) {
                IxdeTor.this.eventSink = eventSink;
            }
        });

        IxdeTor plugin = this;
        // Every call is answered exactly once through the result. Unknown or null method names
        // fall through to notImplemented at the end.
        new MethodChannel(binaryMessenger, methodChannelName).setMethodCallHandler((call, result) -> {
            Log.d(tag, "Got method call : " + call.method);
            String method = call.method;
            if (method != null) {
                switch(method) {
                    case "deleteSdk":
                        // resetSdk runs before the reply, so the reply carries "true" whenever
                        // resetSdk returns without throwing.
                        getActiveInstance().resetSdk();
                        result.success(AeraMapper.serialize(new AeraResponse(AeraResult.Success, null, null, "true", null, null, null)));
                        return;
                    case "isInitialized":
                        boolean initialized = plugin.getActiveInstance().isInitialized();
                        Log.d(plugin.tag, "aera.isInitialized returned : " + initialized);
                        String initializedValue = initialized ? "true" : "false";
                        result.success(AeraMapper.serialize(new AeraResponse(AeraResult.Success, null, null, initializedValue, null, null, null)));
                        return;
                    case "bankId":
                        // This Success only acknowledges the request. The initialization outcome
                        // reaches Flutter later on the event stream through onMessage,
                        // onRegistrationError, onCancelled or onDismissed.
                        result.success(AeraMapper.serialize(new AeraResponse(AeraResult.Success, null, null, null, null, null, null)));
                        plugin.startInitialization(AeraMapper.parseAuthRequest(String.valueOf(call.arguments)));
                        return;
                    case "sign":
                        // As with bankId, Success only acknowledges the request. The signature or
                        // failure comes later on the stream through onSuccess or onError.
                        result.success(AeraMapper.serialize(new AeraResponse(AeraResult.Success, null, null, null, null, null, null)));
                        plugin.startSigning(AeraMapper.parseSigningRequest(String.valueOf(call.arguments)));
                        return;
                    case "supportsBio":
                        // The switch returns at once, and the result is answered later from
                        // whichever callback the SDK invokes.
                        plugin.getActiveInstance().checkDeviceCompatibility(AuthenticationMode.DualModeAuthentication, () -> {
                            replyBioSupported(result);
                        }, (arg) -> {
                            replyBioSupport(result, (SdkError) arg);
                        });
                        return;
                    case "isInitializedWithReporting":
                        // A status of 0 gives "true" and any other value gives "false". The raw
                        // number is also sent to analytics below.
                        int auraStatus = plugin.getActiveInstance().getInitializationStatus();
                        Log.d(plugin.tag, "aera.isInitializedWithReporting returned : " + auraStatus);
                        String statusValue = auraStatus == 0 ? "true" : "false";
                        result.success(AeraMapper.serialize(new AeraResponse(AeraResult.Success, null, null, statusValue, null, null, null)));
                        // Analytics needs a context, so the event is skipped while no activity is
                        // set. The reply has already been sent either way.
                        Context currentContext = plugin.currentActivity;
                        if (currentContext != null) {
                            AnalyticsParameter parameter = new AnalyticsParameter("aeraResult", String.valueOf(auraStatus), ParameterValueType.integerValue);
                            Context context = currentContext.getApplicationContext();
                            new AnalyticsTracker(context).trackEvent(Collections.singletonList(parameter), "debugging_aera_is_initialized_value");
                        }
                        return;
                    case "checkCompatibility":
                        Log.i(plugin.tag, "AERA SDK version : " + plugin.getActiveInstance().getVersion());
                        CheckCompatibilityRequest checkCompatibilityRequest = AeraMapper.parseCheckCompatibilityRequest(String.valueOf(call.arguments));
                        // A full test runs checkDeviceCompatibilityWithKeyGen with NORMAL_WITH_KEYGEN.
                        // Otherwise checkDeviceCompatibility is used. Both report failure as a
                        // successful channel reply whose value is "false".
                        if (checkCompatibilityRequest.getRunFullTest()) {
                            plugin.getActiveInstance().checkDeviceCompatibilityWithKeyGen(AeraMapper.toAuthenticationMode(checkCompatibilityRequest.getInitializationMode()), KeyGenMode.NORMAL_WITH_KEYGEN, () -> {
                                replyFullTestSuccess(result);
                            }, (arg) -> {
                                replyFullTestFailure(result, plugin, (SdkError) arg);
                            });
                        } else {
                            plugin.getActiveInstance().checkDeviceCompatibility(AeraMapper.toAuthenticationMode(checkCompatibilityRequest.getInitializationMode()), () -> {
                                replyCompatibleSuccess(result);
                            }, (arg) -> {
                                replyCompatibilityFailure(result, plugin, (SdkError) arg);
                            });
                        }
                        return;
                    case "checkDeviceCapability":
                        Log.i(plugin.tag, "AERA SDK version : " + plugin.getActiveInstance().getVersion());
                        AeraDeviceCapabilityRequest deviceCapabilityRequest = AeraMapper.parseDeviceCapabilityRequest(String.valueOf(call.arguments));
                        AuthAvailability availability;
                        // Only appPin and biometric map to an AuthAvailability. Any other
                        // capability is answered with a channel error instead of a serialized
                        // response.
                        switch(deviceCapabilityRequest.getAeraDeviceCapability()) {
                            case appPin:
                                availability = AuthAvailability.APP_PIN_USABLE;
                                break;
                            case biometric:
                                availability = AuthAvailability.BIOMETRIC_USABLE;
                                break;
                            default:
                                result.error("IllegalArgument", "Unsupported DeviceCapability : " + deviceCapabilityRequest.getAeraDeviceCapability(), null);
                                return;
                        }

                        String availableValue = plugin.getActiveInstance().isUsable(availability) ? "true" : "false";
                        result.success(AeraMapper.serialize(new AeraResponse(AeraResult.Success, null, null, availableValue, null, null, null)));
                        return;
                    default:
                        break;
                }
            }

            result.notImplemented();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent extra) {
        Log.i(tag,
                "notForMe");
    }

    @Override
    public void onCancelled() {
        Log.i(tag, "onInitializationCancel");
        if (eventSink != null) {
            eventSink.success(AeraMapper.serialize(new AeraResponse(AeraResult.CanceledByUser, null, null, null, null, null, null)));
        }

    }

    @Override
    public void onError(SdkError error) {
        // The code maps through toSigningResult. The message prefers the suggestion and falls back
        // to the reason, and both are also sent in their own slots. For example, DEVICE_NOT_SECURE
        // with no suggestion yields NotSecure, with the reason as the message.
        Log.e(this.tag, "onSigningFailure:" + error.getCode().name() + " (" + error.getCode().getCode() + ") / " + error.getSuggestion() + " / " + error.getReason() + " / " + error.getTechnicalReason());
        if (eventSink != null) {
            ErrorCode code = error.getCode();
            AeraResult aeraResult = this.toSigningResult(code);
            String message;
            if (error.getSuggestion() != null) {
                message = error.getSuggestion();
            } else {
                message = error.getReason();
            }

            String codeName = error.getCode().name();
            String reason = error.getReason();
            String suggestion = error.getSuggestion();
            eventSink.success(AeraMapper.serialize(new AeraResponse(aeraResult, codeName, message, null, reason, null, suggestion)));
        }

    }

    @Override
    public void onRegistrationError(SdkError error) {
        Log.e(this.tag, "onRegistrationFailure = " + error.getSuggestion());
        if (eventSink != null) {
            ErrorCode code = error.getCode();
            AeraResult aeraResult = this.toInitResult(code);
            String message;
            if (error.getSuggestion() != null) {
                message = error.getSuggestion();
            } else {
                message = error.getReason();
            }

            String codeName = error.getCode().name();
            String reason = error.getReason();
            String suggestion = error.getSuggestion();
            eventSink.success(AeraMapper.serialize(new AeraResponse(aeraResult, codeName, message, null, reason, null, suggestion)));
        }

    }

    @Override
    public void onDismissed() {
        if (eventSink != null) {
            eventSink.success(AeraMapper.serialize(new AeraResponse(AeraResult.CanceledByUser, null, null, null, null, null, null)));
        }

    }

    @Override
    public void onMessage(String authenticationToken) {
        Log.i(this.tag, "onInitializationSuccess");
        if (eventSink != null) {
            eventSink.success(AeraMapper.serialize(new AeraResponse(AeraResult.Success, null, null, authenticationToken, null, null, null)));
        }

    }

    @Override
    public void onSuccess(SignedPayload signResult) {
        // With NO_WRAP the signature is a single line with no newlines.
        String signature = Base64.encodeToString(signResult.getData(), Base64.NO_WRAP);
        Log.i(this.tag, "onSigningSuccess");
        if (eventSink != null) {
            eventSink.success(AeraMapper.serialize(new AeraResponse(AeraResult.Success, null, null, signature, null, null, null)));
        }

    }

    /**
     * Used for initialization errors and compatibility replies. Key invalidation and signing
     * incompatibility ask for re-authentication, server rejection and NOT_COMPATIBLE mean an
     * unsupported device, and any unlisted code becomes Error.
     */
    public final AeraResult toInitResult(ErrorCode code) {
        switch (code) {
            case SIGNING_ERROR_KEY_PERM_INVALIDATED:
            case SIGNING_ERROR_NOT_COMPATIBLE:
                return AeraResult.ReAuth;
            case INITIALIZATION_REJECTED_BY_SERVER:
            case NOT_COMPATIBLE:
                return AeraResult.NotCompatible;
            case DEVICE_NOT_SECURE:
                return AeraResult.NotSecure;
            default:
                return AeraResult.Error;
        }
    }

    /**
     * Has a wider ReAuth set than toInitResult, since missing enrolment, server rejection and
     * NOT_INITIALIZED also trigger it. NOT_COMPATIBLE is not listed here, so it falls to Error.
     */
    public final AeraResult toSigningResult(ErrorCode code) {
        switch (code) {
            case SIGNING_ERROR_KEY_PERM_INVALIDATED:
            case BIOMETRIC_NOT_ENROLLED:
            case INITIALIZATION_REJECTED_BY_SERVER:
            case NOT_INITIALIZED:
            case SIGNING_ERROR_NOT_COMPATIBLE:
                return AeraResult.ReAuth;
            case DEVICE_NOT_SECURE:
                return AeraResult.NotSecure;
            default:
                return AeraResult.Error;
        }
    }

    /**
     * A failure is still a successful channel reply, with the value "false". The reason fills both
     * the message slot and the reason slot, and the result comes from toInitResult.
     */
    public static void replyCompatibilityFailure(MethodChannel.Result result, IxdeTor plugin, SdkError error) {
        result.success(AeraMapper.serialize(new AeraResponse(plugin.toInitResult(error.getCode()), error.getCode().name(), error.getReason(), "false", error.getReason(), null, error.getSuggestion())));
    }

    public static void replyBioSupported(MethodChannel.Result result) {
        result.success(AeraMapper.serialize(new AeraResponse(AeraResult.Success, null, null, "true", null, null, null)));
    }

    public static void replyFullTestSuccess(MethodChannel.Result result) {
        result.success(AeraMapper.serialize(new AeraResponse(AeraResult.Success, null, null, "true", null, null, null)));
    }

    /**
     * Builds exactly the same reply as replyCompatibilityFailure, so full-test and plain
     * compatibility failures look identical to Flutter.
     */
    public static void replyFullTestFailure(MethodChannel.Result result, IxdeTor plugin, SdkError error) {
        result.success(AeraMapper.serialize(new AeraResponse(plugin.toInitResult(error.getCode()), error.getCode().name(), error.getReason(), "false", error.getReason(), null, error.getSuggestion())));
    }

    public static void replyCompatibleSuccess(MethodChannel.Result result) {
        result.success(AeraMapper.serialize(new AeraResponse(AeraResult.Success, null, null, "true", null, null, null)));
    }

    /**
     * Only BIOMETRIC_NOT_SUPPORTED answers "false" with its reason and suggestion. Any other error
     * code still answers "true" and carries only the code name.
     */
    public static void replyBioSupport(MethodChannel.Result result, SdkError error) {
        if (error.getCode() == ErrorCode.BIOMETRIC_NOT_SUPPORTED) {
            result.success(AeraMapper.serialize(new AeraResponse(AeraResult.Success, error.getCode().name(), null, "false", error.getReason(), null, error.getSuggestion())));
        } else {
            result.success(AeraMapper.serialize(new AeraResponse(AeraResult.Success, error.getCode().name(), null, "true", null, null, null)));
        }

    }

    // Falls back to the root SDK instance when no activity-specific one is set.
    public final AuthController getActiveInstance() {
        AuthController instance = this.currentInstance;
        return instance != null ? instance : this.defaultInstance;
    }

    /**
     * Passes this object to handleResponseIntent, so the SDK's outcome reaches the callbacks above
     * and from there the event stream.
     */
    public final void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        this.getActiveInstance().handleResponseIntent(requestCode, resultCode, data, this);
    }

    public final void notifyAppStarted() {
        // Always uses defaultInstance, never the active one. The 3000 is passed to
        // requestDeviceVerification as given, and the status the callback receives is only logged.
        this.defaultInstance.requestDeviceVerification(3000, new Callback() {
            public void logStatus(int status) {
                Log.i(IxdeTor.this.tag, "AERA appStarted callback status : " + status);
            }

            @Override
            public void apply(Object value) {
                // The value is read as a Number and narrowed to int for logging.
                this.logStatus(((Number) value).intValue());
            }
        });
    }

    // Activities other than the root one get their own SDK instance.
    public final void updateActivity(Activity aeraActivity) {
        // Reporting the same activity twice does nothing, so no extra instance is created.
        if (!Objects.equals(aeraActivity, this.currentActivity)) {
            AuthController instance;
            // A null or root activity falls back to defaultInstance, and any other activity gets a
            // fresh instance. For example, reporting A, then root R, then A again creates two
            // separate instances for A.
            if (aeraActivity != null && !Objects.equals(aeraActivity, this.rootActivity)) {
                instance = FingerprintFactory.create(aeraActivity,
                        new PlayDeviceVerifier());
            } else {
                instance = this.defaultInstance;
            }

            this.currentInstance = instance;
            Log.d(this.tag, "Updating currentTopActivity and using aera instance : " + (this.currentInstance != null ? this.currentInstance.hashCode() : 0) + " for top activity : " + aeraActivity);
            this.currentActivity = aeraActivity;
        }
    }

    public final void startInitialization(AuthRequest request) {
        Map customData = new LinkedHashMap();
        Log.d(this.tag, "startInitialization. Running in production : " + request.getProduction());
        // Outside production the "AeraVerify" flag is added. In production, customData goes to the
        // SDK empty.
        if (!request.getProduction()) {
            customData.put("AeraVerify", "true");
        }

        this.getActiveInstance().startInitialization(AeraMapper.toAuthenticationMode(request.getInitializationMode()), request.getIdentityModuleUrl(), customData);
    }

    public final void startSigning(AeraSigningRequest request) {
        // The biometric requirement takes precedence. Both flags true gives SCA_BIO, only user
        // involvement gives SCA, and neither gives BASE.
        ProtocolType protocol = request.getRequireBiometricAuthentication() ? ProtocolType.SCA_BIO
                : request.getUserInvolvedAuthentication() ? ProtocolType.SCA : ProtocolType.BASE;
        Map customData = new LinkedHashMap();
        KeyPurpose purpose;
        // An idSignUrl switches the key purpose to ID_SIGN and travels to the SDK in customData.
        // Without one, customData stays empty and the purpose is SIGN.
        if (request.getIdSignUrl() != null) {
            purpose = KeyPurpose.ID_SIGN;
            String idSignUrl = request.getIdSignUrl();
            Objects.requireNonNull(idSignUrl);
            customData.put("idSignUrl", idSignUrl);
        } else {
            purpose = KeyPurpose.SIGN;
        }

        // Content and nonce arrive as standard Base64. Malformed input makes decode throw
        // IllegalArgumentException before the SDK is called.
        byte[] data = Base64.decode(request.getContent(), Base64.DEFAULT);
        byte[] nonce = Base64.decode(request.getNonce(), Base64.DEFAULT);
        SigningRequest signingRequest = SigningRequest.newBuilder().selectKey(purpose).selectAlgorithm(protocol).setData(data).setSignature(nonce).build();
        this.getActiveInstance().startSigning(signingRequest, customData);
    }
}
