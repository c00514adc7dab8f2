/*
 * Groups benefit detail lines under one firstOf string.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TBenefitDetail implements Serializable {
    public TBenefitDetailLine[] benefitDetailLines;
    public String firstOf;
}
