/*
 * Keeps a single Google Analytics tracker per process behind a static instance, so every caller
 * shares one tracker and the fields set on it. Screen names and coupon counts are set on the
 * tracker and then travel with later hits sent through send. clearTracker puts a new tracker in
 * place, which drops those set fields.
 */
package no.meldenia.members.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import no.meldenia.members.domain.UserProfile;
import no.meldenia.members.login.profile.UserProfileStore;

public class UsageTracking {

	private static UsageTracking instance;
	private final Tracker tracker;

	private UsageTracking(Context context) {
		// Both calls use the application context, so the singleton does not keep a passed-in
		// Activity alive.
		tracker = GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker("UA-61248472-1");
		// Queued hits are sent in batches every 60 seconds instead of one at a time.
		GoogleAnalytics.getInstance(context.getApplicationContext()).setLocalDispatchPeriod(60);
	}

	public static UsageTracking instance(Context context) {
		if (instance == null) {
			instance = new UsageTracking(context);
		}
		return instance;
	}

	public void trackScreenView(String screenName) {
		tracker.setScreenName(screenName);
	}

	String getUserId(Context context) {
		UserProfile userProfile = UserProfileStore.getInstance(context).getUserProfile();
		// Returns null when no profile is stored, for example before login.
		return userProfile != null ? userProfile.profileId : null;
	}

	void send(Map<String, String> params) {
		tracker.send(params);
	}

	String getClientId() {
		return tracker.get("&cid");
	}

	// custom dimensions 15, 16 and 17
	void setCouponData(int couponsAvailable, int couponsUsed, int numberOfCoupons) {
		// Counts are set as decimal strings, so 3 becomes "3".
		tracker.set("&cd15", "" + couponsAvailable);
		tracker.set("&cd16", "" + couponsUsed);
		tracker.set("&cd17", "" + numberOfCoupons);
	}

	public void clearTracker(Context context) {
		// Any tracker fields set earlier, such as the coupon dimensions, are lost with the old
		// instance.
		instance = new UsageTracking(context);
	}

}
