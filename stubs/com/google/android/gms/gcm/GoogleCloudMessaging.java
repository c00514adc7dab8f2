// Stands in for com.google.android.gms.gcm.GoogleCloudMessaging of play-services-gcm, which is not
// served: hands out one registration token per sender id and app installation, kept in the app's
// private preferences until unregister(); tells the type of a received message; and, in place of
// the GCM service, deliverMessage() sends a downstream message to the registered app as the
// ordered com.google.android.c2dm.intent.RECEIVE broadcast.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static GoogleCloudMessaging instance;
    private final Context context;
    private final SharedPreferences preferences;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
        preferences = context.getApplicationContext().getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String key = "token." + String.join(",", senderIds);
        String token = preferences.getString(key, null);
        if (token == null) {
            // Unlike GCM, which asks Google's servers and blocks, the token here is a random UUID
            // made locally; the same ids in the same order find it again.
            token = UUID.randomUUID().toString();
            preferences.edit().putString(key, token).apply();
        }
        return token;
    }

    public synchronized void unregister() throws IOException {
        preferences.edit().clear().apply();
    }

    /**
     * The type of a received GCM intent: null for other intents, else its "message_type" extra, or
     * MESSAGE_TYPE_MESSAGE for a plain data message.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }

    /**
     * Delivers a data message from the sender to this app, as the GCM service does: only while the
     * app holds a token of that sender. Returns whether it was sent.
     */
    public synchronized boolean deliverMessage(String senderId, Bundle data) {
        if (!preferences.contains("token." + senderId)) {
            return false;
        }
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtras(data);
        intent.putExtra("from", senderId);
        context.sendOrderedBroadcast(intent, null);
        return true;
    }
}
