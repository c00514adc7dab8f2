package no.meldenia.members.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages (com.google.android.c2dm.intent.RECEIVE) and hands them to GcmIntentService
 * under a wake lock, which the service releases when it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Points the GCM intent at GcmIntentService in this package, and its extras go along to
        // the service.
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
        // Marks the ordered broadcast as handled.
        setResultCode(Activity.RESULT_OK);
    }
}
