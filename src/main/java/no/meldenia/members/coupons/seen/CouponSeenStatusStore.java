/*
 * Persists one seen status per coupon and membership as a JSON list through JsonFileDao, and
 * counts the coupons a membership has not yet seen. updateNumberOfUnseenCoupons builds statuses
 * from coupon groups and adds only pairs not already stored, so earlier seen timestamps are kept.
 * setAllCouponsSeenForMembership stamps a membership's unseen entries. getUnseenCountForMembership
 * counts those still without a timestamp.
 */
package no.meldenia.members.coupons.seen;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;
import com.tortevio.aquarius.storage.JsonFileDao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import no.meldenia.members.coupons.CouponState;
import no.meldenia.members.domain.Coupon;
import no.meldenia.members.domain.MembershipCoupons;

public class CouponSeenStatusStore extends JsonFileDao<CouponSeenStatus> {
	private static final String TAG = "CouponSeenStatusStore";
	/**
	 * Static, so every instance, whatever its context, hands the same lock object to JsonFileDao.
	 */
	private static final Object GLOBAL_LOCK = new Object();

	public CouponSeenStatusStore(Context context) {
		super(context, CouponSeenStatus.class, GLOBAL_LOCK);
	}

	@Override
	protected Type getType() {
		// The anonymous TypeToken subclass keeps the List element type for Gson, which a plain
		// class literal would erase.
		return new TypeToken<List<CouponSeenStatus>>() {
		}.getType();
	}

	public void updateNumberOfUnseenCoupons(List<MembershipCoupons> membershipCoupons) {

		List<CouponSeenStatus> couponSeenStatuses = new ArrayList<>();

		for (MembershipCoupons coupons : membershipCoupons) {
			for (Coupon coupon : coupons.getCoupons()) {

				CouponSeenStatus couponSeenStatus =
						new CouponSeenStatus(coupon.offerId, coupons.getMembershipId());

				// Active and used coupons start out seen, so only NEW coupons can add to the
				// unseen count.
				if (coupon.getCouponState() != CouponState.NEW) {
					// Set all non-new coupons to seen
					couponSeenStatus.setSeen();
				}
				couponSeenStatuses.add(couponSeenStatus);
			}
		}
		saveIfNew(couponSeenStatuses);
	}

	private void saveIfNew(List<CouponSeenStatus> couponSeenStatuses) {
		List<CouponSeenStatus> existingStatuses = getAll();
		if (existingStatuses == null) {
			existingStatuses = new ArrayList<>();
		}
		for (CouponSeenStatus status : couponSeenStatuses) {
			// contains relies on CouponSeenStatus.equals, which compares offer and membership but
			// not the timestamp. A stored entry therefore wins, and the new duplicate is dropped.
			if (!existingStatuses.contains(status)) {
				existingStatuses.add(status);
			}
		}
		save(existingStatuses);
	}

	public void setAllCouponsSeenForMembership(String membershipId) {
		List<CouponSeenStatus> statuses = getAll();
		if (statuses == null) {
			statuses = new ArrayList<>();
		}
		for (CouponSeenStatus status : statuses) {
			if (status.unseenForMembership(membershipId)) {
				status.setSeen();
			}
		}
		save(statuses);
	}

	public int getUnseenCountForMembership(String membershipId) {
		List<CouponSeenStatus> statuses = null;
		// If the read throws, the file is overwritten with an empty list, and this call returns 0
		// because statuses stays null.
		try {
			statuses = getAll();
		} catch (Exception ex) {
			Log.e(TAG, "Reading json failed! Will try to write a clean one to correct this.");
			Crashlytics.log("Reading json failed! Will try to write a clean one to correct this.");
			Crashlytics.logException(ex);
			try {
				save(new ArrayList<CouponSeenStatus>());
			} catch (Exception e) {
				Log.e(TAG, "Writing clean json file failed!");
				Crashlytics.log("Writing clean json file failed!");
				Crashlytics.logException(e);
			}
		}
		int unseenCount = 0;
		if (statuses != null) {
			for (CouponSeenStatus status : statuses) {
				if (status.unseenForMembership(membershipId)) {
					unseenCount++;
				}
			}
		}
		return unseenCount;
	}
}
