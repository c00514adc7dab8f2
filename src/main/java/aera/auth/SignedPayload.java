package aera.auth;

/** Message payload to report the signed data. */
public class SignedPayload {

  /**
   * The public field and the setter share one array reference; the getter hands out that same
   * array.
   */
  public byte[] data;

  /**
   * No getter; callers read the message through the public field.
   */
  public String message;

  /**
   * @return the data
   */
  public byte[] getData() {
    return data;
  }

  /**
   * @param message the message to set
   */
  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * @param data the data to set
   */
  public void setData(byte[] data) {
    this.data = data;
  }

}
