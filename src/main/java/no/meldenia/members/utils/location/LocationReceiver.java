/*
 * Receives location fixes through the inherited LocationListener, plus the failure and settings
 * outcomes that LocationProvider reports.
 */
package no.meldenia.members.utils.location;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;

public interface LocationReceiver extends LocationListener {
    void onLocationServicesUnavailable();

    void onLocationServicesDisabled();

    void onLocationFailed();

    void onResolutionRequired(Status status);
}
