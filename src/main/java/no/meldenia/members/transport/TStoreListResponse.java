/*
 * Response payload holding an array of stores and a time-to-live, in seconds, for realtime data.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

import no.giantleap.columbia.transport.TBaseResponse;

public class TStoreListResponse extends TBaseResponse implements Serializable {
    public int realtimeDataTimeToLiveSeconds;
    public TStore[] stores;
}
