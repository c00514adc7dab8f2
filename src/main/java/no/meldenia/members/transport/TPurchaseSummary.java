/*
 * Purchase summary returned in TPAIAppStatusResponse: line items, then monetary figures as
 * Strings, then store data, scan code and date-time. It has the same shape as TPOSPurchaseSummary
 * but no receiptId.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TPurchaseSummary implements Serializable {
    public TPurchaseSummaryLine[] lines;
    
    public String totalSum;
    public String totalDiscount;
    public String subTotalDiscount;
    public String memberDiscount;
    public String couponDiscount;
    public String coopMastercard;
    public String totalMemberBenefit;
    public String purchaseReturn;
    
    public String storeName;
    public String storeNumber;
    public String scanCode;
    public String dateTime;
}
