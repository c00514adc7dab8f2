/*
 * One store: ids, coordinates, hours, in-store services, address and phone.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TStore implements Serializable {

    public String id;
    public String chainId;
    /**
     * Both coordinates are primitive doubles declared together, so they default to 0.0 when unset.
     */
    public double lat, lng;
    public String name;
    public String comment;
    public TOpeningHours openingHours;
    public boolean hasStoreOffers;
    public TInStoreService[] inStoreServices;

    public String addressLine1;
    public String addressLine2;
    public String postalCode;
    public String city;
    public String phoneNumber;

}
