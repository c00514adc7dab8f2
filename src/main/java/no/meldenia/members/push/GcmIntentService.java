/*
 * Handles incoming GCM intents. Only an intent that has extras and the MESSAGE type goes through
 * PushCmdFactory. The resulting command may show a notification and run its actions. Every intent,
 * handled or not, then releases the wake lock held by the broadcast receiver. The public static
 * sendNotification shows nothing unless the user enabled push in the app.
 */
package no.meldenia.members.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Intent service for listening to Google Cloud Push Notification events.
 */
public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (shouldHandle(intent)) {
            createAndHandleCommand(intent);
        }
        // This runs on every path, including skipped intents, so the wake lock is never left held.
        releaseWakeLockProvidedByWakefulBroadcastReceiver(intent);
    }

    private void createAndHandleCommand(Intent intent) {
        // The extras are copied into a map along with the current time in milliseconds. A null
        // command means nothing is shown or performed.
        PushCmd cmd = PushCmdFactory.toCmd(this, toMap(intent.getExtras()), System.currentTimeMillis());
        if (cmd != null) {
            if (cmd.shouldShowVisualNotification()) {
                sendNotification(this, cmd);
            }

            if (cmd.hasAssociatedActions()) {
                cmd.performActions();
            }
        }
    }

    /**
     * extras must be non-null here, since shouldHandle has already rejected intents without a
     * bundle.
     */
    private static Map<String, Object> toMap(Bundle extras) {
        Map<String, Object> map = new HashMap<>();
        for (String key : extras.keySet()) {
            map.put(key, extras.get(key));
        }
        return map;
    }

    private boolean shouldHandle(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        } else {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);
            // Other types, such as deleted or send-error messages, give false and are ignored.
            return GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType);
        }
    }

    public static void sendNotification(Context context, PushCmd pushNotificationCmd) {
        PushTokenPersistor tokenPersistor = new PushTokenPersistor(context);
        if (tokenPersistor.isPushEnabledInAppByUser()) {
            PushNotificationHandler.showNotificationForCmd(context, pushNotificationCmd);
        }
    }

    private void releaseWakeLockProvidedByWakefulBroadcastReceiver(Intent intent) {
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
