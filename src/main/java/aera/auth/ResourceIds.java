/*
 * Hard-coded integer identifiers with no link to the generated R class.
 */
package aera.auth;

public abstract class ResourceIds {

	public static int RES_7F0B028B = 2131427979;

	public static int RES_7F0B02D0 = 2131428048;

	public static int RES_7F0B051F = 2131428639;

}
