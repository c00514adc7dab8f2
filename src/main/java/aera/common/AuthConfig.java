/*
 * Holds the settings for an authentication prompt as public fields with getters and setters, and
 * reuses the same fields for a registration request through a second set of accessors. Each
 * request accessor reads or writes one of the prompt fields, so the two views share state and a
 * value written through one is visible through the other. Because the fields are public, callers
 * can also bypass every accessor. The class implements Serializable, so a config is serialized as
 * one object, including any request values kept in the prompt fields.
 */
package aera.common;

import aera.auth.AuthenticationMode;

import java.io.Serializable;

/**
 * Class that holds the options and parameters that determines how the authentication system works.
 */
public class AuthConfig implements Serializable {

    /**
     * Read by getAuthMode, getMode and getAuthenticationMode, and written by setAuthMode and
     * setMode; all five use this one field.
     */
    public AuthenticationMode authMode;
    /**
     * Has no getter under its own name; in this class it is read as the auth-only flag through
     * isAuthOnly.
     */
    public boolean dismissable;
    /**
     * Shared by the prompt title, the request URL and the biometric title: after setUrl("x"), both
     * getTitle and getBiometricTitle return "x", and a later setTitle overwrites the URL.
     */
    public String title;
    public String subtitle;
    public String errorText;

    /**
     * Doubles as the skip-app-PIN flag, so setSkipAppPin(true) also makes isAutoRetry return true.
     */
    public boolean autoRetry;
    public boolean confirmationRequired;
    /**
     * In this class it is set only through setSamsungFingerprintDisabled or direct field access;
     * isDisableBackup and isSamsungFingerprintDisabled read the same value.
     */
    public boolean disableBackup;
    public boolean showNegativeButton;
    public boolean fallbackAllowed;
    public boolean devicePasscodeAllowed;
    /**
     * Boxed, so unlike the other flags it can be null as well as true or false. getAllowBiometric
     * and getPreferSls return that null unchanged, and unboxing it at a call site would throw
     * NullPointerException.
     */
    public Boolean allowBiometric;

    public AuthenticationMode getAuthMode() {
        return authMode;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getErrorText() {
        return errorText;
    }

    public boolean isAutoRetry() {
        return autoRetry;
    }

    public boolean isConfirmationRequired() {
        return confirmationRequired;
    }

    public boolean isDisableBackup() {
        return disableBackup;
    }

    public boolean isShowNegativeButton() {
        return showNegativeButton;
    }

    public boolean isFallbackAllowed() {
        return fallbackAllowed;
    }

    public boolean isDevicePasscodeAllowed() {
        return devicePasscodeAllowed;
    }

    public Boolean getAllowBiometric() {
        return allowBiometric;
    }

    //----------------------------------------------------------------------------------------------
    //--------------------------------------- Setters ----------------------------------------------
    //----------------------------------------------------------------------------------------------

    public void setAuthMode(AuthenticationMode mode) {
        authMode = mode;
    }

    public void setDismissable(boolean mode) {
        dismissable = mode;
    }

    public void setAutoRetry(boolean mode) {
        this.autoRetry = mode;
    }

    public void setConfirmationRequired(boolean enable) {
        this.confirmationRequired = enable;
    }

    public void setTitle(String text) {
        title = text;
    }

    public void setShowNegativeButton(boolean visible) {
        showNegativeButton = visible;
    }

    public void setFallbackAllowed(boolean enabled) {
        fallbackAllowed = enabled;
    }

    public void setDevicePasscodeAllowed(boolean enabled) {
        devicePasscodeAllowed = enabled;
    }

    public void setAllowBiometric(Boolean allowed) {
        allowBiometric = allowed;
    }

    public void setSubtitle(String text) {
        this.subtitle = text;
    }

    public void setErrorText(String text) {
        errorText = text;
    }

    //----------------------------------------------------------------------------------------------
    //------------------------- The registration request (initReq) ---------------------------------
    //----------------------------------------------------------------------------------------------
    // A registration request keeps its start URL in title, its session id in subtitle, its
    // variant in errorText, the auth-only flag in dismissable, the ID-sign flag in
    // showNegativeButton, the sign-in preference in allowBiometric, the app PIN skip in autoRetry,
    // the biometric skip in confirmationRequired, the mandatory app PIN in devicePasscodeAllowed
    // and the Samsung fingerprint switch in disableBackup.

    public AuthenticationMode getMode() {
        return authMode;
    }

    public AuthenticationMode getAuthenticationMode() {
        return authMode;
    }

    public void setMode(AuthenticationMode mode) {
        authMode = mode;
    }

    public String getUrl() {
        return title;
    }

    /**
     * Returns the same title field as getUrl and getTitle, so on a registration request this
     * yields the start URL.
     */
    public String getBiometricTitle() {
        return title;
    }

    public void setUrl(String url) {
        title = url;
    }

    public String getSessionId() {
        return subtitle;
    }

    public void setSessionId(String sessionId) {
        subtitle = sessionId;
    }

    public String getVariant() {
        return errorText;
    }

    public void setVariant(String variant) {
        errorText = variant;
    }

    public boolean isAuthOnly() {
        return dismissable;
    }

    public void setAuthOnly(boolean authOnly) {
        dismissable = authOnly;
    }

    public boolean isSignRequest() {
        return showNegativeButton;
    }

    public void setIdSign(boolean idSign) {
        showNegativeButton = idSign;
    }

    public Boolean getPreferSls() {
        return allowBiometric;
    }

    public void setPreferSls(Boolean preferSls) {
        allowBiometric = preferSls;
    }

    public boolean isSkipAppPin() {
        return autoRetry;
    }

    public void setSkipAppPin(boolean skip) {
        autoRetry = skip;
    }

    public boolean isSkipBiometric() {
        return confirmationRequired;
    }

    public void setSkipBiometric(boolean skip) {
        confirmationRequired = skip;
    }

    public boolean isAppPinMandatory() {
        return devicePasscodeAllowed;
    }

    public void setAppPinMandatory(boolean mandatory) {
        devicePasscodeAllowed = mandatory;
    }

    public boolean isSamsungFingerprintDisabled() {
        return disableBackup;
    }

    public void setSamsungFingerprintDisabled(boolean disabled) {
        disableBackup = disabled;
    }
}
