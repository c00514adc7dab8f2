/*
 * Response extending TBaseResponse with an array of per-membership benefit totals.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

import no.giantleap.columbia.transport.TBaseResponse;

public class TBenefitTotalsResponse extends TBaseResponse implements Serializable {
    public TMembershipBenefitTotals[] membershipBenefitTotals;
}
