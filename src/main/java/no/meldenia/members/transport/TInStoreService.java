/*
 * One in-store service: its type and the name shown to customers.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TInStoreService implements Serializable {
    public TInStoreServiceType inStoreServiceType;
    public String customerFacingName;
}
