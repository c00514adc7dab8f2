package no.meldenia.members;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's Google Play services as the served play-services-base sees them: Robolectric's
 * device has none installed, so tests say what it has (available unless set otherwise).
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    /**
     * Static, so one value answers every availability check in the run; StartupActivityTest sets
     * it back to SUCCESS before each test.
     */
    public static int result = ConnectionResult.SUCCESS;

    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return result;
    }
}
