package aera.auth;

/** Supported Algorithms. */
public enum ProtocolType {

  /** Sca compatible protocol. */
  SCA(0),
  /** Base compatible protocol. */
  BASE(1),
  /** Sca compatible protocol with biometric only protection. */
  SCA_BIO(2);

  /**
   * Codes match the declaration order today, but callers should still use getCode, since a new
   * constant placed out of order would break an ordinal mapping.
   */
  public final int code;

  ProtocolType(int code) {
    this.code = code;
  }

  public final int getCode() {
    return this.code;
  }
}
