/*
 * Keeps, in CoopSecurePreferences, the user's in-app push switch and the last registered push
 * token, stored together with the app's versionCode. getRegisteredPushToken hands the token back
 * only while versionCode is unchanged, so after an app update it returns null as if no token had
 * been registered.
 */
package no.meldenia.members.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

import com.tortevio.aquarius.security.SecurePreferences;

import no.meldenia.members.utils.CoopSecurePreferences;

public class PushTokenPersistor {

  private final Context context;
  private final CoopSecurePreferences securePreferences;

  public PushTokenPersistor(Context context) {
    this.context = context;
    this.securePreferences = new CoopSecurePreferences(context);
  }

  public boolean isPushEnabledInAppByUser() {
    // Defaults to enabled when the user has never changed the switch.
    return securePreferences.getBoolean("KEY_PUSH_ENABLED_BY_USER", true);
  }

  public void setPushEnabledInAppByUser(boolean isEnabled) {
    securePreferences.edit()
      .putBoolean("KEY_PUSH_ENABLED_BY_USER", isEnabled)
      .apply();
  }

  void setRegisteredPushToken(String pushToken) {
    SecurePreferences.Editor editor = securePreferences.edit();
    // The version is written with the token so a later read can tell whether the token predates an
    // update.
    editor.putInt("KEY_PUSH_TOKEN_APP_VERSION", getAppVersion(context));
    editor.putString("KEY_PUSH_TOKEN", pushToken);
    editor.apply();
  }

  @Nullable
  String getRegisteredPushToken() {
    String pushToken = securePreferences.getString("KEY_PUSH_TOKEN", null);
    if (pushToken == null) {
      return null;
    }
    // A missing version reads as Integer.MIN_VALUE, which then differs from the current
    // versionCode, so the token is treated as absent.
    int appVersion = securePreferences.getInt("KEY_PUSH_TOKEN_APP_VERSION", Integer.MIN_VALUE);
    if (appVersion != getAppVersion(context)) {
      return null;
    }
    return pushToken;
  }

  private int getAppVersion(Context context) {
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // A failed lookup of the app's own package becomes an unchecked exception, so callers need
      // no handling.
      throw new RuntimeException("Could not get package name: " + e);
    }
  }

}
