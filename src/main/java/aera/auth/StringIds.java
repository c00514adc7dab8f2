package aera.auth;

/**
 * Integer string resource IDs; each name is the hex form of its value, so 0x7F10003B equals
 * 2131755067.
 */
public abstract class StringIds {

	/**
	 * Fields are not final and can be reassigned; a reassigned value is the one looked up
	 * afterwards.
	 */
	public static int STRING_7F10003B = 2131755067;

	public static int STRING_7F10001C = 2131755036;

	public static int STRING_7F10003D = 2131755069;

	public static int STRING_7F10001D = 2131755037;

	public static int STRING_7F10003E = 2131755070;

	public static int STRING_7F10001E = 2131755038;

	public static int STRING_7F10003F = 2131755071;

	public static int STRING_7F10001F = 2131755039;

	public static int STRING_7F100040 = 2131755072;

	public static int STRING_7F100020 = 2131755040;

	public static int STRING_7F100041 = 2131755073;

	public static int STRING_7F100021 = 2131755041;

	public static int STRING_7F100042 = 2131755074;

	public static int STRING_7F100022 = 2131755042;

	public static int STRING_7F100043 = 2131755075;

	public static int STRING_7F100023 = 2131755043;

	public static int STRING_7F100044 = 2131755076;

	public static int STRING_7F100024 = 2131755044;

	public static int STRING_7F100046 = 2131755078;

	public static int STRING_7F100025 = 2131755045;

	public static int STRING_7F100048 = 2131755080;

	public static int STRING_7F100029 = 2131755049;

	public static int STRING_7F100049 = 2131755081;

	public static int STRING_7F10002A = 2131755050;

	public static int STRING_7F100050 = 2131755088;

	public static int STRING_7F10002B = 2131755051;

	public static int STRING_7F100051 = 2131755089;

	public static int STRING_7F10002C = 2131755052;

	public static int STRING_7F100052 = 2131755090;

	public static int STRING_7F10002D = 2131755053;

	public static int STRING_7F100053 = 2131755091;

	public static int STRING_7F10002E = 2131755054;

	public static int STRING_7F100054 = 2131755092;

	public static int STRING_7F10002F = 2131755055;

	public static int STRING_7F100055 = 2131755093;

	public static int STRING_7F100030 = 2131755056;

	public static int STRING_7F100056 = 2131755094;

	public static int STRING_7F100031 = 2131755057;

	public static int STRING_7F100057 = 2131755095;

	public static int STRING_7F100032 = 2131755058;

	public static int STRING_7F100058 = 2131755096;

	public static int STRING_7F100033 = 2131755059;

	public static int STRING_7F100059 = 2131755097;

	public static int STRING_7F100034 = 2131755060;

	public static int STRING_7F10005A = 2131755098;

	public static int STRING_7F100035 = 2131755061;

	public static int STRING_7F10009B = 2131755163;

	public static int STRING_7F100036 = 2131755062;

	public static int STRING_7F100121 = 2131755297;

	public static int STRING_7F100039 = 2131755065;

	public static int STRING_7F10012B = 2131755307;

	public static int STRING_7F10003A = 2131755066;

}
