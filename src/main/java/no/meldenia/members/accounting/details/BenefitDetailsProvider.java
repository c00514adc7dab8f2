/*
 * Holds the detail lines together with the line that has the largest amount, found once at
 * construction, so each row's bar can be scaled against it.
 */
package no.meldenia.members.accounting.details;

import java.util.List;

public class BenefitDetailsProvider {

    private BenefitDetailLine highestDetail;
    private List<BenefitDetailLine> benefitDetailList;

    public BenefitDetailsProvider(List<BenefitDetailLine> benefitDetailList) {
        this.benefitDetailList = benefitDetailList;
        setHighestBenefitDetail();
    }

    private void setHighestBenefitDetail() {
        // The first line seeds the maximum, and only a strictly larger amount replaces it, so ties
        // keep the earliest line. An empty list leaves highestDetail null.
        for (int i = 0; i < benefitDetailList.size(); i++) {
            if (i == 0) {
                highestDetail = benefitDetailList.get(i);
            } else {
                if (benefitDetailList.get(i).getBenefitAmount().doubleValue() > highestDetail.getBenefitAmount().doubleValue()) {
                    highestDetail = benefitDetailList.get(i);
                }
            }
        }
    }

    /**
     * Returns the amount as a fraction of the largest amount. For example, 30 against a largest of
     * 120 gives 0.25, and the largest line itself gives 1.
     */
    public float getHorizontalBias(double amount) {
        float horizontalBias;
        horizontalBias = (float) (amount / highestDetail.getBenefitAmount().doubleValue());
        return horizontalBias;
    }

    public List<BenefitDetailLine> getBenefitDetailList() {
        return benefitDetailList;
    }
}
