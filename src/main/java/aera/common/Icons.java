/*
 * Empty abstract class with no fields, methods or constructors.
 */
package aera.common;

public abstract class Icons {
}
