package aera.auth;

/** Authentication modes. */
public enum AuthenticationMode {

  /** Only biometric is allowed. */
  RequireBiometricAuthentication(0),

  /** Biometric is preferred. */
  PreferBiometricAuthentication(1),

  /** Dual mode authentication. */
  DualModeAuthentication(2),

  /** Only secure lock screen (i.e. device pin/password/pattern) authentication is to be used. */
  RequireSecureLockScreenAuthentication(3),

  /** Biometric or App PIN authentication. */
  RequireBiometricOrAppPinAuthentication(6);

  /**
   * Codes skip 4 and 5, so the code is not the ordinal and lookups must go through fromCode.
   */
  AuthenticationMode(int code) {
    this.code = code;
  }

  public final int code;

  public final int getCode() {
    return this.code;
  }

  @Override
  public String toString() {
    return (name() + " (" + this.code + ")");
  }

  /** Returns the mode with the given code, or null if none matches. */
  public static AuthenticationMode fromCode(final int code) {
    for (AuthenticationMode m : AuthenticationMode.values()) {
      if (m.getCode() == code) {
        return m;
      }
    }
    return null;
  }
}
