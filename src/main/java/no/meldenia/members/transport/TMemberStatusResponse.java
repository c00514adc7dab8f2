/*
 * Response extending TBaseResponse with one TMemberStatus object.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

import no.giantleap.columbia.transport.TBaseResponse;

public class TMemberStatusResponse extends TBaseResponse implements Serializable {
    public TMemberStatus status;

}
