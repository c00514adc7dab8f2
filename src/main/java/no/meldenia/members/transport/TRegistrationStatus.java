/*
 * Registration states returned in TMemberStatus: registered, not found, or unregistered.
 */
package no.meldenia.members.transport;

public enum TRegistrationStatus {
  MEMBER_REGISTERED,
  MEMBER_NOT_FOUND,
  MEMBER_UNREGISTERED
}
