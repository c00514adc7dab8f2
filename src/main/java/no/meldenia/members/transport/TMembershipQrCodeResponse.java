/*
 * Response extending TBaseResponse with QR data and a flag saying whether wallet info is present.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

import no.giantleap.columbia.transport.TBaseResponse;

public class TMembershipQrCodeResponse extends TBaseResponse implements Serializable {
    public String qrData;
    public boolean hasWalletInfo;
}
