/*
 * Declares an empty abstract class with no fields or methods.
 */
package aera.common;

public abstract class AuthPlaceholderOne {
}
