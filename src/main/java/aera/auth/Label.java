/*
 * Mutable holder for a single string, reachable directly or through its accessors.
 */
package aera.auth;

/** A label. */
public class Label {

  public String value;

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
