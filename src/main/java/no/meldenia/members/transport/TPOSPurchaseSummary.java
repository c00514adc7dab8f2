/*
 * Purchase summary sent in TPaymentResultUpdateRequest: line items, then amounts as Strings, then
 * store and receipt data. It mirrors TPurchaseSummary field for field, except for the extra
 * receiptId and its own line type.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TPOSPurchaseSummary implements Serializable {
    public TPOSPurchaseSummaryLine[] lines;
    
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
    public String receiptId;
    public String scanCode;
    public String dateTime;
}
