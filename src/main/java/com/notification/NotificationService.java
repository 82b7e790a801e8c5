/*
 * Stores the Firebase instance-ID token whenever it is refreshed, under "notification_token" in
 * the same private preferences file the messaging service reads its on/off setting from.
 */
package com.notification;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class NotificationService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token");

        saveToken(refreshedToken);
    }

    private void saveToken(String token) {
        Log.i("Token", "Notification token saved");
        SharedPreferences pref = getSharedPreferences("com.ourisamnchevy", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("notification_token", token);
        // apply() writes the change in the background without blocking this callback.
        editor.apply();
    }
}
