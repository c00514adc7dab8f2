/*
 * Payment feature state plus a receipts flag; a new instance starts INACTIVE with receipts false.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TPaymentFeature implements Serializable {
    public TPaymentFeatureState state;
    public boolean receipts;

    public TPaymentFeature(){
        state=TPaymentFeatureState.INACTIVE;
        receipts=false;
    }
}
