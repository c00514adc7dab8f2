/*
 * Holds one integer identifier in a single public static, non-final field.
 */
package app.res;

public abstract class DrawableIds
{
	public static int	drawableId	= 2131231362;
}
