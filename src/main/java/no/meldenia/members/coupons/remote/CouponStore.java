/*
 * Persists the per-membership coupon lists as JSON through JsonFileDao and wraps them as one
 * UserProfileCoupons. Every instance passes the same static lock to its base class, and runLocked
 * lets callers run several reads and writes as one step under accessLock.
 */
package no.meldenia.members.coupons.remote;

import android.content.Context;

import com.tortevio.aquarius.storage.JsonFileDao;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import no.meldenia.members.domain.MembershipCoupons;
import no.meldenia.members.domain.UserProfileCoupons;

public class CouponStore extends JsonFileDao<MembershipCoupons> {
    private final static Object GLOBAL_LOCK = new Object();

    public CouponStore(Context context) {
        super(context, MembershipCoupons.class, GLOBAL_LOCK);
    }

    @Override
    protected Type getType() {
        // A TypeToken subclass keeps the generic List<MembershipCoupons> type that erasure would
        // otherwise lose, so Gson can rebuild the list's elements.
        return new TypeToken<List<MembershipCoupons>>(){}.getType();
    }

    public void runLocked(Runnable runnable) {
        synchronized (accessLock) {
            runnable.run();
        }
    }
    
    public UserProfileCoupons getUserProfileCoupons() {
        List<MembershipCoupons> membershipCoupons = getAll();
        // getAll can yield null; it is replaced by an empty list so callers always get a usable
        // UserProfileCoupons.
        if (membershipCoupons == null) {
            membershipCoupons = new ArrayList<MembershipCoupons>();
        }
        return new UserProfileCoupons(membershipCoupons);
    }

    public void saveUserProfileCoupons(UserProfileCoupons userProfileCoupons) {
        save(userProfileCoupons.getMembershipCouponsList());
    }
    
}
