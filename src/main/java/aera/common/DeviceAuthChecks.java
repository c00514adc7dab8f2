/*
 * Thin static wrappers over FingerprintManagerCompat: isAuthReady reports whether fingerprint
 * hardware is detected, and isAuthFailed reports whether any fingerprints are enrolled.
 */
package aera.common;

import android.content.Context;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Static helpers that forward device authentication state from FingerprintManagerCompat.
 */
public abstract class DeviceAuthChecks
{
	public static boolean isAuthReady(Context c)
	{
		return FingerprintManagerCompat.from(c).isHardwareDetected();
	}
	
	public static boolean isAuthFailed(Context c)
	{
		return FingerprintManagerCompat.from(c).hasEnrolledFingerprints();
	}
}
