/*
 * Builds two CryptoSession records: one for the calling app and the request context, and one for
 * the device build. Each write is best effort. Exceptions are swallowed per try block, so a
 * failure skips only the rest of that block, and the partly filled session is still returned.
 */
package aera.common;

import core.AuthSettings;
import core.CryptoSession;
import core.Encodings;

import aera.auth.Constants;

import app.logging.ApiLevels;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public abstract class DeviceInfoBuilder {
    /**
     * Index 1 always receives the two bytes 0 and 1 first. correlationId and authSettings are
     * optional and skipped when null. The context fields sit in separate try blocks, so a null
     * ANDROID_ID leaves the package name in place and does not stop the version code.
     */
    public static CryptoSession buildRequestInfo(Context context, String correlationId, AuthSettings authSettings) {
        final CryptoSession result = new CryptoSession();
        try {
            result.putBytes(1, new byte[]{0, 1});

            if (correlationId != null) {
                result.putBytes(6, correlationId.getBytes(StandardCharsets.UTF_8));
            }

            if (authSettings != null) {
                result.putEncoded(-9, authSettings.encode());
            }
        } catch (Exception ignored) {
        }


        if (context != null) {
            try {
                final String pkgName = context.getPackageName();
                result.putBytes(25, pkgName.getBytes(StandardCharsets.UTF_8));

                final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                result.putBytes(23, androidId.getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }

            try {
                // The long version code is used where the API offers it, otherwise the int
                // versionCode. Both are stored as decimal text at 44.
                if (ApiLevels.supportsLongVersionCode()) {
                    result.putString(44, String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode()));
                } else {
                    result.putString(44, String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    public static CryptoSession buildDeviceInfo() {
        CryptoSession result = new CryptoSession();
        try {
            result.putByte(-5, (byte) 1);
            result.putInt(-6, Build.VERSION.SDK_INT);
            result.putBytes(7, Encodings.toBytes(Constants.REQUEST_CODE));
            result.putString(21, Build.MANUFACTURER);
            result.putString(22, Build.MODEL);
            result.putString(20, Build.FINGERPRINT);
            result.putString(-71, Build.BOOTLOADER);
            result.putString(42, Locale.getDefault().toString());

            // The security patch string is added only on levels that expose it. Every other field
            // here is written on all levels.
            if (ApiLevels.supportsSecurityPatch()) {
                result.putString(-72, Build.VERSION.SECURITY_PATCH);
            }
        } catch (Exception ignored) {
        }
        return result;
    }
}
