package no.meldenia.members.accounting.details;

/**
 * One line of a period's benefit details: where the benefit was earned and how much.
 */
public class BenefitDetailLine {
    private String description;
    /**
     * Boxed, so it can be null when no amount is given; unboxing a null throws.
     */
    private Double benefitAmount;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getBenefitAmount() {
        return benefitAmount;
    }

    public void setBenefitAmount(Double benefitAmount) {
        this.benefitAmount = benefitAmount;
    }
}
