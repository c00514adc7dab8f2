package no.meldenia.members.coupons.remote;

import java.util.ArrayList;
import java.util.List;

import no.meldenia.members.domain.Coupon;
import no.meldenia.members.domain.Graphic;
import no.meldenia.members.domain.Redemption;
import no.meldenia.members.transport.TCoupon;
import no.meldenia.members.transport.TGraphic;
import no.meldenia.members.transport.TRedemption;

public class CouponMarshaller {

    public static List<Coupon> toDomain(TCoupon[] coupons) {
        List<Coupon> list = new ArrayList<Coupon>();
        if (coupons != null) {
            for (TCoupon coupon : coupons) {
                // Each array element is converted by the single-coupon overload and must be
                // non-null.
                list.add(toDomain(coupon));
            }
        }
        return list;
    }

    private static Coupon toDomain(TCoupon tCoupon) {
        Coupon coupon = new Coupon();
        coupon.activationDate = tCoupon.activationDate;
        coupon.description = tCoupon.description;
        coupon.endTime = tCoupon.endTime;
        coupon.offerId = tCoupon.offerId;
        coupon.redemption = toDomain(tCoupon.redemption);
        // Graphics go through setGraphics rather than direct field assignment.
        coupon.setGraphics(toDomain(tCoupon.graphics));
        return coupon;
    }

    private static List<Graphic> toDomain(TGraphic[] tGraphics) {
        List<Graphic> graphics = new ArrayList<Graphic>();
        if (tGraphics != null) {
            for (TGraphic tGraphic : tGraphics) {
                graphics.add(toDomain(tGraphic));
            }
        }
        return graphics;
    }

    /**
     * Expects a non-null TGraphic; it reads width, height and url straight from it.
     */
    public static Graphic toDomain(TGraphic tGraphic) {
        Graphic graphic = new Graphic(tGraphic.width, tGraphic.height, tGraphic.url);
        return graphic;
    }

    private static Redemption toDomain(TRedemption tRedemption) {
        if (tRedemption==null) {
            return null;
        }
        Redemption redemption = new Redemption();
        redemption.redemptionChannel = tRedemption.redemptionChannel;
        return redemption;
    }
    
}
