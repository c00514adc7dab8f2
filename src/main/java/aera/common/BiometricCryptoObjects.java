/*
 * Static factory that wraps a Signature in a new BiometricPrompt.CryptoObject for use with a
 * biometric prompt.
 */
package aera.common;

import android.hardware.biometrics.BiometricPrompt;

import java.security.Signature;

public abstract class BiometricCryptoObjects {

    public static BiometricPrompt.CryptoObject createCryptoObject(final Signature signature) {
        return new BiometricPrompt.CryptoObject(signature);
    }
}
