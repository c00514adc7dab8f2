/*
 * Holds one benefit total: its firstOf string, description, sales amount and benefit amount.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TBenefitTotal implements Serializable{
    public String firstOf;
    public String description;
    public Number salesAmount;
    public Number benefitAmount;
}
