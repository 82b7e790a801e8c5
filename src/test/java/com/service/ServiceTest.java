/*
 * Covers the service screens over the shared TestServer: the two-tab ServiceTabController with its
 * appointment form, feedback form and call button, and the reminder screens Main opens for
 * appointment and service pushes. setUp stores user 41 in the preferences plus a profile row and a
 * vehicle row in the app database. tearDown deletes those rows because the database stays open
 * across tests. Forms are driven through helpers that click and then idle the main looper.
 * Outgoing requests are read back from the server's received list, either as the last request of
 * an action or as a count compared before and after to prove nothing was sent.
 */
package com.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;
import com.home.Main;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private Context app;
    private SharedPreferences prefs;

    /** A user and a vehicle (the newest row, so the spinner's last entry), stored as the profile screens store them. */
    @Before
    public void setUp() throws Exception {
        TestServer.get();
        TestServer.signPackage();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
        prefs.edit().putString("user_id", "41").putString("emailval", "dana@lakeside.example").commit();
        Bundle profile = new Bundle();
        profile.putString("user_id", "41");
        profile.putString("fname", "Dana");
        profile.putString("lname", "Reyes");
        profile.putString("phone", "217-555-0111");
        profile.putString("email", "dana@lakeside.example");
        DealershipApplication.getDbHelper(app).insertUserProfile(DealershipApplication.getDatabase(app), profile);
        Bundle vehicle = new Bundle();
        vehicle.putString("userid", "41");
        vehicle.putString("make", "Ford");
        vehicle.putString("model", "Escape");
        vehicle.putString("year", "2019");
        DealershipApplication.getDbHelper(app).saveVehicle(DealershipApplication.getDatabase(app), vehicle);
    }

    /** The database outlives a test (the app keeps it open in a static field): leave no rows behind. */
    @After
    public void tearDown() throws Exception {
        // Pending calls are awaited first, then only user 41's vehicle and profile rows are
        // deleted.
        TestServer.waitForCalls();
        DealershipApplication.getDatabase(app).delete("vehicle", "userid=?", new String[]{"41"});
        DealershipApplication.getDatabase(app).delete("user_profile", "userid=?", new String[]{"41"});
    }

    /** Home with a push of this type and id, as the notification opens it; returns what Main opens. */
    private Intent push(String type, String id) throws Exception {
        // These are the extras a push tap gives Main: the id goes in as dealId, and the type
        // decides which screen Main forwards to, as the appointment and service tests show.
        Intent tap = new Intent(app, Main.class).putExtra("dealId", id).putExtra("type", type).putExtra("push_home", true);
        Main main = Robolectric.buildActivity(Main.class, tap).setup().get();
        TestServer.waitForLoading();
        return shadowOf(main).getNextStartedActivity();
    }

    private static ServiceTabController open(Intent intent) {
        ServiceTabController screen = Robolectric.buildActivity(ServiceTabController.class, intent).setup().get();
        // Idling lets work posted during setup run before the test touches the screen's views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int... ids) {
        for (int id : ids) {
            // All ids are clicked in order, and the looper is idled once after the last click.
            screen.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickVehicle(Activity screen) {
        Spinner vehicle = screen.findViewById(R.id.vehicle);
        // The stored vehicle is expected to be the spinner's final entry.
        vehicle.setSelection(vehicle.getCount() - 1);
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Picks a date in the date dialog that the pickDate row opens; returns it as the form shows it. */
    private static String pickDate(Activity screen, int daysFromToday) {
        click(screen, R.id.pickDate);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog's date is set and confirmed as a user would. Calendar months count from zero,
        // hence the plus one in the returned text.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Month and day are not zero-padded, are joined by hyphens, and end with a trailing space,
        // exactly as pickDateValue shows the date.
        return (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH) + "-" + day.get(Calendar.YEAR) + " ";
    }

    /** Waits for the reply dialog with this message and returns the last request of this action. */
    private static JSONObject sent(String action, String reply) throws Exception {
        // Waits until an alert is showing with the expected reply, so the request has been
        // answered before it is looked up.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && message().equals(reply));
        return last(action);
    }

    private static JSONObject last(String action) throws Exception {
        JSONObject last = null;
        // Iterates over a copy, so requests added meanwhile do not affect the loop. The last
        // matching request wins, and null means none was sent.
        for (JSONObject r : new java.util.ArrayList<JSONObject>(TestServer.get().received)) {
            last = action.equals(r.optString("webservice")) ? r : last;
        }
        return last;
    }

    private static int count(String action) throws Exception {
        int n = 0;
        for (JSONObject r : new java.util.ArrayList<JSONObject>(TestServer.get().received)) {
            // Counts every recorded request of the action. Tests compare this before and after to
            // show that failed checks sent nothing.
            n += action.equals(r.optString("webservice")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void serviceTileOpensTheTwoTabsAndCallsTheServiceCentre() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TestServer.waitForLoading();
        main.findViewById(R.id.mainservice).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // Main's service tile passes the service centre number as service_no, the same extra the
        // call button later dials.
        assertEquals("217-555-0142", opened.getStringExtra("service_no"));

        ServiceTabController screen = open(opened);
        TabHost tabs = screen.findViewById(android.R.id.tabhost);
        String labels = "";
        // Tab labels are collected from the TabHost's direct TextView children and joined with
        // ";".
        for (int i = 0; i < tabs.getChildCount(); i++) {
            labels += tabs.getChildAt(i) instanceof TextView ? ((TextView) tabs.getChildAt(i)).getText() + ";" : "";
        }
        assertEquals("Request Appointment;Feedback;", labels);
        // The greeting uses the first name from the stored profile.
        assertEquals("Welcome back Dana!", text(screen, R.id.welcome));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With CALL_PHONE already granted, the button calls at once, with the number as a tel:
        // URI.
        click(screen, R.id.service_centerbutton);
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:217-555-0142", call.getDataString());

        click(screen, R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void callButtonNeedsTheNumberThePermissionAndASim() {
        // Without a service_no extra, the call button is hidden.
        assertEquals(View.GONE, open(new Intent(app, ServiceTabController.class)).findViewById(R.id.service_centerbutton).getVisibility());

        ServiceTabController screen = open(new Intent(app, ServiceTabController.class).putExtra("service_no", "217-555-0142"));
        click(screen, R.id.service_centerbutton);
        // Without the permission, the first click asks for CALL_PHONE and places no call.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant must also reach onRequestPermissionsResult. Only then does the screen place
        // the call.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:217-555-0142", shadowOf(screen).getNextStartedActivity().getDataString());

        // Refused for good later on: no new request, the settings page instead.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        click(screen, R.id.service_centerbutton);
        // The same request object as before means the second click made no new permission request.
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals("Please enable the Call permission in the App settings page", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        click(screen, R.id.service_centerbutton);
        // With the permission granted but no SIM, the no_sim alert shows and nothing is started.
        assertEquals(screen.getString(R.string.no_sim), message());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void requestAnAppointmentWithARentalCar() throws Exception {
        ServiceTabController screen = open(new Intent(app, ServiceTabController.class));
        Spinner vehicle = screen.findViewById(R.id.vehicle);
        pickVehicle(screen);
        // A spinner entry reads "Vehicle #", then its position, then " - " and the model.
        assertEquals("Vehicle #" + (vehicle.getCount() - 1) + " - Escape", vehicle.getSelectedItem());
        type(screen, R.id.service, "Oil change");
        String date = pickDate(screen, 1);
        assertEquals(date, text(screen, R.id.pickDateValue));
        // Ticking checkBox2 reveals the location field, which is then required.
        click(screen, R.id.service_checkBox2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.locationlayout).getVisibility());
        type(screen, R.id.location_Val, "12 Elm Street");
        type(screen, R.id.instr, "Please call first");
        click(screen, R.id.send);

        JSONObject request = sent("submitApplnInfo", screen.getString(R.string.thankyou_service));
        // The dealer id "63" and the user id, name and email from the stored profile go with the
        // request. CarRental is 1 and RequireShuttle 0 because only checkBox2 was ticked.
        assertEquals("63", request.getString("dealerId"));
        assertEquals("41", request.getString("userId"));
        assertEquals("Dana", request.getString("AppointmentFirstName"));
        assertEquals("dana@lakeside.example", request.getString("AppointmentEmail"));
        assertEquals("Oil change", request.getString("AppointmentService"));
        assertEquals(1, request.getInt("CarRental"));
        assertEquals(0, request.getInt("RequireShuttle"));
        assertEquals("12 Elm Street", request.getString("location"));
        // The date is sent exactly as the form shows it, trailing space included.
        assertEquals(date, request.getString("AppointmentDate"));
        assertEquals("Ford Escape 2019", request.getString("AppointmentMake") + " " + request.getString("AppointmentModel")
                + " " + request.getString("AppointmentCarYear"));
        assertEquals("Please call first", request.getString("AppointmentAdditionalInfo"));

        // OK on the thank-you alert resets the form: service cleared, vehicle back to position 0,
        // checkBox2 unticked and the location hidden.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(screen, R.id.service));
        assertEquals(0, vehicle.getSelectedItemPosition());
        assertFalse(((CheckBox) screen.findViewById(R.id.service_checkBox2)).isChecked());
        assertEquals(View.GONE, screen.findViewById(R.id.locationlayout).getVisibility());
    }

    @Test
    public void appointmentChecksStopTheRequestWithTheirMessage() throws Exception {
        int before = count("submitApplnInfo");
        ServiceTabController screen = open(new Intent(app, ServiceTabController.class));
        type(screen, R.id.service, "Oil change");
        click(screen, R.id.send);
        // With the spinner left at position 0, no vehicle counts as chosen.
        assertEquals("Please select Vehicle", message());

        pickVehicle(screen);
        type(screen, R.id.service, "Oil & filter");
        // Service text with an ampersand is rejected, and the field is cleared.
        click(screen, R.id.send);
        assertEquals("Please check Service Type", message());
        assertEquals("", text(screen, R.id.service));

        type(screen, R.id.service, "Oil change");
        // Ticking checkBox2 after checkBox1 unticks checkBox1, so the two exclude each other. The
        // remaining ticked checkBox2 then requires a location.
        click(screen, R.id.service_checkBox1, R.id.service_checkBox2);
        assertFalse(((CheckBox) screen.findViewById(R.id.service_checkBox1)).isChecked());
        click(screen, R.id.send);
        assertEquals("Please check Location", message());
        click(screen, R.id.service_checkBox2);
        assertEquals(View.GONE, screen.findViewById(R.id.locationlayout).getVisibility());

        // A user id from another screen, but no profile stored here: nothing to send the request for.
        DealershipApplication.getDatabase(app).delete("user_profile", "userid=?", new String[]{"41"});
        // A fresh screen reads the profile again, so with the row gone sending asks the user to
        // create a profile first.
        ServiceTabController noProfile = open(new Intent(app, ServiceTabController.class));
        pickVehicle(noProfile);
        type(noProfile, R.id.service, "Oil change");
        click(noProfile, R.id.send);
        assertEquals("Please create your profile first", message());

        // With the user id removed, sending from the first screen shows no alert within a second.
        // The count then confirms that none of the failed sends produced submitApplnInfo.
        prefs.edit().remove("user_id").commit();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(screen, R.id.send);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(before, count("submitApplnInfo"));
    }

    /** Opens the Feedback tab as the user does and fills the form for the stored vehicle. */
    private ServiceTabController feedback(String service) {
        ServiceTabController screen = open(new Intent(app, ServiceTabController.class));
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Feedback");
        // The tab is switched by its "Feedback" tag and the looper idled before the vehicle is
        // picked.
        shadowOf(Looper.getMainLooper()).idle();
        pickVehicle(screen);
        type(screen, R.id.service, service);
        return screen;
    }

    @Test
    public void sendServiceFeedbackThenResetOrFinish() throws Exception {
        ServiceTabController screen = feedback("Brake inspection");
        // The feedback date is two days back. The request's date is compared with startsWith
        // because it may carry more after the form text.
        String date = pickDate(screen, -2);
        // Each rating group keeps one box ticked: ticking 2 drops the default 5. Boxes 2, 3 and 4
        // map to Poor, Average and Good, and the untouched overall group sends its default,
        // Excellent.
        click(screen, R.id.courtesyCheckBox2, R.id.qualityCheckBox3, R.id.timelineCheckBox4);
        assertFalse(((CheckBox) screen.findViewById(R.id.courtesyCheckBox5)).isChecked());
        type(screen, R.id.comment, "Quick and friendly");
        click(screen, R.id.send);

        JSONObject request = sent("SubmitCustomerFeedback", screen.getString(R.string.thankyou_feedback));
        assertEquals("41", request.getString("userId"));
        assertEquals("dana@lakeside.example", request.getString("email"));
        assertEquals("Brake inspection", request.getString("service"));
        assertTrue(request.getString("date").startsWith(date));
        assertEquals("Ford Escape 2019", request.getString("make") + " " + request.getString("model") + " " + request.getString("year"));
        assertEquals("Poor", request.getString("courtesy"));
        assertEquals("Average", request.getString("quality"));
        assertEquals("Good", request.getString("timeline"));
        assertEquals("Excellent", request.getString("overall"));
        assertEquals("Quick and friendly", request.getString("comments"));

        // OK on the thank-you alert resets the form: texts cleared, every group back to box 5,
        // vehicle to position 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(screen, R.id.service));
        assertEquals("", text(screen, R.id.comment));
        assertTrue(((CheckBox) screen.findViewById(R.id.courtesyCheckBox5)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.courtesyCheckBox2)).isChecked());
        assertEquals(0, ((Spinner) screen.findViewById(R.id.vehicle)).getSelectedItemPosition());

        pickVehicle(screen);
        type(screen, R.id.service, "Tyres");
        click(screen, R.id.send);
        // After the reset the courtesy group is back at its default, so the second request sends
        // Excellent.
        JSONObject second = sent("SubmitCustomerFeedback", screen.getString(R.string.thankyou_feedback));
        assertEquals("Tyres", second.getString("service"));
        assertEquals("Excellent", second.getString("courtesy"));
        // The negative button finishes the screen instead of resetting it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void feedbackChecksStopTheRequestWithTheirMessage() throws Exception {
        int before = count("SubmitCustomerFeedback");
        ServiceTabController screen = feedback(" ");
        // A service of only a space counts as missing.
        click(screen, R.id.send);
        assertEquals("Please check Service Type", message());
        type(screen, R.id.service, "Tyres");
        // Clicking the already-ticked timeline box 5 leaves that group empty, which the timeline
        // check catches.
        click(screen, R.id.timelineCheckBox5, R.id.send);
        assertEquals("Please select Timeline Rating", message());
        // checkBox5 is clicked to untick the overall group's default, leaving it empty.
        click(screen, R.id.timelineCheckBox1, R.id.checkBox5, R.id.send);
        assertEquals("Please select Overall Rating", message());
        ((Spinner) screen.findViewById(R.id.vehicle)).setSelection(0);
        // Only after the rating checks pass does position 0 of the vehicle spinner fail. None of
        // these attempts sent a request.
        click(screen, R.id.send);
        assertEquals("Please select Vehicle", message());
        assertEquals(before, count("SubmitCustomerFeedback"));

        click(screen, R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAppointmentPushShowsTheAppointmentToConfirmOrReschedule() throws Exception {
        // An appointment push with id 301 makes Main open AppointmentReminder.
        Intent opened = push("appointment", "301");
        assertEquals(AppointmentReminder.class.getName(), opened.getComponent().getClassName());
        AppointmentReminder reminder = Robolectric.buildActivity(AppointmentReminder.class, opened).setup().get();
        // The details arrive from the server after setup, so the test waits until the vehicle
        // field is filled.
        TestServer.waitFor(() -> !text(reminder, R.id.vehicleValueReminder).isEmpty());
        assertEquals("Oil change and tyre rotation", text(reminder, R.id.descriptionValue));
        // Date and time use the same unpadded month-day-year form as the appointment form,
        // followed by the time.
        assertEquals("3-14-2026 9:30 AM", text(reminder, R.id.datetimeValueReminder));
        assertEquals("Ford, Escape, 2019", text(reminder, R.id.vehicleValueReminder));
        // The pushed id is sent as both alertId and dealId, together with the stored user id.
        assertEquals("301 301 41", last("GetAppointmentDetails").getString("alertId") + " "
                + last("GetAppointmentDetails").getString("dealId") + " " + last("GetAppointmentDetails").getString("userId"));

        // Confirm sends SubmitConfirmation with the alert id and user, shows the success toast and
        // finishes.
        click(reminder, R.id.confirm);
        TestServer.waitFor(reminder::isFinishing);
        assertEquals(reminder.getString(R.string.success_confirmation), ShadowToast.getTextOfLatestToast());
        JSONObject confirmation = last("SubmitConfirmation");
        assertEquals("301", confirmation.getString("alertId"));
        assertEquals("41", confirmation.getString("userId"));

        // A second instance from the same intent tests reschedule: it opens the form for result,
        // and an OK result sends the user to Main and finishes.
        AppointmentReminder again = Robolectric.buildActivity(AppointmentReminder.class, opened).setup().get();
        click(again, R.id.reschedule);
        ShadowActivity.IntentForResult form = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(ServiceTabController.class.getName(), form.intent.getComponent().getClassName());
        shadowOf(again).receiveResult(form.intent, Activity.RESULT_OK, null);
        assertEquals(Main.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void anotherUsersAppointmentIsNotShownAndCannotBeConfirmed() throws Exception {
        AppointmentReminder reminder = Robolectric.buildActivity(AppointmentReminder.class, push("appointment", "303")).setup().get();
        TestServer.waitForLoading();
        // For id 303 the fields stay empty after loading.
        assertEquals("", text(reminder, R.id.vehicleValueReminder));
        int before = count("SubmitConfirmation");
        click(reminder, R.id.confirm);
        // Confirming with no details shows empty_confirmation, sends nothing and keeps the screen
        // open.
        assertEquals(reminder.getString(R.string.empty_confirmation), message());
        assertEquals(before, count("SubmitConfirmation"));
        assertFalse(reminder.isFinishing());
    }

    @Test
    public void aServicePushShowsTheReminderAndSchedulesService() throws Exception {
        Intent opened = push("service", "0");
        assertEquals(ServiceReminder.class.getName(), opened.getComponent().getClassName());
        ServiceReminder reminder = Robolectric.buildActivity(ServiceReminder.class, opened).setup().get();
        assertEquals("Your vehicle is due for service.", text(reminder, R.id.textView1));

        click(reminder, R.id.schedual);
        ShadowActivity.IntentForResult form = shadowOf(reminder).getNextStartedActivityForResult();
        // Schedule opens the form for result with request code 111 and passes service_no on. An OK
        // result then opens Main.
        assertEquals(111, form.requestCode);
        assertEquals("217-555-0142", form.intent.getStringExtra("service_no"));
        shadowOf(reminder).receiveResult(form.intent, Activity.RESULT_OK, null);
        assertEquals(Main.class.getName(), shadowOf(reminder).getNextStartedActivity().getComponent().getClassName());

        ServiceReminder again = Robolectric.buildActivity(ServiceReminder.class, opened).setup().get();
        // Home on a second instance starts Main and finishes the reminder.
        click(again, R.id.home);
        assertEquals(Main.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
