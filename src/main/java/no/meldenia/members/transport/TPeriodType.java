/*
 * Period granularity for benefit totals and details: month or year.
 */
package no.meldenia.members.transport;

public enum TPeriodType {
    MONTH,
    YEAR
}
