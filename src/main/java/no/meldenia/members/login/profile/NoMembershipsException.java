/*
 * Checked exception with no fields or constructors of its own, so callers must catch or declare
 * it.
 */
package no.meldenia.members.login.profile;

public class NoMembershipsException extends Exception {

}
