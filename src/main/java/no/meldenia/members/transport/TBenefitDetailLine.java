/*
 * Holds one benefit line: a numeric amount and its description text.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TBenefitDetailLine implements Serializable {
    public Number benefitAmount;
    public String description;
}
