package aera.auth;

import aera.common.Callback;

import android.content.Intent;

import java.util.Map;

/** The object that you utilize to authenticate the user through their biometric registrations. */
public interface AuthController {

  /**
   * Indicates whether the app or the device can authenticate the user.
   *
   * @return TRUE if the app and the device can authenticate the user, FALSE otherwise.
   */
  boolean isInitialized();

  /**
   * A report indicating what availability issues are present on this device. See the {@link
   * AuthAvailability} documentation for particulars.
   *
   * @return the status flags of this device.
   */
  int getInitializationStatus();

  /**
   * Stops the current operation; how pending callbacks are reported is left to the implementation.
   */
  void resetSdk();

  /**
   * Handles the result of an activity started for result.
   *
   * @param requestCode The integer request code originally supplied to startActivityForResult(),
   *     allowing you to identify who this result came from.
   * @param resultCode The integer result code returned by the child activity through its
   *     setResult().
   * @param data An Intent, which can return result data to the caller (various data can be
   *     attached to Intent "extras").
   * @param listener the listener that can provide data as the result of the operation
   */
  void handleResponseIntent(int requestCode, int resultCode, Intent data,
      ActivityResultListener listener);

  /**
   * Use this function to produce a signature.
   *
   * @param signingRequest the request specifying what to sign.
   * @param callBacks object that provides success and error handling
   */
  void startSigning(SigningRequest signingRequest, Map callBacks);

  /**
   * Use this function to produce a signature.
   *
   * @param mode the authentication mode.
   * @param data the data to sign.
   * @param callbacks providing success and error handling.
   */
  void startInitialization(AuthenticationMode mode, String data, Map callbacks);

  /**
   * Use this function to just authenticate.
   *
   * @param mode the authentication mode.
   * @param keyGenMode the key generation mode.
   * @param showFallbackPage run to show the fallback page.
   * @param callBacks object that provides success and error handling
   */
  void checkDeviceCompatibilityWithKeyGen(AuthenticationMode mode, KeyGenMode keyGenMode, Runnable showFallbackPage,
      Callback callBacks);

  /**
   * Use this function to just authenticate.
   *
   * @param mode the authentication mode.
   * @param showFallbackPage run to show the fallback page.
   * @param callBacks object that provides success and error handling
   */

  void checkDeviceCompatibility(AuthenticationMode mode, Runnable showFallbackPage,
      Callback callBacks);

  /* Handle an error from fallback activity and call callbacks */
  void requestDeviceVerification(int errorCode, Callback callbacks);

  /** @return whether this feature is available on the device. */
  boolean isUsable(AuthAvailability biometricHw);

  /** @return the version of the sdk */
  String getVersion();
}
