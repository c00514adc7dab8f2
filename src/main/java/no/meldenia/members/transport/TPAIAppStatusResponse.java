/*
 * Response extending TBaseResponse with an app status and a purchase summary.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

import no.giantleap.columbia.transport.TBaseResponse;

public class TPAIAppStatusResponse extends TBaseResponse implements Serializable {
    public TPAIAppStatus status;
    public TPurchaseSummary summary;
}
