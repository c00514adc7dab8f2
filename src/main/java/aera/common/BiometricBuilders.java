/*
 * Static factory that returns a new BiometricPrompt.Builder bound to the given context.
 */
package aera.common;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;

public abstract class BiometricBuilders {

    public static BiometricPrompt.Builder createBuilder(final Context context) {
        return new BiometricPrompt.Builder(context);
    }
}
