/*
 * One payment approval inquiry: id, amount as a String, and store name.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TPaymentApprovalInquiry implements Serializable {

    public String id;
    public String amount;
    public String storeName;
}
