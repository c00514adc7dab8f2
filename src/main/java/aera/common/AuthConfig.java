package aera.common;

import aera.auth.AuthenticationMode;

import java.io.Serializable;

/**
 * Class that holds the options and parameters that determines how the authentication system works.
 */
public class AuthConfig implements Serializable {

    /**
     * Plain holder of options. The setters do no validation, and the fields are public, so they
     * can also be set directly.
     */
    public AuthenticationMode authMode;
    public boolean dismissable;
    public String title;
    public String subtitle;
    public String errorText;

    public boolean autoRetry;
    public boolean confirmationRequired;
    public boolean disableBackup;
    public boolean showNegativeButton;
    public boolean fallbackAllowed;
    public boolean devicePasscodeAllowed;
    /**
     * This is a Boolean object, so null means unset, which is different from false.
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

    /**
     * There is no setter for disableBackup, and none of the getters returns dismissable.
     */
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

}
