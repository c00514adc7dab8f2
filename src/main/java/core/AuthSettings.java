package core;

/**
 * The device's authentication capabilities (the compatibility report), packed into a long as
 * one bit per flag so it can be stored and sent as a number.
 */
public class AuthSettings {

    private static final int KEYGUARD_SECURE = 1;
    private static final int FINGERPRINT_HARDWARE = 1 << 1;
    private static final int FINGERPRINT_ENROLLED = 1 << 2;
    private static final int FACE_SUPPORTED = 1 << 3;
    private static final int IRIS_SUPPORTED = 1 << 4;
    private static final int L29_CAN_AUTHENTICATE = 1 << 5;
    private static final int LEVEL3_CONFIGURED = 1 << 6;

    private long flags;

    public static AuthSettings unpack(long value) {
        AuthSettings settings = new AuthSettings();
        settings.flags = value;
        return settings;
    }

    public static AuthSettings fromValue(long value) {
        return unpack(value);
    }

    public static AuthSettings fromTimestamp(long value) {
        return unpack(value);
    }

    /** The service's signature of an ID signing request, as signed along with it. */
    public static byte[] toSignatureBytes(byte[] signature) {
        return signature == null ? new byte[0] : signature.clone();
    }

    public long pack() {
        return flags;
    }

    public long encode() {
        return flags;
    }

    public long getTimestamp() {
        return flags;
    }

    private boolean is(int flag) {
        return (flags & flag) != 0;
    }

    private void set(int flag, boolean on) {
        flags = on ? flags | flag : flags & ~flag;
    }

    public boolean isKeyguardSecure() {
        return is(KEYGUARD_SECURE);
    }

    public void setKeyguardSecure(boolean on) {
        set(KEYGUARD_SECURE, on);
    }

    public boolean isFingerprintHardware() {
        return is(FINGERPRINT_HARDWARE);
    }

    public void setFingerprintHardware(boolean on) {
        set(FINGERPRINT_HARDWARE, on);
    }

    public boolean isFingerprintEnrolled() {
        return is(FINGERPRINT_ENROLLED);
    }

    public void setFingerprintEnrolled(boolean on) {
        set(FINGERPRINT_ENROLLED, on);
    }

    public void setFaceSupported(boolean on) {
        set(FACE_SUPPORTED, on);
    }

    public void setIrisSupported(boolean on) {
        set(IRIS_SUPPORTED, on);
    }

    public boolean isL29CanAuthenticate() {
        return is(L29_CAN_AUTHENTICATE);
    }

    public void setL29CanAuthenticate(boolean on) {
        set(L29_CAN_AUTHENTICATE, on);
    }

    public boolean isLevel3Configured() {
        return is(LEVEL3_CONFIGURED);
    }

    public void setLevel3Configured(boolean on) {
        set(LEVEL3_CONFIGURED, on);
    }

    /** A biometric other than the fingerprint (face or iris). */
    public boolean isBiometricAvailable() {
        return is(FACE_SUPPORTED) || is(IRIS_SUPPORTED);
    }

    /** Biometric keys can be made: level 3 is configured. */
    public boolean hasBiometrics() {
        return isLevel3Configured();
    }
}
