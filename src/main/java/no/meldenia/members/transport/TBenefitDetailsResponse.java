/*
 * Response that extends TBaseResponse and adds an array of per-membership benefit details.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

import no.giantleap.columbia.transport.TBaseResponse;

public class TBenefitDetailsResponse extends TBaseResponse implements Serializable {
    public TMembershipBenefitDetails[] membershipBenefitDetails;
}
