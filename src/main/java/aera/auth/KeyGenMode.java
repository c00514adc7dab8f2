package aera.auth;

/** Key Generation Mode */
public enum KeyGenMode {
  /** Normal Process */
  NORMAL,
  /** Process with KeyGen */
  NORMAL_WITH_KEYGEN;
}
