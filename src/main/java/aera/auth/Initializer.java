package aera.auth;

import aera.common.Callback;

import android.content.Context;

/** Methods to initialize the SDK. */
public interface Initializer {

  /** Checks if the feature is supported in the current environment. */
  boolean isSupported(Context context);

  /**
   * Initializes the SDK.
   *
   * @param context the context to use
   * @param registrationProof the proof to perform the registration
   * @param success the callback called on success
   * @param callback the callback that return the result of initialization
   */
  void initialize(
      Context context, byte[] registrationProof, Callback success, Callback callback);
}
