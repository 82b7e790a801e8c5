/*
 * Receives Firebase push messages and turns data messages into status-bar notifications.
 * onMessageReceived logs the message, reads the "push_noti" preference and, when it is on, hands
 * the message to handleMessage, which parses the JSON in the "message" data field.
 * showNotification then builds a notification whose tap opens Main with the deal id, type and
 * texts as extras. The latest deal id and type are also kept in static fields.
 */
package com.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.home.Main;
import com.dorrarel.R;

import java.sql.Timestamp;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessagingService extends FirebaseMessagingService {

    /**
     * Static, and overwritten by every shown notification, so it holds only the latest push.
     */
    public static String pushType;
    public static String dealId;
    public static String dbName;

    private int notificationSetting;
    private Context appContext;

    private void handleMessage(Context context, RemoteMessage message) {
        JSONObject obj;
        Map<String, String> params;
        try {
            // "message" must be a JSON object string; a push without it (a notification-only push)
            // posts nothing. params is checked only after that parse succeeds.
            if (message.getData().get("message") == null) {
                return;
            }
            obj = new JSONObject(message.getData().get("message"));
            params = message.getData();
            if (params != null && params.size() > 0) {
                showNotification(obj, context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON must contain "id", "type", "message" and "dealvalidto"; a missing one throws
     * JSONException, and nothing is posted.
     */
    public static void showNotification(JSONObject jobj, Context context) {
        int id;
        // The cast keeps only the low 32 bits of the millisecond clock, so the value can be
        // negative; for example, 5,000,000,000 ms becomes 705,032,704.
        id = (int) System.currentTimeMillis();
        Timestamp stamp = new Timestamp(id);
        Log.e("jobj", String.valueOf(jobj));
        try {
            dealId = jobj.getString("id");
            pushType = jobj.getString("type");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent mainIntent = new Intent(context, Main.class);
            // Closes activities above an existing Main in the task instead of stacking a new Main
            // on top.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.putExtra("dealId", dealId);
            mainIntent.putExtra("type", pushType);
            mainIntent.putExtra("push_home", true);
            mainIntent.putExtra("db", dbName);
            // Uses the same "subject" and "desc" keys that InstantPush reads, built from the
            // push's message and validity date.
            mainIntent.putExtra("subject", jobj.getString("message"));
            mainIntent.putExtra("desc", "Valid Till: " + jobj.getString("dealvalidto"));
            // A clock-based request code gives each notification its own PendingIntent, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification that is
            // still visible. Two pushes in the same millisecond would share one.
            PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.ic_stat_ourisman);
            builder.setColor(Color.parseColor("#eb151d"));
            builder.setContentTitle(jobj.getString("message"));
            String dealValidity = "Valid Till: " + jobj.getString("dealvalidto");
            builder.setContentText(dealValidity);
            builder.setContentIntent(contentIntent);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(dealValidity);
            builder.setStyle(style);
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setAutoCancel(true);
            // On Android 8 and later, a notification is shown only if a channel with this id
            // exists.
            builder.setChannelId("3");
            builder.setPriority(Notification.PRIORITY_HIGH);
            Notification note = builder.build();
            // A fresh clock-based id for each post means a later push adds a notification instead
            // of replacing an earlier one.
            notificationManager.notify((int) System.currentTimeMillis(), note);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        appContext = getApplicationContext();

        SharedPreferences prefs = getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
        // Defaults to 1, so notifications are on until another value is stored; any value other
        // than 1 drops the message.
        notificationSetting = prefs.getInt("push_noti", 1);
        if (notificationSetting == 1) {
            handleMessage(appContext, remoteMessage);
        }
    }
}
