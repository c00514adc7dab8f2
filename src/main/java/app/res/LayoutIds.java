/*
 * Holds one integer identifier, kept in a public static field that can be reassigned.
 */
package app.res;

public abstract class LayoutIds
{
	public static int	layoutId	= 2131428049;
}
