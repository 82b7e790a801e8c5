package com.velverex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.TextView;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestServer;

/** Test steps done as a user would, through the real screens, and what they leave behind. */
final class Users {

    /** Starts the stand-in and an empty local database (the static handle outlives a test). */
    static SharedPreferences setUp() throws Exception {
        TestServer.get();
        DealershipApplication.database = null;
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Creates the profile on the profile screen and returns the user id it stored. */
    static String signUp() throws Exception {
        UserProfile form = Robolectric.buildActivity(UserProfile.class).setup().get();
        type(form, R.id.firstname, "ann");
        type(form, R.id.lastname, "lee");
        type(form, R.id.phone, "5550142");
        type(form, R.id.email, "Ann@Mail.example");
        type(form, R.id.address, "1 main st");
        form.findViewById(R.id.submit).performClick();
        TestServer.waitFor(form::isFinishing);
        return form.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE).getString("user_id", null);
    }

    /** Adds a vehicle on the vehicle form. */
    static void addVehicle(String make, String model, String year, String mileage) throws Exception {
        VehicleProfileForm form = Robolectric.buildActivity(VehicleProfileForm.class, new Intent().putExtra("direct", true)).setup().get();
        type(form, R.id.make, make);
        type(form, R.id.model, model);
        type(form, R.id.year, year);
        type(form, R.id.mileage, mileage);
        form.findViewById(R.id.save).performClick();
        TestServer.waitForLoading();
    }

    static Cursor row(String table) {
        Cursor cursor = DealershipApplication.getDatabase(RuntimeEnvironment.getApplication())
                .query(table, null, null, null, null, null, "_id");
        cursor.moveToLast();
        return cursor;
    }

    static String column(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /** The latest message or question dialog shown, leaving out the "Loading..." ones. */
    static android.app.AlertDialog dialog() {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i) instanceof android.app.AlertDialog && !(shown.get(i) instanceof android.app.ProgressDialog)) {
                return (android.app.AlertDialog) shown.get(i);
            }
        }
    }

    static String message() {
        return org.robolectric.Shadows.shadowOf(dialog()).getMessage().toString();
    }

    /** The last request the stand-in received. */
    static JSONObject sent() throws Exception {
        java.util.List<JSONObject> received = TestServer.get().received;
        return received.get(received.size() - 1);
    }
}
