package aera.auth;

/** Errors that can occur during initialization and authentication. */
public enum ErrorCode {

  /** The biometric input was cancelled. */
  BIOMETRIC_ERROR_CANCELED(5),
  /** The biometric input failed too many times. */
  BIOMETRIC_ERROR_LOCKOUT(7),
  /** The biometric input failed too many times - this is a permanent error. */
  BIOMETRIC_ERROR_LOCKOUT_PERMANENT(9),
  /** The user cancelled the authentication. */
  USER_CANCELLED(1000),
  /** Failed from a general network error. */
  NETWORK_GENERAL_ERROR(1001),
  /** Failed from a network SSL error. */
  NETWORK_SSL_ERROR(1002),
  /** Failed from a network HTTP error. */
  NETWORK_HTTP_ERROR(1003),
  /** An error occurred during the initialization. */
  INITIALIZATION_ERROR(1004),
  /** Failed to create a signature during the initialization. */
  INITIALIZATION_SIGNING_ERROR(1005),
  /** Failed to create a secure request during the initialization. */
  INITIALIZATION_SECURE_REQUEST_ERROR(1006),
  /** The server rejected the initialization request. */
  INITIALIZATION_REJECTED_BY_SERVER(1007),
  /** The device seems not secure. */
  DEVICE_NOT_SECURE(1008),
  /** The device does not support biometric authentication.*/
  BIOMETRIC_NOT_SUPPORTED(1009),
  /** The device does not have any biometric enrolled.*/
  BIOMETRIC_NOT_ENROLLED(1010),
  /** Some provided input data is invalid. */
  INVALID_INPUT_DATA(1011),
  /** Not supported on API level. */
  NOT_SUPPORTED_ON_API_LEVEL(1012),
  /** Trying to authenticate before successful initialization. */
  NOT_INITIALIZED(1013),
  /** The SDK is not compatible with this device. */
  NOT_COMPATIBLE(1014),
  /** Error in key generation. */
  KEYGEN_ERROR(1015),
  /** Error in finalizing key import. */
  IMPORT_FINALIZE_ERROR(1016),
  /** Error parsing lcm data. */
  IMPORT_LCM_ERROR(1017),
  /** Generic error in signing. */
  SIGNING_ERROR(1018),
  /** Signing error due to the key permissions invalidation. */
  SIGNING_ERROR_KEY_PERM_INVALIDATED(1019),
  /** Protocol not compatible. */
  SIGNING_ERROR_NOT_COMPATIBLE(1020),
  /** BankId authentication failed. */
  BANKID_FAILED(1025),
  /** Invalid start url. */
  INVALID_START_URL(1034),
  /** SDK version has been blocked. */
  SDK_VERSION_BLOCKED(1035),
  /** Generic error from device verification request */
  DV_REQUEST_ERROR(1037),
  /** SDK has been blocked. */
  SDK_BLOCKED(1041),
  /** SDK has been revoked. */
  SDK_REVOKED(1042),
  /** App PIN is incorrect. */
  APP_PIN_INCORRECT(1043),
  /** Cool-down period after incorrect App PIN is active. */
  APP_PIN_INCORRECT_COOL_DOWN(1044),
  /** App PIN has been revoked. */
  APP_PIN_REVOKED(1045),
  /** App version has been blocked. */
  APP_VERSION_BLOCKED(1050);

  /**
   * Numeric codes are fixed values, not ordinals, so they stay stable when constants are
   * reordered; gaps in the range are expected.
   */
  public final int code;

  /**
   * Codes below 1000 sit in a separate low range from the SDK codes that start at 1000; keep new
   * SDK codes unique, since nothing here checks for duplicates.
   */
  ErrorCode(int code) {
    this.code = code;
  }

  /**
   * Use this number rather than ordinal() when mapping errors to external values, because the
   * ordinal changes whenever constants are inserted.
   */
  public int getCode() {
    return code;
  }
}
