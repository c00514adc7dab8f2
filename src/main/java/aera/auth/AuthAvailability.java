package aera.auth;

/**
 * The set of availability issues that the Biometric API can encounter during processing.
 */
public enum AuthAvailability {

    /**
     * Whether the device supports biometric authentication.
     */
    BIOMETRIC_HW,

    /**
     * Whether the device supports biometric authentication and a biometric is registered.
     */
    BIOMETRIC_USABLE,

    /**
     * Whether App PIN authentication is usable.
     */
    APP_PIN_USABLE;
}
