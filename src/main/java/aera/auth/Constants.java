package aera.auth;

public abstract class Constants {

  /**
   * Boxed constants let these values be passed where an Object is required without autoboxing at
   * each call site.
   */
  public static final Boolean FALSE_VALUE = false;
  public static final Boolean TRUE_VALUE = true;

  /**
   * Request code for started activities; it must not clash with request codes the host app uses
   * for its own activities.
   */
  public static final Integer REQUEST_CODE = 1640;

  /** A release build: production endpoints and start URLs on the service host only. */
  public static final boolean PRODUCTION = true;

  /** A debug build: fixed report endpoint and debug output. */
  public static final boolean DEBUG = false;
}
