/*
 * Opens encrypted preferences in a fixed file, keyed by a device identifier. It also attaches the
 * default shared preferences as compat prefs.
 */
package no.meldenia.members.utils;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.tortevio.aquarius.security.SecurePreferences;

public class CoopSecurePreferences extends SecurePreferences {

    public CoopSecurePreferences(Context context) throws SecurePreferencesException {
        super(context, "securePreferences.xml", createSecureKey(context));
        setCompatPrefs(PreferenceManager.getDefaultSharedPreferences(context));
    }

    private static String createSecureKey(Context context) {
        // Uses Build.SERIAL when it is non-empty and the secure Android id otherwise. The key
        // depends on whichever identifier the device exposes, and changes if that identifier
        // changes.
        String serialId = !TextUtils.isEmpty(Build.SERIAL) ? Build.SERIAL : getSecureAndroidId(context);
        return serialId;
    }

    private static String getSecureAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
