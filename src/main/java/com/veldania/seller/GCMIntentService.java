/*
 * Turns a JSON payload into one chat notification. The fields are read with optString, copied into
 * an Intent for SellerHomeScreen, wrapped in a PendingIntent and posted under a single fixed id.
 * On Android O and later a channel is created before the builder. A payload that is not valid JSON
 * is only logged, and nothing is posted.
 */
package com.veldania.seller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.veldania.utils.SCLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the chat message notification. Tapping it opens SellerHomeScreen with action "1", which
 * then opens the conversation named by the extras.
 */
public class GCMIntentService {

    /**
     * A single fixed id, so each new message replaces the previous notification instead of
     * stacking.
     */
    private static final int NOTIFICATION_ID = 0;
    private static final String CHANNEL_ID = "chat_messages";

    public GCMIntentService() {
    }

    /**
     * @param context - context to post from
     * @param json    - {"msg", "cId", "hbId", "n"}: message, conversation id, business id, sender name
     */
    public void genrateGCMNotification(Context context, String json) {
        try {
            JSONObject object = new JSONObject(json);
            // optString returns an empty string for a missing key, so an absent field gives blank
            // text rather than an exception.
            String msg = object.optString("msg");
            String name = object.optString("n");

            Intent intent = new Intent(context, SellerHomeScreen.class);
            intent.setAction("1");
            intent.putExtra("n", name);
            intent.putExtra("hbId", object.optString("hbId"));
            intent.putExtra("cId", object.optString("cId"));
            // SINGLE_TOP hands the intent to a SellerHomeScreen already on top through onNewIntent
            // instead of starting another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // UPDATE_CURRENT with request code 0 makes a later notification overwrite the extras
            // of the earlier PendingIntent, which matches the single notification id.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Marked immutable from M on; Android 12 and later require every PendingIntent to
                // state its mutability.
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, flags);

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists leaves it unchanged, so calling this for
                // every message only registers it once.
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        "Chat messages", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(name)
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        } catch (JSONException e) {
            SCLog.error("" + e.getMessage());
        }
    }
}
