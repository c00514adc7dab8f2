/*
 * Holds ten attribute identifiers in public static, non-final int fields; each value equals an
 * entry of muAttrs in StyleableIds.
 */
package app.res;

public abstract class AttrIds
{
	public static int	firstAttr	= 2130903234;
	public static int	secondAttr	= 2130903449;
	public static int	thirdAttr	= 2130903484;
	public static int	fourthAttr	= 2130903489;
	public static int	fifthAttr	= 2130904034;
	public static int	sixthAttr	= 2130904041;
	public static int	seventhAttr	= 2130904042;
	public static int	eighthAttr	= 2130904097;
	public static int	ninthAttr	= 2130904209;
	public static int	tenthAttr	= 2130904210;
}
