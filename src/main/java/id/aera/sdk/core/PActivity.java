/*
 * Collects a four-digit PIN on an on-screen keypad and returns a result to the calling activity,
 * in one of two modes picked from the launch intent: init (enter, reject listed weak PINs,
 * confirm, return the salted PIN and biometric choice) or sign (sign the carried request offline,
 * or after an online verification round-trip). Each keypad tap writes one digit into whichever
 * field has focus, text watchers move focus forward, and a change in the fourth field calls
 * submitPin, which sends the joined digits to the mode handler. requestType, firstPIN and
 * bioSelected are the state shared between the handlers, and onCreate must look up views before it
 * attaches listeners to them.
 */
package id.aera.sdk.core;

import aera.auth.ErrorCode;
import aera.auth.KeyPurpose;
import auth.LayoutIds;
import aera.auth.ProtocolType;
import aera.auth.SdkError;
import aera.auth.StringIds;
import auth.ViewIds;

import core.AuthSettings;
import core.AuthUtils;
import core.CryptoSession;

import aera.common.AuthResult;
import aera.common.BiResultCallback;
import aera.common.BundleKeys;
import aera.common.Callback;
import aera.common.PrefsStore;
import aera.common.ErrorReporter;
import aera.common.IdentityController;
import aera.common.IntegrityResult;
import aera.common.OnlineVerifier;
import common.PinHasher;
import aera.common.PolicyRecord;
import aera.common.SessionState;

import app.logging.ExpiryPolicy;
import app.logging.Logger;
import app.logging.LoggerFactory;
import util.StringChecks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Results go back through setResult: RESULT_OK on success, 12023 on failures that carry a failure
 * bundle, and 12024 when the fallback button is pressed.
 */
public class PActivity extends Activity {
    public final Logger logger = LoggerFactory.getLogger(getClass());

    // UI Objects - Headers
    public TextView titleText;
    public TextView subtitleText;
    public TextView errorText;

    // UI Objects - PIN Fields
    public EditText pin1Field;
    public EditText pin2Field;
    public EditText pin3Field;
    public EditText pin4Field;

    // UI Objects - Buttons
    public Button resetButton;
    public Button fallbackButton;
    public CheckBox bioCheckBox;
    public Button secondaryButton;

    // UI Objects - Keypad
    public TextView digitKey1;
    public TextView digitKey2;
    public TextView digitKey3;
    public TextView digitKey4;
    public TextView digitKey5;
    public TextView digitKey6;
    public TextView digitKey7;
    public TextView digitKey8;
    public TextView digitKey9;
    public TextView digitKey10;
    public TextView backspaceKey;
    public TextView footerText;

    // State
    public String firstPIN = "";
    /**
     * Both codes are constant variables (final with constant initializers), which lets submitPin
     * use them as switch case labels.
     */
    public final int initRequestCode = 1;
    public final int signRequestCode = 2;
    /**
     * Stays 0 until onCreate picks a mode; submitPin finishes the activity if it still sees any
     * other value.
     */
    public int requestType = 0;
    /**
     * Starts true to match the checkbox, which onCreate checks in init mode; it only counts when
     * the checkbox was offered (see returnInitResult).
     */
    public boolean bioSelected = true;
    public boolean bioFallbackAllowed = false;
    public boolean bioSelectionOffered = false;

    /**
     * Only the first init entry is checked against this list, because handleInitPin tests the
     * confirm case first once firstPIN is set.
     */
    public final String[] weakPINs = {
        "0000", "1111", "2222", "3333", "4444", "5555", "6666", "7777", "8888", "9999",
        "0123", "1234", "2345", "3456", "4567", "5678", "6789", "9876", "8765", "7654",
        "6543", "5432", "4321", "3210"
    };

    // Activity Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ACTIVITY_PIN);

        Intent intent = getIntent();
        // Without an intent there is no mode to choose, so the activity closes before touching any
        // views.
        if (intent == null) {
            finish();
            return;
        }

        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // signReq is tested first, so an intent carrying both extras is handled as a sign request.
        if (intent.hasExtra("signReq")) {
            requestType = signRequestCode;
        } else if (intent.hasExtra("initReq")) {
            requestType = initRequestCode;
        } else {
            finish();
            return;
        }

        // Views must be found before the watcher, listener and focus calls that follow, since
        // those dereference the fields directly.
        findPinViews();
        addPinWatchers(intent);
        bindListeners(intent);
        resetFocus();

        findKeypadViews();
        bindKeypadListeners();

        if (requestType == signRequestCode) {
            titleText.setText(StringIds.SIGN_PIN_TITLE);
            subtitleText.setText("");
            resetButton.setVisibility(View.INVISIBLE);

            // The serializable request is read again in handleSignPin; here it only decides
            // whether the fallback button is shown, and it is assumed present because hasExtra was
            // true.
            SessionState signReq = (SessionState) intent.getSerializableExtra("signReq");
            int btnVisibility = signReq.isBiometricRequired() ? View.VISIBLE : View.INVISIBLE;
            fallbackButton.setVisibility(btnVisibility);
            fallbackButton.setText(getText(StringIds.SIGN_FALLBACK_BUTTON));

            bioCheckBox.setVisibility(View.INVISIBLE);
            secondaryButton.setVisibility(View.INVISIBLE);
        } else {
            titleText.setText(StringIds.ENTER_PIN_TITLE);
            subtitleText.setText(StringIds.ENTER_PIN_SUBTITLE);

            // Both biometric flags default to false, so an intent without them hides the checkbox
            // and the fallback button.
            bioSelectionOffered = intent.getBooleanExtra("bioSelection", false);
            bioCheckBox.setVisibility(bioSelectionOffered ? View.VISIBLE : View.INVISIBLE);
            bioCheckBox.setChecked(true);

            bioFallbackAllowed = intent.getBooleanExtra("bioFallback", false);
            int btnVisibility = bioFallbackAllowed ? View.VISIBLE : View.INVISIBLE;
            fallbackButton.setVisibility(btnVisibility);
            fallbackButton.setText(getText(StringIds.INIT_FALLBACK_BUTTON));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Initialization

    public final void findPinViews() {
        pin1Field = findViewById(ViewIds.PIN_1);
        pin2Field = findViewById(ViewIds.PIN_2);
        pin3Field = findViewById(ViewIds.PIN_3);
        pin4Field = findViewById(ViewIds.PIN_4);

        titleText = findViewById(ViewIds.TITLE);
        subtitleText = findViewById(ViewIds.SUBTITLE);
        errorText = findViewById(ViewIds.ERROR_TEXT);
        resetButton = findViewById(ViewIds.RESET_BUTTON);
        fallbackButton = findViewById(ViewIds.FALLBACK_BUTTON);
        bioCheckBox = findViewById(ViewIds.BIO_CHECKBOX);
        secondaryButton = findViewById(ViewIds.SECONDARY_BUTTON);
    }

    /**
     * The intent is captured so the reset button can re-read the bioFallback extra later; the
     * secondary button gets an empty handler.
     */
    public final void bindListeners(final Intent intent) {
        resetButton.setOnClickListener(v -> onResetClicked(intent, v));
        fallbackButton.setOnClickListener(v -> onCancelClicked(v));
        bioCheckBox.setOnCheckedChangeListener((btn, isChecked) -> onBioCheckedChanged(btn, isChecked));
        secondaryButton.setOnClickListener(v -> {});
    }

    /**
     * Turning off the soft keyboard on focus leaves the on-screen keypad as the only input, and
     * making pin1 the one focusable field sends the next digit there.
     */
    public final void resetFocus() {
        pin1Field.setShowSoftInputOnFocus(false);
        pin2Field.setShowSoftInputOnFocus(false);
        pin3Field.setShowSoftInputOnFocus(false);
        pin4Field.setShowSoftInputOnFocus(false);

        setFieldFocus(true, pin1Field);
        setFieldFocus(false, pin2Field);
        setFieldFocus(false, pin3Field);
        setFieldFocus(false, pin4Field);
    }

    /**
     * Focus advances one field per digit: when field N reaches one character, N+1 becomes
     * focusable and focused and N stops being focusable. For example, tapping 1, 3, 5, 7 fills
     * pin1 to pin4 in turn, and the fourth change calls submitPin with "1357".
     */
    public final void addPinWatchers(final Intent intent) {
        pin1Field.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing a field gives it length 0, so clearPins and backspace do not move focus
                // forward.
                if (getPinField1(PActivity.this).getText().toString().length() == 1) {
                    setFieldFocus(true, getPinField2(PActivity.this));
                    setFieldFocus(false, getPinField1(PActivity.this));
                }
            }

            public void afterTextChanged(Editable s) {}
        });

        pin2Field.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (getPinField2(PActivity.this).getText().toString().length() == 1) {
                    setFieldFocus(true, getPinField3(PActivity.this));
                    setFieldFocus(false, getPinField2(PActivity.this));
                }
            }

            public void afterTextChanged(Editable s) {}
        });

        pin3Field.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (getPinField3(PActivity.this).getText().toString().length() == 1) {
                    setFieldFocus(true, getPinField4(PActivity.this));
                    setFieldFocus(false, getPinField3(PActivity.this));
                }
            }

            public void afterTextChanged(Editable s) {}
        });

        pin4Field.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // This also fires when pin4 is cleared by clearPins or backspace; the combined PIN is
            // then shorter than four, and both handlers ignore it.
            public void afterTextChanged(Editable s) {
                submitPin(intent);
            }
        });
    }

    public final void findKeypadViews() {
        digitKey1 = findViewById(ViewIds.DIGIT_KEY_1);
        digitKey2 = findViewById(ViewIds.DIGIT_KEY_2);
        digitKey3 = findViewById(ViewIds.DIGIT_KEY_3);
        digitKey4 = findViewById(ViewIds.DIGIT_KEY_4);
        digitKey5 = findViewById(ViewIds.DIGIT_KEY_5);
        digitKey6 = findViewById(ViewIds.DIGIT_KEY_6);
        digitKey7 = findViewById(ViewIds.DIGIT_KEY_7);
        digitKey8 = findViewById(ViewIds.DIGIT_KEY_8);
        digitKey9 = findViewById(ViewIds.DIGIT_KEY_9);
        digitKey10 = findViewById(ViewIds.DIGIT_KEY_10);
        backspaceKey = findViewById(ViewIds.BACKSPACE_KEY);
        footerText = findViewById(ViewIds.FOOTER_TEXT);

        // The footer sits among the keypad views but must not react to taps like a key.
        footerText.setClickable(false);
    }

    /**
     * All ten digit keys share one handler, which copies the key's own text, so the digit entered
     * is whatever each key view displays.
     */
    public final void bindKeypadListeners() {
        digitKey1.setOnClickListener(v -> onDigitClicked(v));
        digitKey2.setOnClickListener(v -> onDigitClicked(v));
        digitKey3.setOnClickListener(v -> onDigitClicked(v));
        digitKey4.setOnClickListener(v -> onDigitClicked(v));
        digitKey5.setOnClickListener(v -> onDigitClicked(v));
        digitKey6.setOnClickListener(v -> onDigitClicked(v));
        digitKey7.setOnClickListener(v -> onDigitClicked(v));
        digitKey8.setOnClickListener(v -> onDigitClicked(v));
        digitKey9.setOnClickListener(v -> onDigitClicked(v));
        digitKey10.setOnClickListener(v -> onDigitClicked(v));
        backspaceKey.setOnClickListener(v -> onBackspaceClicked(v));
    }

    // Keypad Input / Focus

    public final void setFieldFocus(Boolean hasFocus, EditText pinField) {
        // Changing focusability as well as focus keeps taps and onDigitClicked from reaching a
        // field other than the current one.
        pinField.setFocusable(hasFocus);
        pinField.setFocusableInTouchMode(hasFocus);

        if (hasFocus) {
            pinField.requestFocus();
        }
    }

    /**
     * Both the current and the previous field are emptied, so after a backspace focus sits on an
     * empty field and that digit is typed again.
     */
    public final void moveFocusBack(EditText currentField, EditText previousField) {
        currentField.setText("");
        previousField.setText("");

        // An attempts-remaining or revoked message stays visible through backspacing; any other
        // error text is cleared.
        if (!errorText.getText().toString().equals(getResources().getString(StringIds.ATTEMPTS_REMAINING))
            && !errorText.getText().toString().equals(getResources().getString(StringIds.APP_PIN_REVOKED))) {
            errorText.setText("");
        }

        // The previous field has to be made focusable first, since the current field loses
        // focusability in the next call.
        setFieldFocus(true, previousField);
        setFieldFocus(false, currentField);
    }

    public final void clearPins() {
        pin1Field.setText("");
        pin2Field.setText("");
        pin3Field.setText("");
        pin4Field.setText("");
    }

    // Keypad Events

    public final void onDigitClicked(View v) {
        // Fields are checked in order and only the first focused one is written; setText replaces
        // rather than appends, so a field never holds more than one digit.
        if (pin1Field.isFocused()) {
            pin1Field.setText(((TextView) v).getText());
        } else if (pin2Field.isFocused()) {
            pin2Field.setText(((TextView) v).getText());
        } else if (pin3Field.isFocused()) {
            pin3Field.setText(((TextView) v).getText());
        } else if (pin4Field.isFocused()) {
            pin4Field.setText(((TextView) v).getText());
        }
    }

    public final void onBackspaceClicked(View v) {
        // Backspace on pin1 only clears it, because there is no earlier field to move to.
        if (pin4Field.isFocused()) {
            moveFocusBack(pin4Field, pin3Field);
        } else if (pin3Field.isFocused()) {
            moveFocusBack(pin3Field, pin2Field);
        } else if (pin2Field.isFocused()) {
            moveFocusBack(pin2Field, pin1Field);
        } else if (pin1Field.isFocused()) {
            pin1Field.setText("");
        }
    }

    /**
     * Brings init back to the first-entry stage by dropping firstPIN, restoring the titles and the
     * fallback button from the bioFallback extra, and refocusing pin1.
     */
    public final void onResetClicked(Intent intent, View v) {
        titleText.setText(StringIds.ENTER_PIN_TITLE);
        subtitleText.setText(StringIds.ENTER_PIN_SUBTITLE);
        errorText.setText("");
        firstPIN = "";

        resetButton.setVisibility(View.INVISIBLE);

        boolean hasBioFallback = intent.getBooleanExtra("bioFallback", false);
        int btnVisibility = hasBioFallback ? View.VISIBLE : View.INVISIBLE;
        fallbackButton.setVisibility(btnVisibility);

        clearPins();

        pin1Field.setFocusableInTouchMode(true);
        pin1Field.requestFocus();
    }

    /**
     * The fallback button is bound here in both modes, so it always ends the activity with code
     * 12024 and an empty intent.
     */
    public final void onCancelClicked(View v) {
        Intent returnIntent = new Intent();
        setResult(12024, returnIntent);
        finish();
    }

    public final void onBioCheckedChanged(CompoundButton btn, boolean isChecked) {
        bioSelected = isChecked;
    }

    // PIN Submission

    public final void submitPin(Intent intent) {
        // Each field holds at most one digit, so the result has four characters only when all four
        // fields are filled.
        String combinedPin = pin1Field.getText().toString()
            + pin2Field.getText().toString()
            + pin3Field.getText().toString()
            + pin4Field.getText().toString();

        switch (requestType) {
            case initRequestCode:
                handleInitPin(intent, combinedPin);
                break;
            case signRequestCode:
                handleSignPin(intent, combinedPin);
                break;
            default:
                logger.info("Intent type is neither sign or init. Finishing");
                finish();
                return;
        }
    }

    /**
     * Example: "1357" with firstPIN empty switches to the confirm screen and stores it; a second
     * "1357" returns the result. A different second entry shows the mismatch error and clears the
     * fields but keeps firstPIN, so the next entry is compared again. "1234" as a first entry is
     * rejected as weak.
     */
    public final void handleInitPin(Intent intent, String combinedPin) {
        // Tested first so that, once a first PIN is stored, the weak check is skipped and only
        // equality matters.
        if (firstPIN.length() == 4 && combinedPin.length() == 4) {
            if (combinedPin.equals(firstPIN)) {
                returnInitResult(intent.getStringExtra("sdkId"), combinedPin);
            } else {
                errorText.setText(StringIds.PIN_MISMATCH);
                clearPins();
                resetFocus();
            }
        } else if (Arrays.asList(weakPINs).contains(combinedPin)) {
            errorText.setText(StringIds.WEAK_PIN);
            clearPins();
            resetFocus();
        } else if (combinedPin.length() == 4 && firstPIN.length() == 0) {
            titleText.setText(StringIds.CONFIRM_PIN_TITLE);
            subtitleText.setText("");
            resetButton.setVisibility(View.VISIBLE);
            // The reset button replaces the fallback button and biometric checkbox on the confirm
            // screen.
            fallbackButton.setVisibility(View.INVISIBLE);
            bioCheckBox.setVisibility(View.INVISIBLE);

            firstPIN = combinedPin;

            clearPins();
            resetFocus();
        }
    }

    public final void handleSignPin(Intent intent, String combinedPin) {
        // Partial entries from clearing fields reach this method too and are ignored.
        if (combinedPin.length() == 4) {
            SessionState signReq = (SessionState) intent.getSerializableExtra("signReq");
            boolean isOffline = intent.getBooleanExtra("offline", false);

            signAndReturn(
                intent.getStringExtra("sdkId"),
                intent.getStringExtra("sid"),
                signReq,
                combinedPin,
                isOffline
            );
        }
    }

    // Signing / Init Result

    public final void returnInitResult(String sdkId, String pin) {
        // Hides the soft keyboard from the window before the activity finishes.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(ViewIds.LINEAR_LAYOUT).getWindowToken(), 0);

        Intent intent = new Intent();
        try {
            // The PIN is salted with the bytes of the sdkId UUID; a missing or malformed sdkId
            // makes UUID.fromString throw, which lands in the catch and returns code 12023.
            byte[] appPINVal = PinHasher.uuidBytes(UUID.fromString(sdkId));
            byte[] saltedPIN = PinHasher.saltPin(appPINVal, pin);

            intent.putExtra("PB", saltedPIN);
            // Biometrics are reported as chosen only when the checkbox was both offered and left
            // checked.
            intent.putExtra("AB", bioSelected && bioSelectionOffered);
            setResult(Activity.RESULT_OK, intent);
        } catch (Exception e) {
            logger.error("Failed", e);
            intent.putExtra(BundleKeys.initializationBundleName, AuthResult.failure(new SdkError(ErrorCode.SIGNING_ERROR, "Pin init failed")));
            setResult(12023, intent);
        }

        finish();
    }

    /**
     * Used after online verification: the bytes returned by the server go into tag 8 of both the
     * parsed request data and the parsed signature, and the rebuilt pair is passed to
     * signBaseRegistration with the request's own key type.
     */
    public final String signRequest(String sdkId, SessionState signedRequest, byte[] onlineAuthData) throws IOException,
        InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
        NoSuchAlgorithmException, SignatureException, UnrecoverableKeyException,
        CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        logger.debug("signingRequest: " + signedRequest);

        IdentityController identityCtrl = new IdentityController(this);

        CryptoSession signatureTLV = CryptoSession.parse(signedRequest.getSignature());
        CryptoSession dataTLV = CryptoSession.parse(signedRequest.getRequestData());

        dataTLV.putBytes(8, onlineAuthData);
        byte[] dataToVerify = dataTLV.toBytes();

        signatureTLV.putBytes(8, onlineAuthData);
        byte[] signatureToVerify = signatureTLV.toBytes();

        return identityCtrl.signBaseRegistration(
            dataToVerify, signatureToVerify, AuthSettings.fromValue(signedRequest.getCompatReport()), signedRequest.getKeyType(), true
        );
    }

    /**
     * Offline variant of signRequest: instead of server bytes it puts the salted PIN into tag 7 of
     * both the request data and the signature before signing.
     */
    public final String signRequestWithSid(String sdkId, SessionState signedRequest, String pin) throws IOException,
        InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
        NoSuchAlgorithmException, SignatureException, UnrecoverableKeyException,
        CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        logger.debug("signingRequest: " + signedRequest);

        IdentityController identityCtrl = new IdentityController(this);

        CryptoSession signatureTLV = CryptoSession.parse(signedRequest.getSignature());
        CryptoSession dataTLV = CryptoSession.parse(signedRequest.getRequestData());

        byte[] appPINVal = PinHasher.uuidBytes(UUID.fromString(sdkId));
        byte[] saltedPIN = PinHasher.saltPin(appPINVal, pin);

        dataTLV.putBytes(7, saltedPIN);
        byte[] dataToVerify = dataTLV.toBytes();

        signatureTLV.putBytes(7, saltedPIN);
        byte[] signatureToVerify = signatureTLV.toBytes();

        // The TLV carries the salted PIN, so only its size is logged
        logger.info("TLV: " + dataToVerify.length + " bytes");

        return identityCtrl.signBaseRegistration(
            dataToVerify, signatureToVerify, AuthSettings.fromValue(signedRequest.getCompatReport()), signedRequest.getKeyType(), true
        );
    }

    /**
     * Builds the payload sent for online verification. The data TLV carries the purpose code (tag
     * 1), the id (tag 2) and the salted PIN (tag 7); the verify TLV carries tags 1 and 7 only;
     * both are signed with ProtocolType.BASE and the final flag false. The decoded signature goes
     * into a new TLV at tag 8, next to the id at tag 10 and the salted PIN at tag 7.
     */
    public final byte[] buildAuthRequest(String sdkId, SessionState signedRequest, String pin, byte[] id) throws IOException,
        InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
        NoSuchAlgorithmException, SignatureException, UnrecoverableKeyException,
        CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        logger.debug("signingRequestOn: " + signedRequest);

        IdentityController identityCtrl = new IdentityController(this);

        CryptoSession onlineAuthRequest = new CryptoSession();
        onlineAuthRequest.put(1, KeyPurpose.AUTH.getCode());
        onlineAuthRequest.putBytes(2, id);

        // The salt is computed once and used in all three TLVs, so each carries the same salted
        // value.
        byte[] appPINVal = PinHasher.uuidBytes(UUID.fromString(sdkId));
        byte[] saltedPinVal = PinHasher.saltPin(appPINVal, pin);

        onlineAuthRequest.putBytes(7, saltedPinVal);
        byte[] onlineAuthData = onlineAuthRequest.toBytes();

        CryptoSession pinReq = new CryptoSession();
        pinReq.put(1, KeyPurpose.AUTH.getCode());
        pinReq.putBytes(7, saltedPinVal);
        byte[] dataToVerify = pinReq.toBytes();

        String authResponse = identityCtrl.signBaseRegistration(
            onlineAuthData, dataToVerify, AuthSettings.fromValue(signedRequest.getCompatReport()), ProtocolType.BASE, false
        );

        CryptoSession base = new CryptoSession();
        base.putBytes(8, AuthUtils.decode(authResponse));
        base.putBytes(10, id);
        base.putBytes(7, saltedPinVal);

        return base.toBytes();
    }

    /**
     * Offline signs at once and finishes. Online reads the id from tag 2 of the request data,
     * builds the auth payload, and hands both to OnlineVerifier with a success callback and a
     * failure callback; either callback later sets the result and finishes, apart from a wrong
     * PIN, which keeps the activity open for another try.
     */
    public final void signAndReturn(final String sdkId, final String sid, final SessionState signedRequest, String pin, boolean offline) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(ViewIds.LINEAR_LAYOUT).getWindowToken(), 0);

        final Intent intent = new Intent();

        if (offline) {
            try {
                String signedString = signRequestWithSid(sdkId, signedRequest, pin);
                intent.putExtra(BundleKeys.usageBundleName, IntegrityResult.success(signedString));
                setResult(Activity.RESULT_OK, intent);
            } catch (Exception e) {
                logger.error("Failed", e);
                intent.putExtra(BundleKeys.usageBundleName, IntegrityResult.failure(new SdkError(ErrorCode.SIGNING_ERROR, "Failed to sign offline")));
                setResult(12023, intent);
            }
            finish();
        } else {
            // Declared final so the failure callback's error report can use it once assigned
            // inside the try.
            final byte[] sdkIdBytes;
            byte[] onlineAuthData;
            try {
                CryptoSession sdkTLV = CryptoSession.parse(signedRequest.getRequestData());
                sdkIdBytes = sdkTLV.get(2).getBytes();
                onlineAuthData = buildAuthRequest(sdkId, signedRequest, pin, sdkIdBytes);
            } catch (Exception e) {
                logger.error("Failed", e);
                intent.putExtra(BundleKeys.usageBundleName, IntegrityResult.failure(new SdkError(ErrorCode.SIGNING_ERROR, "Failed to sign")));
                setResult(12023, intent);
                finish();
                return;
            }

            new OnlineVerifier().verifyOnline(this, sid, sdkIdBytes, onlineAuthData, new Callback() {
                // The verified bytes from the server are signed into the final string; any
                // exception becomes a failure bundle with code 12023.
                public void onSigned(byte[] signedData) {
                    String signedString;
                    try {
                        signedString = signRequest(sdkId, signedRequest, signedData);

                        intent.putExtra(BundleKeys.usageBundleName, IntegrityResult.success(signedString));
                        setResult(Activity.RESULT_OK, intent);

                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        intent.putExtra(BundleKeys.usageBundleName, IntegrityResult.failure(new SdkError(ErrorCode.SIGNING_ERROR, "Failed to signAfterOn")));
                        setResult(12023, intent);
                        finish();
                    }
                }

                // Generic entry point of Callback; casts the payload and forwards it to onSigned.
                public void apply(Object o) {
                    onSigned((byte[]) o);
                }
            }, new BiResultCallback() {
                public void onFailed(Integer errorCode, Integer failCount) {
                    logger.debug("Failed: " + errorCode + " " + failCount);
                    ErrorCode errorType;
                    String errorMsg;

                    // Code 1 returns before any result is set, so the activity stays on screen
                    // with cleared fields and pin1 focused. When failCount is above zero, the
                    // formatted attempts message replaces the wrong-PIN text.
                    if (errorCode == 1) {
                        getErrorText(PActivity.this).setText(StringIds.WRONG_PIN);
                        resetFocus();
                        clearPins();

                        if (failCount != null && failCount > 0) {
                            String warning = getResources().getString(StringIds.ATTEMPTS_REMAINING, failCount);
                            getErrorText(PActivity.this).setText(warning);
                        }
                        return;
                    } else if (errorCode == 60043) {
                        errorType = ErrorCode.SDK_BLOCKED;
                        errorMsg = "AppPIN failed";
                    } else if (errorCode == 60044) {
                        errorType = ErrorCode.SDK_REVOKED;
                        errorMsg = "AppPIN failed";
                        removeAppPin();
                    } else if (errorCode == 60047) {
                        getErrorText(PActivity.this).setText(StringIds.APP_PIN_REVOKED);
                        errorType = ErrorCode.APP_PIN_REVOKED;
                        errorMsg = "AppPIN failed";
                        removeAppPin();
                    } else {
                        errorType = ErrorCode.SIGNING_ERROR;
                        errorMsg = "Failed to send";

                        ErrorReporter.sendErrorReportWithCode(
                            PActivity.this, sid, sdkId, "AppPIN:code:" + errorCode, null
                        );
                    }

                    intent.putExtra(BundleKeys.usageBundleName, IntegrityResult.failure(new SdkError(errorType, errorMsg)));
                    setResult(12023, intent);
                    finish();
                }

                // Generic entry point of BiResultCallback; casts both values to Integer and
                // forwards them to onFailed.
                public void accept(Object o, Object o1) {
                    onFailed((Integer) o, (Integer) o1);
                }
            });
        }
    }

    /**
     * Rewrites the stored token through PrefsStore after ExpiryPolicy decodes it; any exception is
     * logged at debug level and swallowed, so callers go on to finish whether or not it worked.
     */
    public final void removeAppPin() {
        try {
            String[] tokens = new String[1];
            PrefsStore prefsStore = new PrefsStore(this);
            // The token is kept both in the one-element array, which is passed to
            // StringChecks.notEmpty, and in a local used for parsing.
            String base64Token = tokens[0] = prefsStore.getToken();

            if (StringChecks.notEmpty(tokens)) {
                PolicyRecord updatedToken = ExpiryPolicy.parse(base64Token);
                // The decoded token is re-encoded with its app PIN set to 0 and then handed to
                // setToken.
                updatedToken.setAppLevel(0);

                prefsStore.setToken(ExpiryPolicy.encodeToString(updatedToken));
            }
        } catch (Exception e) {
            logger.debug("Failed to remove appPin: " + e.toString());
        }
    }

    // Accessors used by the anonymous listeners and callbacks
    public static EditText getPinField1(PActivity activity) {
        return activity.pin1Field;
    }

    public static EditText getPinField2(PActivity activity) {
        return activity.pin2Field;
    }

    public static EditText getPinField3(PActivity activity) {
        return activity.pin3Field;
    }

    public static EditText getPinField4(PActivity activity) {
        return activity.pin4Field;
    }

    /**
     * Used by the online failure callback to write the wrong-PIN, attempts and revoked messages.
     */
    public static TextView getErrorText(PActivity activity) {
        return activity.errorText;
    }

    public static Logger getLogger(PActivity activity) {
        return activity.logger;
    }

    public static void clearPinsFor(PActivity activity) {
        activity.clearPins();
    }

    public static void resetFocusFor(PActivity activity) {
        activity.resetFocus();
    }

    public static void submitPinFor(PActivity activity, Intent intent) {
        activity.submitPin(intent);
    }

    public static void removeAppPinFor(PActivity activity) {
        activity.removeAppPin();
    }

    public static void setFieldFocusFor(PActivity activity, Boolean hasFocus, EditText pinField) {
        activity.setFieldFocus(hasFocus, pinField);
    }

    /**
     * Passes the exceptions of signRequest through unchanged, so callers must handle the same
     * checked crypto and keystore exceptions.
     */
    public static String signRequestFor(PActivity activity, String sdkId, SessionState signedRequest, byte[] onlineAuthData) throws IOException,
        InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
        NoSuchAlgorithmException, SignatureException, UnrecoverableKeyException,
        CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return activity.signRequest(sdkId, signedRequest, onlineAuthData);
    }
}
