/*
 * Two permission codes, MARKETING_ANALYSIS and PONDUS_TERMS.
 */
package no.meldenia.members.transport;

public enum TPermissionCode {
  MARKETING_ANALYSIS,
  PONDUS_TERMS
}
