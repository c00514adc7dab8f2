/*
 * User's approval or rejection of an inquiry, identified by inquiryId, with a PIN.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TPAIUserApprovalRequest implements Serializable {
    public TPAIUserApproval status;
    public String pin;
    public String inquiryId;
}
