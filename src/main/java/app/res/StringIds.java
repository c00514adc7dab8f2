/*
 * Holds one integer identifier in a single public static field, not declared final.
 */
package app.res;

public abstract class StringIds
{
	public static int	stringId	= 2131755278;
}
