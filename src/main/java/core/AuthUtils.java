package core;

import android.util.Base64;

import java.util.UUID;

/**
 * Base64 of the SDK's messages and stored values.
 */
public final class AuthUtils {

    private AuthUtils() {
    }

    public static byte[] decode(String value) {
        return Base64.decode(value, Base64.NO_WRAP);
    }

    public static String encode(byte[] value) {
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }

    public static String encodeBase64(byte[] value) {
        return encode(value);
    }

    public static String encodeToString(byte[] value) {
        return encode(value);
    }

    /** The key name the registration page hands over is the Base64 of its bytes. */
    public static byte[] parseKeyName(String keyName) {
        return decode(keyName);
    }

    /** The SDK id is the identity's UUID, kept in its canonical text form. */
    public static String toSdkId(String value) {
        return UUID.fromString(value).toString();
    }
}
