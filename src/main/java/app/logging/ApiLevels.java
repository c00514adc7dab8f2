package app.logging;

import android.os.Build;

/**
 * The API levels from which the SDK uses a platform feature.
 */
public final class ApiLevels {

    private ApiLevels() {
    }

    public static boolean atLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean atLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean atLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Below API 23: no keystore-backed user authentication. */
    public static boolean isLowApi() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /** Key attestation (API 24). */
    public static boolean supportsAttestation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** KeyGenParameterSpec.setUserAuthenticationParameters (API 30). */
    public static boolean supportsAuthParameters() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** PackageInfo.getLongVersionCode (API 28). */
    public static boolean supportsLongVersionCode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /** Build.VERSION.SECURITY_PATCH (API 23). */
    public static boolean supportsSecurityPatch() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** CookieManager.setAcceptThirdPartyCookies (API 21). */
    public static boolean supportsThirdPartyCookies() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Window insets listeners (API 21). */
    public static boolean supportsWindowInsets() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
