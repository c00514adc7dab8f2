/*
 * Two-argument callback; OnlineVerifier passes it a result code and an optional value.
 */
package aera.common;

public interface BiResultCallback {
    void accept( Object x, Object y);
}
