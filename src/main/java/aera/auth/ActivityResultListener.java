package aera.auth;

import android.content.Intent;

/**
 * Shared by AuthCallback and AuthenticationListener so either can receive forwarded activity
 * results through handleResponseIntent.
 */
public interface ActivityResultListener {

  /**
   * Callback for handling the result of activity working for result.
   *
   * @param requestCode The integer request code originally supplied to startActivityForResult(),
   *     allowing you to identify who this result came from.
   * @param resultCode The integer result code returned by the child activity through its
   *     setResult().
   * @param data An Intent, which can return result data to the caller (various data can be
   *     attached to Intent "extras").
   */
  void onActivityResult(int requestCode, int resultCode, Intent data);
}
