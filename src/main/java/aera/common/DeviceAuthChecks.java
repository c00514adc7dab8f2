package aera.common;

import android.content.Context;

import security.SecurityProvider;

/**
 * Static helpers that forward device authentication state from SecurityProvider.
 */
public abstract class DeviceAuthChecks
{
	public static boolean isAuthReady(Context c)
	{
		return SecurityProvider.from(c).isAuthReady();
	}
	
	public static boolean isAuthFailed(Context c)
	{
		return SecurityProvider.from(c).isAuthFailed();
	}
}
