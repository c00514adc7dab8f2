/*
 * Static holder whose init method does no work when called.
 */
package aera.common;

public abstract class Hooks {

    public static void init() {}

}
