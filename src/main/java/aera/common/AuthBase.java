/*
 * Empty abstract base type that declares no fields or methods of its own.
 */
package aera.common;

public abstract class AuthBase {
}
