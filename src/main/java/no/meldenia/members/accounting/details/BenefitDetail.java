/*
 * Holds a period's description and its detail lines. The list starts out empty, so
 * getBenefitDetailLines returns a list rather than null until a caller sets one.
 */
package no.meldenia.members.accounting.details;

import java.util.ArrayList;
import java.util.List;

public class BenefitDetail {
    private String description;
    private List<BenefitDetailLine> benefitDetailLines = new ArrayList<>();

    public BenefitDetail() {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<BenefitDetailLine> getBenefitDetailLines() {
        return benefitDetailLines;
    }

    public void setBenefitDetailLines(List<BenefitDetailLine> benefitDetailLines) {
        this.benefitDetailLines = benefitDetailLines;
    }
}
