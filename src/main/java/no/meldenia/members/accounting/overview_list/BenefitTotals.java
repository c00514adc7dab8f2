/*
 * Mutable bean for one row of benefit totals, holding amounts as strings alongside the period
 * kind, a period label and a description; it implements Serializable so instances can go through
 * Java serialization.
 */
package no.meldenia.members.accounting.overview_list;

import java.io.Serializable;

public class BenefitTotals implements Serializable{
  private String firstOf;
  private String benefitAmount;
  private String salesAmount;
  private PeriodType period;
  /**
   * Period label; for the header entity, the adapter inserts this value into the last-month label
   * text.
   */
  private String periodString;
  private String description;

  public String getFirstOf() {
    return firstOf;
  }

  public void setFirstOf(String firstOf) {
    this.firstOf = firstOf;
  }

  public String getBenefitAmount() {
    return benefitAmount;
  }

  public void setBenefitAmount(String benefitAmount) {
    this.benefitAmount = benefitAmount;
  }

  public String getSalesAmount() {
    return salesAmount;
  }

  public void setSalesAmount(String salesAmount) {
    this.salesAmount = salesAmount;
  }

  public PeriodType getPeriod() {
    return period;
  }

  public void setPeriod(PeriodType period) {
    this.period = period;
  }

  public String getPeriodString() {
    return periodString;
  }
  public void setPeriodString(String periodString) {
    this.periodString = periodString;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * The model treats any fetched result whose period is not MONTH as yearly.
   */
  public enum PeriodType implements Serializable{
    YEAR, MONTH
  }
}
