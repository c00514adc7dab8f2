/*
 * Request for a membership QR code, sent together with the device id.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TMembershipQrCodeRequest implements Serializable {
    public String membershipId;
    public String deviceId;
}
