/*
 * Passes app-wide coupon broadcasts on to a listener. Constructing the receiver registers it on
 * the given activity for the new-coupons and redeemed-coupons actions, and any matching broadcast
 * triggers onDoRefresh.
 */
package no.meldenia.members.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import no.meldenia.members.coupons.RefreshCouponBroadcastListener;

public class RefreshCouponsBroadcastReceiver extends BroadcastReceiver {

	private RefreshCouponBroadcastListener listener;
	
	public RefreshCouponsBroadcastReceiver(Activity activity, RefreshCouponBroadcastListener listener){
		this.listener = listener;
		// Registration happens inside the constructor, so the receiver is live at once;
		// unregistering it through the activity is left to the caller.
		registerWithActivity(activity);
	}
	
	/**
	 * Register the broadcast receiver within the activity so that we can listen for updates
	 * 
	 */
	private void registerWithActivity(Activity activity) {
        IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("no.meldenia.members.ACTION_NEW_COUPONS");
		intentFilter.addAction("no.meldenia.members.ACTION_REDEEMED_COUPONS");
		activity.registerReceiver(this, intentFilter);
	}
	
	@Override
	public void onReceive(Context context, Intent incomingIntent) {
		// The intent's action and extras are ignored, so both actions cause the same refresh.
		listener.onDoRefresh();
	}
}
