package aera.auth;

/** Callbacks for the authentication flow. */
public interface AuthCallback extends ActivityResultListener {
  /**
   * Delivers a text message during the flow; its content is not defined by this interface.
   */
  void onMessage(String message);

  /** Biometric authentication has been cancelled. */
  void onCancelled();

  /** Biometric authentication has failed. */
  void onRegistrationError(SdkError error);
}
