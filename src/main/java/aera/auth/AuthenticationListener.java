package aera.auth;

/** Callbacks reporting the result of a signing or authentication request. */
public interface AuthenticationListener extends ActivityResultListener {

  /** Called to return the signed data to the caller. */
  void onSuccess(SignedPayload signedPayload);

  /** Called when biometric authentication has been dismissed. */
  void onDismissed();

  /** Called to report an issue. */
  void onError(SdkError error);
}
