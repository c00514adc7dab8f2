/*
 * Request naming the membership for which a payment session is wanted.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TMembershipPaymentSessionRequest implements Serializable {
    public String membershipId;
}
