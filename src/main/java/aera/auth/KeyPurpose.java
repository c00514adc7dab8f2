package aera.auth;

/** Supported purposes for keys. */
public enum KeyPurpose {

  /** Authentication Key. */
  AUTH(0),
  /** Signature key. */
  SIGN(1),
  /** Key used to sign transactions. */
  WYSWYS_SIGN(3),
  /** Key used to sign identity. */
  ID_SIGN(4);

  /**
   * Code 2 is skipped, so this value cannot be used as an ordinal.
   */
  public final int code;

  /**
   * Each constant's code is fixed at declaration; reordering the constants leaves the codes
   * unchanged.
   */
  KeyPurpose(int code) {
    this.code = code;
  }

  public final int getCode() {
    return this.code;
  }
}
