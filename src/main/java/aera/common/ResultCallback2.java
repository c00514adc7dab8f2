/*
 * Single-method callback that receives an AuthResult through onResult.
 */
package aera.common;

public interface ResultCallback2 {
    public void onResult(AuthResult result);
}
