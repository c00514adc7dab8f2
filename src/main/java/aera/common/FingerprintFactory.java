/*
 * Creates an IdentityController for an activity, first installing the initializer as the static
 * device verification handler when one is given; when initializer is null, no handler is set on
 * that call.
 */
package aera.common;

import aera.auth.AuthController;
import aera.auth.Initializer;

import android.app.Activity;

public abstract class FingerprintFactory {

    public static AuthController create(Activity context, Initializer initializer) {
        if (initializer != null) {
            IdentityController.setDeviceVerificationHandler(initializer);
        }
        return new IdentityController(context);
    }
}
