/*
 * Request fields: the amount sent as a String and the timeout as int seconds, plus coop id, device
 * id, store name and approval identifier.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TPAICreateRequest implements Serializable {
    public Long coopId;
    public String amount;
    public int timeoutSeconds;
    public String deviceId;
    public String storeName;
    public String approvalRequestIdentifier;
}
