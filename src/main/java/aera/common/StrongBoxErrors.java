/*
 * Turns a StrongBoxUnavailableException into text through its toString form.
 */
package aera.common;

import android.security.keystore.StrongBoxUnavailableException;

public abstract class StrongBoxErrors
{
	public static String toErrorString(StrongBoxUnavailableException e)
	{
		return e.toString();
	}
}
