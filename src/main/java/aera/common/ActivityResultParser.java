/*
 * Reads parcelable results out of an activity result Intent: initialization results are accepted
 * for request codes 11335 and 11337, usage results for 11336, 11338 and 11339.
 */
package aera.common;

import android.content.Intent;

public abstract class ActivityResultParser {

    public static AuthResult getInitializationResponse(int requestCode, int resultCode, Intent data) {
        // A null Intent yields null, not the empty result, so callers must check for both.
        if (data == null) {
            return null;
        }

        AuthResult identityActivityResult = data.getParcelableExtra(BundleKeys.initializationBundleName);
        // Only results delivered for the known request codes are passed through
        if (requestCode != 11335 && requestCode != 11337 || identityActivityResult == null) {
            return AuthResult.empty();
        }
        return identityActivityResult;
    }

    public static IntegrityResult getUsageResponse(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return null;
        }
        IntegrityResult identityActivityResult = data.getParcelableExtra(BundleKeys.usageBundleName);

        // && binds before ||, so a request code outside the set or a missing extra gives
        // IntegrityResult.empty(); resultCode plays no part.
        if (requestCode != 11336 && requestCode != 11338 && requestCode != 11339 || identityActivityResult == null) {
            return IntegrityResult.empty();
        }
        return identityActivityResult;
    }
}
