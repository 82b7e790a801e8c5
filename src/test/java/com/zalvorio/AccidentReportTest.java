/*
 * Exercises the collision report flow: the CollisionInfo list of stored reports, the four-tab
 * CollisionTabView (accident, other driver, police, additional info), its photos from gallery or
 * camera, and mailing the report. Each test starts as user "7" with one stored vehicle, "Civic",
 * the needed permissions granted and MediaStoreProvider answering for the "media" authority.
 * Helpers act as a user would: open taps a list row, tab taps a tab, answer and chooseItem press
 * dialog buttons and items, and answerNext or takePhoto return a picker or camera result. Requests
 * are checked through received, and stored rows through the database helper.
 */
package com.zalvorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.DealerDatabaseHelper;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;
import com.tools.MapScreen;
import com.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.EmbeddedTabs;
import testsupport.TestServer;

/**
 * Tab host and tab specs run under the EmbeddedTabs shadows for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EmbeddedTabs.RealTabHost.class, EmbeddedTabs.RealTabSpec.class})
public class AccidentReportTest {

    /**
     * The system's media store: resolves the gallery's pick to the picture at {@link #picked}, and
     * maps the file a camera is asked to write to a content Uri, as the platform does for an app
     * targeting SDK 28.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * This is the absolute file path that query returns as the DATA column. Tests set it
         * before answering a gallery pick, so it decides which file the app loads.
         */
        static String picked;
        /**
         * Holds the last path the app passed to call, and takePhoto writes the camera's picture
         * there.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            scanned = path;
            Bundle out = new Bundle();
            // Every call answers with the same content Uri under EXTRA_STREAM, whatever the method
            // or path.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/43"));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Ignores the Uri, columns and filter, and returns one row whose DATA is picked (null
            // if no test has set it).
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked});
            return cursor;
        }

        /**
         * Only call and query matter here, and the other operations return fixed values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    // This is the Uri the gallery hands back. Which file it means comes from
    // MediaStoreProvider.picked, not from the number in this Uri.
    private static final Uri GALLERY_PICK = Uri.parse("content://media/external/images/media/42");
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // received scans the whole list and several tests assert a request was not sent, so
        // requests left from an earlier test must be cleared.
        TestServer.get().received.clear();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
        // "emailval" is the recipient the Save and email button mails to.
        prefs.edit().putString("user_id", "7").putString("emailval", "me@example.com").commit();
        Bundle vehicle = new Bundle();
        vehicle.putString("userid", "7");
        vehicle.putString("model", "Civic");
        // This is the vehicle the report offers. Tests pick it as index 1 of the vehicle spinner
        // and read "Civic" back.
        DealershipApplication.getDbHelper(app).saveVehicle(DealershipApplication.getDatabase(app), vehicle);
        // Granted up front, while single tests deny camera or storage to reach the permission
        // paths.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    // Returns the last request whose "webservice" equals action, so a repeated action gives its
    // latest body, or null if none was sent. The list's monitor is held while iterating.
    private static JSONObject received(String action) throws Exception {
        JSONObject found = null;
        synchronized (TestServer.get().received) {
            for (JSONObject r : TestServer.get().received) {
                if (action.equals(r.optString("webservice"))) {
                    found = r;
                }
            }
        }
        return found;
    }

    // Runs everything queued on the main looper, so posted UI work such as tab changes and dialogs
    // has happened before the next assert.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    // Returns the message of the latest alert dialog, whichever screen showed it.
    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    // Presses a dialog button and then lets the work it posted run.
    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    // Clicks, then waits until TestServer's loading is done, so a request the click sends has its
    // reply handled before the test goes on.
    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        TestServer.waitForLoading();
    }

    // Clicks the tab's own view, as a user would, so the screen's checks and save prompts on a tab
    // change run.
    private static void tab(CollisionTabView tabs, int index) {
        tabs.tabHost.getTabWidget().getChildTabViewAt(index).performClick();
        idle();
    }

    private static CollisionInfo list() {
        return Robolectric.buildActivity(CollisionInfo.class).setup().get();
    }

    // Taps the row with its real view, then builds the report screen from the intent the list
    // started. With no stored report, row 0 is the "add new" row, so open(list(), 0) starts a new
    // report.
    private static CollisionTabView open(CollisionInfo list, int row) {
        ListView rows = list.findViewById(R.id.vehicleList);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        CollisionTabView tabs = Robolectric.buildActivity(CollisionTabView.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        return tabs;
    }

    /** A new report whose accident part is saved (Save and continue), left on the Other driver tab. */
    private static CollisionTabView savedReport() throws Exception {
        // Opens a new report and picks "Civic". A vehicle must be chosen before the tab can be
        // left or photos added.
        CollisionTabView tabs = open(list(), 0);
        ((Spinner) tabs.findViewById(R.id.vehicle)).setSelection(1);
        idle();
        type(tabs, R.id.colli_description, "Rear-ended at a light");
        // Save and continue sends the accident part and moves on to the Other driver tab.
        click(tabs, R.id.colli_acci_SavCon);
        return tabs;
    }

    /** A small picture the system's camera or gallery left at this path. */
    private static File picture(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Hands the next started activity-for-result its answer, as the system does when it returns. */
    private static Intent answerNext(Activity activity, Intent data) throws Exception {
        // Takes and removes the pending request, answers it with RESULT_OK and data, and waits for
        // loading. It returns the request intent so callers can check where it went.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, data);
        TestServer.waitForLoading();
        return next.intent;
    }

    /** Camera answer: the picture is written where the request's EXTRA_OUTPUT points. */
    private static void takePhoto(Activity activity) throws Exception {
        // Peeks rather than takes, so answerNext below still finds the request. The picture is
        // written at the path the app passed to MediaStoreProvider.call. The answer carries no
        // data, since the camera's result goes to the EXTRA_OUTPUT target.
        ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next.intent.getAction());
        assertNotNull(next.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        picture(MediaStoreProvider.scanned);
        answerNext(activity, null);
    }

    // Picks an item of the latest list dialog, where item 0 is the gallery and item 1 the camera
    // in these tests.
    private static void chooseItem(int item) {
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choose).clickOnItem(item);
        idle();
    }

    @Test
    public void listFromToolsShowsTheStoredReportsOpensOneAndDeleteRemovesIt() throws Exception {
        Tools tools = Robolectric.buildActivity(Tools.class).setup().get();
        // Tools' collision icon starts CollisionInfo, and that same intent opens the list below.
        tools.findViewById(R.id.collision_icon).performClick();
        Intent fromTools = shadowOf(tools).getNextStartedActivity();
        assertEquals(CollisionInfo.class.getName(), fromTools.getComponent().getClassName());
        // Leaves one saved report in the database.
        savedReport().finish();

        CollisionInfo list = Robolectric.buildActivity(CollisionInfo.class, fromTools).setup().get();
        ListView rows = list.findViewById(R.id.vehicleList);
        // Two rows: the saved report and the trailing add-new row.
        assertEquals(2, rows.getAdapter().getCount());
        TextView first = rows.getAdapter().getView(0, null, rows).findViewById(R.id.listItemText);
        assertEquals("Collision # 1", first.getText().toString());
        assertEquals(app.getString(R.string.add_newcollisionn),
                ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.listItemText)).getText().toString());

        // Reopening restores the description and vehicle from the stored report.
        CollisionTabView reopened = open(list, 0);
        assertEquals("Rear-ended at a light", text(reopened, R.id.colli_description));
        assertEquals("Civic", ((Spinner) reopened.findViewById(R.id.vehicle)).getSelectedItem());
        reopened.finish();

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.delete_report).performClick();
        // The confirmation text is the delete string followed by " Collision # 1?".
        assertEquals(app.getString(R.string.collision_report_delete) + " Collision # 1?", message());
        answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        TestServer.waitForLoading();
        JSONObject sent = received("DeleteCollisionReport");
        // The delete names the report by the server id saved in collision_id.
        assertEquals(String.valueOf(prefs.getInt("collision_id", 0)), sent.getString("collisionId"));
        assertEquals("7", sent.getString("userId"));
        assertEquals(app.getString(R.string.collision_report_delete_success), message());
        // Both the list and the database lose the report.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(0, DealershipApplication.getDbHelper(app).getCollisions(DealershipApplication.getDatabase(app)).getCount());
    }

    @Test
    public void newReportAccidentTabIsSavedAndTheServerIdKept() throws Exception {
        CollisionTabView tabs = open(list(), 0);
        // It is read with a default of 0, so -1 shows that opening a new report wrote it.
        assertEquals(-1, prefs.getInt("collision_id", 0));
        ((Spinner) tabs.findViewById(R.id.vehicle)).setSelection(1);
        ((Spinner) tabs.findViewById(R.id.spinner)).setSelection(2);
        // Lets the selection handlers for the vehicle and the weather run. Weather index 2 is sent
        // as "Rain".
        idle();
        type(tabs, R.id.colli_description, "Rear-ended at a light");
        tabs.findViewById(R.id.mapview).performClick();
        // The map button starts MapScreen for a result, and the returned "address" extra becomes
        // the report's address.
        Intent map = answerNext(tabs, new Intent().putExtra("address", "12 Elm St"));
        assertEquals(MapScreen.class.getName(), map.getComponent().getClassName());
        tabs.findViewById(R.id.calendar_button).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 2 is March. With 14:05 the text is "3-5-2024   2: 05 PM":
        // the hour is in 12-hour form without padding and the minutes are padded.
        date.updateDate(2024, 2, 5);
        answer(date, DatePickerDialog.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 5);
        answer(time, TimePickerDialog.BUTTON_POSITIVE);
        assertEquals("3-5-2024   2: 05 PM", text(tabs, R.id.colli_date_time));

        click(tabs, R.id.colli_acci_SavCon);
        JSONObject sent = received("submitCollisionInfo");
        // A new report has no CollisionID yet, and the id from the reply is stored in
        // collision_id.
        assertFalse(sent.has("CollisionID"));
        assertEquals("12 Elm St", sent.getString("CollisionAddress"));
        assertEquals("Civic", sent.getString("CollisionVehicle"));
        assertEquals("Rain", sent.getString("CollisionWeather"));
        assertEquals("3-5-2024   2: 05 PM", sent.getString("CollisionDateTime"));
        int id = prefs.getInt("collision_id", -1);
        assertTrue(id > 0);
        Cursor row = DealershipApplication.getDbHelper(app).getCollision(DealershipApplication.getDatabase(app), id);
        assertTrue(row.moveToFirst());
        assertEquals("12 Elm St", row.getString(row.getColumnIndex("collision_address")));
        assertEquals(app.getString(R.string.saved_success), message());
        // Save and continue moved on to the Other driver tab, index 1.
        assertEquals(1, tabs.tabHost.getCurrentTab());
    }

    @Test
    public void tabChangeNeedsAVehicleSavesTheAccidentTabAndAsksForTheOthers() throws Exception {
        CollisionTabView tabs = open(list(), 0);
        // Leaving the accident tab without a vehicle shows a toast and keeps tab 0.
        tab(tabs, 1);
        assertEquals(app.getString(R.string.select_vehicle_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(0, tabs.tabHost.getCurrentTab());

        ((Spinner) tabs.findViewById(R.id.vehicle)).setSelection(1);
        idle();
        type(tabs, R.id.colli_description, "Hit a pole");
        // With a vehicle chosen, changing tabs first sends the accident part, keeps its new id and
        // then moves.
        tab(tabs, 1);
        TestServer.waitForLoading();
        assertEquals("Hit a pole", received("submitCollisionInfo").getString("CollisionDescription"));
        assertTrue(prefs.getInt("collision_id", -1) > 0);
        assertEquals(1, tabs.tabHost.getCurrentTab());

        type(tabs, R.id.colli_1_drivername, "Lee Park");
        type(tabs, R.id.colli_1_phno, "5550123");
        // Unsaved other-driver fields make the tab change ask first. Yes sends them under the
        // stored collision id and then moves to the police tab.
        tab(tabs, 2);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.other_driver_info_title), shadowOf(ask).getTitle().toString());
        assertEquals(app.getString(R.string.save_data_or_not), message());
        answer(ask, AlertDialog.BUTTON_POSITIVE);
        TestServer.waitForLoading();
        JSONObject sent = received("submitOtherDriverInfo");
        assertEquals("Lee Park", sent.getString("CollisionOtherDriverName"));
        assertEquals(prefs.getInt("collision_id", -1), sent.getInt("CollisionID"));
        assertEquals(2, tabs.tabHost.getCurrentTab());
    }

    @Test
    public void leavingWithUnsavedChangesAsksAndNoRestoresTheStoredData() throws Exception {
        CollisionTabView tabs = savedReport();
        tab(tabs, 2);
        type(tabs, R.id.colli_police_offname, "Sgt. Ortiz");
        // Back with an unsaved police field asks first. No finishes without sending and resets the
        // field to its stored value, which is empty here.
        tabs.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.police_info_title), shadowOf(ask).getTitle().toString());
        answer(ask, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(tabs.isFinishing());
        assertEquals("", text(tabs, R.id.colli_police_offname));
        assertNull(received("submitPoliceInfo"));

        tabs = open(list(), 0);
        tab(tabs, 2);
        type(tabs, R.id.colli_police_offname, "Sgt. Ortiz");
        type(tabs, R.id.colli_police_phno, "5550199");
        // The home button asks the same way, and Yes sends the police part before the screen
        // finishes.
        tabs.findViewById(R.id.collisionhome).performClick();
        answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        TestServer.waitForLoading();
        assertEquals("Sgt. Ortiz", received("submitPoliceInfo").getString("CollisionPoliceName"));
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void callButtonCallsTheStoredCollisionCentre() throws Exception {
        // The centre button stays invisible until additional info with a phone is stored, and a
        // screen opened after the insert calls that number.
        assertEquals(android.view.View.INVISIBLE, open(list(), 0).findViewById(R.id.collision_centerbutton).getVisibility());
        DealerDatabaseHelper.insertAdditionalInfo("1", "217-555-0160", "collision@lakeside.example", "", "");
        CollisionTabView tabs = open(list(), 0);
        tabs.findViewById(R.id.collision_centerbutton).performClick();
        Intent call = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:217-555-0160", call.getDataString());
    }

    @Test
    public void accidentPhotosComeFromGalleryOrCameraAndCanBeReplaced() throws Exception {
        CollisionTabView tabs = open(list(), 0);
        ((Spinner) tabs.findViewById(R.id.vehicle)).setSelection(1);
        idle();
        // The first gallery pick fills image1, and the camera photo fills image2.
        MediaStoreProvider.picked = picture(Environment.getExternalStorageDirectory() + "/DCIM/dent.png").getAbsolutePath();
        tabs.findViewById(R.id.photo).performClick();
        chooseItem(0);
        answerNext(tabs, new Intent().setData(GALLERY_PICK));
        assertNotNull(((ImageView) tabs.findViewById(R.id.image1)).getDrawable());
        tabs.findViewById(R.id.photo).performClick();
        chooseItem(1);
        takePhoto(tabs);
        assertNotNull(((ImageView) tabs.findViewById(R.id.image2)).getDrawable());

        // Tapping a filled photo opens a popup with that picture and a replace button. Replacing
        // through the gallery swaps image1 for scratch.png.
        tabs.findViewById(R.id.image1).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(((ImageView) popup.getContentView().findViewById(R.id.replace_image)).getDrawable());
        popup.getContentView().findViewById(R.id.replacebutton).performClick();
        MediaStoreProvider.picked = picture(Environment.getExternalStorageDirectory() + "/DCIM/scratch.png").getAbsolutePath();
        chooseItem(0);
        answerNext(tabs, new Intent().setData(GALLERY_PICK));

        click(tabs, R.id.colli_acci_SavCon);
        Cursor row = DealershipApplication.getDbHelper(app).getCollision(DealershipApplication.getDatabase(app), prefs.getInt("collision_id", -1));
        assertTrue(row.moveToFirst());
        // image1 holds the replacing file's path, and the camera photo's stored path contains
        // "Accident_Info(".
        assertEquals(MediaStoreProvider.picked, row.getString(row.getColumnIndex("collision_image1")));
        assertTrue(row.getString(row.getColumnIndex("collision_image2")).contains("Accident_Info("));
    }

    @Test
    public void otherDriverTabSavesItsFieldsAndPhotosAndChecksThePhone() throws Exception {
        CollisionTabView tabs = savedReport();
        type(tabs, R.id.colli_1_drivername, "Lee Park");
        // Three digits, so saving is refused with min_phone_no and nothing is sent until the
        // seven-digit number is typed.
        type(tabs, R.id.colli_1_phno, "555");
        type(tabs, R.id.colli_1_driverLic, "D1234");
        type(tabs, R.id.colli_1_Licplate, "ABC 123");
        type(tabs, R.id.colli_1_insuranceComp, "Acme Mutual");
        type(tabs, R.id.colli_1_policy, "P-77");
        MediaStoreProvider.picked = picture(Environment.getExternalStorageDirectory() + "/DCIM/plate.png").getAbsolutePath();
        tabs.findViewById(R.id.other_image1).performClick();
        chooseItem(0);
        answerNext(tabs, new Intent().setData(GALLERY_PICK));
        // A filled first slot changes its label to edit_picture, and tapping it again opens the
        // replace popup.
        assertEquals(app.getString(R.string.edit_picture), text(tabs, R.id.first_picture_text));
        tabs.findViewById(R.id.other_image1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.replacebutton).performClick();
        chooseItem(1);
        takePhoto(tabs);
        tabs.findViewById(R.id.other_image2).performClick();
        chooseItem(0);
        answerNext(tabs, new Intent().setData(GALLERY_PICK));

        click(tabs, R.id.colli_others_saveContinue);
        assertEquals(app.getString(R.string.min_phone_no), message());
        assertNull(received("submitOtherDriverInfo"));
        type(tabs, R.id.colli_1_phno, "5550123");
        click(tabs, R.id.colli_others_saveContinue);
        JSONObject sent = received("submitOtherDriverInfo");
        // The plate text is sent under CollisionOtherDriverLicPic and the policy under
        // CollisionOtherDriverInsuranceNoPic.
        assertEquals("ABC 123", sent.getString("CollisionOtherDriverLicPic"));
        assertEquals("P-77", sent.getString("CollisionOtherDriverInsuranceNoPic"));
        assertEquals("5550123", sent.getString("CollisionOtherDriverPhone"));
        assertEquals(2, tabs.tabHost.getCurrentTab());
        Cursor row = DealershipApplication.getDbHelper(app).getCollision(DealershipApplication.getDatabase(app), prefs.getInt("collision_id", -1));
        assertTrue(row.moveToFirst());
        // Other-driver photos go to collision_image6 and collision_image7: the camera replacement
        // of the first slot, then the gallery pick of the second.
        assertTrue(row.getString(row.getColumnIndex("collision_image6")).contains("Other_Driver_Info("));
        assertEquals(MediaStoreProvider.picked, row.getString(row.getColumnIndex("collision_image7")));
    }

    @Test
    public void policeTabSavesAndMovesOn() throws Exception {
        CollisionTabView tabs = savedReport();
        tab(tabs, 2);
        type(tabs, R.id.colli_police_offname, "Sgt. Ortiz");
        type(tabs, R.id.colli_police_phno, "5550199");
        type(tabs, R.id.colli_police_batch, "B-12");
        type(tabs, R.id.colli_police_report, "R-2024-9");
        // Saving the police part sends it with the collision id and moves to the additional info
        // tab, index 3.
        tabs.findViewById(R.id.colli_police_saveContinue).performClick();
        TestServer.waitForLoading();
        JSONObject sent = received("submitPoliceInfo");
        assertEquals("B-12", sent.getString("CollisionPoliceBatch"));
        assertEquals("R-2024-9", sent.getString("CollisionPoliceReportNumber"));
        assertEquals(prefs.getInt("collision_id", -1), sent.getInt("CollisionID"));
        assertEquals(3, tabs.tabHost.getCurrentTab());
    }

    @Test
    public void emailMeSendsTheWholeReportWithItsPhotos() throws Exception {
        CollisionTabView tabs = savedReport();
        tab(tabs, 0);
        MediaStoreProvider.picked = picture(Environment.getExternalStorageDirectory() + "/DCIM/dent.png").getAbsolutePath();
        tabs.findViewById(R.id.photo).performClick();
        chooseItem(0);
        answerNext(tabs, new Intent().setData(GALLERY_PICK));
        // The tab change saves the accident part, including its new photo, before the other-driver
        // tab opens.
        tab(tabs, 1);
        TestServer.waitForLoading();
        tabs.findViewById(R.id.other_image1).performClick();
        chooseItem(1);
        takePhoto(tabs);
        type(tabs, R.id.colli_1_drivername, "Lee Park");
        type(tabs, R.id.colli_1_phno, "5550123");
        click(tabs, R.id.colli_others_saveContinue);
        tab(tabs, 3);
        type(tabs, R.id.colli_addi_witness1, "Ann Field");
        type(tabs, R.id.colli_addi_witness1_phone, "5550777");
        type(tabs, R.id.colli_addr_notes, "Light rain");
        // Save and email first sends the additional info, then starts a mail with several
        // attachments to "emailval".
        click(tabs, R.id.save_and_email);
        assertEquals("Ann Field", received("submitAddnlInfo").getString("CollisionWitness1Name"));
        Intent mail = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("me@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body holds "label : value" lines gathered from the tabs.
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Collision Description : Rear-ended at a light"));
        assertTrue(body.contains("Collision OtherDrivername : Lee Park"));
        assertTrue(body.contains("Collision Witness 1 Name : Ann Field"));
        ArrayList<Uri> photos = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two attachments as file Uris: the gallery picture's own path, then the camera picture
        // whose path contains "Other_Driver_Info(".
        assertEquals(photos.toString(), 2, photos.size());
        assertEquals(Uri.fromFile(new File(MediaStoreProvider.picked)), photos.get(0));
        assertTrue(photos.get(1).toString().startsWith("file://") && photos.get(1).toString().contains("Other_Driver_Info("));
    }

    @Test
    public void emailMeWaitsForUnsavedTabsWitnessPhonesNeedFiveDigitsAndTheCentreGetsTheReport() throws Exception {
        // The stored centre address is where Send collision report mails the report, checked at
        // the end.
        DealerDatabaseHelper.insertAdditionalInfo("1", "217-555-0160", "collision@lakeside.example", "", "");
        CollisionTabView tabs = savedReport();
        tab(tabs, 0);
        type(tabs, R.id.colli_description, "Hit a pole");
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Offline, leaving the accident tab with an unsaved edit shows no_internet, and the edit
        // stays unsent.
        shadowOf(network).setActiveNetworkInfo(null);
        tab(tabs, 3);
        assertEquals(app.getString(R.string.no_internet), message());
        shadowOf(network).setActiveNetworkInfo(online);
        click(tabs, R.id.save_and_email);
        // Back online, Save and email refuses with this text while the accident edit is pending,
        // and it sends nothing.
        assertEquals(" Check Accident Info ", message());
        assertNull(received("submitAddnlInfo"));

        // Witness 2's "12" fails with min_phone_no2. "5550888" passes, the report is sent and then
        // mailed to the centre.
        type(tabs, R.id.colli_addi_witness2_phone, "12");
        click(tabs, R.id.send_collision_report);
        assertEquals(app.getString(R.string.min_phone_no2), message());
        assertNull(received("submitAddnlInfo"));
        type(tabs, R.id.colli_addi_witness2_phone, "5550888");
        click(tabs, R.id.send_collision_report);
        assertEquals("5550888", received("submitAddnlInfo").getString("CollisionWitness2Contact"));
        Intent mail = shadowOf(tabs).getNextStartedActivity();
        assertEquals("collision@lakeside.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void listStopsOfferingNewReportsAtTheLimitAndKeepsADeleteThatIsNotConfirmed() throws Exception {
        // Three reports stored directly in the database, with ids 1 to 3, fill the list to its
        // limit.
        for (int id = 1; id <= 3; id++) {
            Bundle row = new Bundle();
            row.putInt("Id", id);
            row.putString("collision_vehicle", "Civic");
            DealershipApplication.getDbHelper(app).insertCollision(DealershipApplication.getDatabase(app), row, false);
        }
        CollisionInfo list = list();
        ListView rows = list.findViewById(R.id.vehicleList);
        assertEquals("Collision # 3", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.listItemText)).getText().toString());
        // The add-new row at index 3 is GONE once three reports exist.
        assertEquals(android.view.View.GONE, rows.getAdapter().getView(3, null, rows).getVisibility());

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.delete_report).performClick();
        // No sends nothing. Yes then sends a delete for row 0's id "1", and all three local rows
        // remain.
        answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(received("DeleteCollisionReport"));
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.delete_report).performClick();
        answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        TestServer.waitForLoading();
        assertEquals("1", received("DeleteCollisionReport").getString("collisionId"));
        assertEquals(3, DealershipApplication.getDbHelper(app).getCollisions(DealershipApplication.getDatabase(app)).getCount());
    }

    @Test
    public void accidentTimeCannotLieAheadAndTheMapAsksForGps() throws Exception {
        CollisionTabView tabs = open(list(), 0);
        Calendar day = Calendar.getInstance();
        // Tomorrow, which the date picker refuses with future_date.
        day.add(Calendar.DATE, 1);
        tabs.findViewById(R.id.calendar_button).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        answer(date, DatePickerDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.future_date), message());
        // Two days back from tomorrow is yesterday. Tapping the date text also opens the picker,
        // and 23:59 shows as "11: 59 PM" with the month one above Calendar's zero-based value.
        day.add(Calendar.DATE, -2);
        tabs.findViewById(R.id.colli_date_time).performClick();
        date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        answer(date, DatePickerDialog.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(23, 59);
        answer(time, TimePickerDialog.BUTTON_POSITIVE);
        assertEquals((day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DATE) + "-" + day.get(Calendar.YEAR) + "   11: 59 PM",
                text(tabs, R.id.colli_date_time));

        // With GPS off, the map button asks first, and Yes opens the location settings.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tabs.findViewById(R.id.mapview).performClick();
        assertEquals(app.getString(R.string.gps_alert), message());
        answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(tabs).getNextStartedActivity().getAction());
    }

    @Test
    public void photosNeedAVehicleAndTheCameraPermissionAndStopAtFive() throws Exception {
        CollisionTabView tabs = open(list(), 0);
        tabs.findViewById(R.id.photo).performClick();
        // Here the missing vehicle is reported in a dialog rather than a toast.
        assertEquals(app.getString(R.string.select_vehicle_toast), message());
        ((Spinner) tabs.findViewById(R.id.vehicle)).setSelection(1);
        idle();
        // With the camera denied, the first camera choice asks for the permission with request
        // code 103. The next choice sends the user to the app's settings page.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        tabs.findViewById(R.id.photo).performClick();
        chooseItem(1);
        assertEquals(103, shadowOf(tabs).getLastRequestedPermission().requestCode);
        // Discards whatever the first attempt started, so the next read sees the second attempt's
        // activity.
        shadowOf(tabs).getNextStartedActivity();
        tabs.findViewById(R.id.photo).performClick();
        chooseItem(1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(tabs).getNextStartedActivity().getAction());

        MediaStoreProvider.picked = picture(Environment.getExternalStorageDirectory() + "/DCIM/dent.png").getAbsolutePath();
        // Five gallery picks fill image1 to image5, and a sixth tap is refused with a message.
        for (int i = 0; i < 5; i++) {
            tabs.findViewById(R.id.photo).performClick();
            chooseItem(0);
            answerNext(tabs, new Intent().setData(GALLERY_PICK));
        }
        assertNotNull(((ImageView) tabs.findViewById(R.id.image5)).getDrawable());
        tabs.findViewById(R.id.photo).performClick();
        assertEquals("Already five images were loaded", message());
    }

    @Test
    public void aRefusedAccidentSaveDropsTheUnsentReport() throws Exception {
        // With an empty user id the save is still sent, but after its reply nothing is stored,
        // collision_id stays -1 and the screen stays on tab 0.
        prefs.edit().putString("user_id", "").commit();
        CollisionTabView tabs = open(list(), 0);
        ((Spinner) tabs.findViewById(R.id.vehicle)).setSelection(1);
        idle();
        click(tabs, R.id.colli_acci_SavCon);
        assertNotNull(received("submitCollisionInfo"));
        assertEquals(0, DealershipApplication.getDbHelper(app).getCollisions(DealershipApplication.getDatabase(app)).getCount());
        assertEquals(-1, prefs.getInt("collision_id", 0));
        assertEquals(0, tabs.tabHost.getCurrentTab());
    }

    /** The report's screen, opened from the list's row, with its controller (the system's part). */
    private static ActivityController<CollisionTabView> screen(int row) {
        CollisionInfo list = list();
        ListView rows = list.findViewById(R.id.vehicleList);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        ActivityController<CollisionTabView> screen = Robolectric.buildActivity(CollisionTabView.class, shadowOf(list).getNextStartedActivity()).setup();
        idle();
        return screen;
    }

    @Test
    public void galleryAsksForStorageOnItsFirstUse() throws Exception {
        CollisionTabView tabs = open(list(), 0);
        ((Spinner) tabs.findViewById(R.id.vehicle)).setSelection(1);
        idle();
        // With storage denied, choosing the gallery asks for it with request code 104.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tabs.findViewById(R.id.photo).performClick();
        chooseItem(0);
        assertEquals(104, shadowOf(tabs).getLastRequestedPermission().requestCode);
    }

    @Test
    public void noForOneTabKeepsTheOtherTabsEditsPending() throws Exception {
        CollisionTabView tabs = savedReport();
        tab(tabs, 0);
        type(tabs, R.id.colli_description, "Hit a pole");
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Offline, the move away from the accident tab leaves its edit unsent.
        tab(tabs, 2);
        type(tabs, R.id.colli_police_offname, "Sgt. Ortiz");
        tab(tabs, 3);
        // No for the police prompt must leave the accident edit pending, so Save and email still
        // refuses.
        answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        shadowOf(network).setActiveNetworkInfo(online);
        click(tabs, R.id.save_and_email);
        assertEquals(" Check Accident Info ", message());
        assertNull(received("submitAddnlInfo"));
    }

    @Test
    public void policeReplyThatArrivesAfterTheSystemClosedTheScreenIsKept() throws Exception {
        savedReport().finish();
        ActivityController<CollisionTabView> screen = screen(0);
        CollisionTabView tabs = screen.get();
        tab(tabs, 2);
        type(tabs, R.id.colli_police_offname, "Sgt. Ortiz");
        type(tabs, R.id.colli_police_phno, "5550199");
        tabs.findViewById(R.id.colli_police_saveContinue).performClick();
        // The screen is torn down while the police request is in flight. The reply still arrives,
        // and handling it leaves the stored user id unchanged.
        screen.pause().stop().destroy();
        TestServer.waitForLoading();
        assertEquals("Sgt. Ortiz", received("submitPoliceInfo").getString("CollisionPoliceName"));
        assertEquals("7", prefs.getString("user_id", null));
    }

    @Test
    public void aSecondOtherDriverCameraPhotoKeepsTheFirstWhenTheScreenIsRecreated() throws Exception {
        savedReport().finish();
        ActivityController<CollisionTabView> screen = screen(0);
        tab(screen.get(), 1);
        screen.get().findViewById(R.id.other_image1).performClick();
        chooseItem(1);
        takePhoto(screen.get());
        screen.get().findViewById(R.id.other_image2).performClick();
        chooseItem(1);
        takePhoto(screen.get());
        // Recreating after two camera photos must keep the first slot, which still shows a picture
        // and the edit_picture label.
        CollisionTabView tabs = screen.recreate().get();
        idle();
        tab(tabs, 1);
        assertNotNull(((ImageView) tabs.findViewById(R.id.other_image1)).getDrawable());
        assertEquals(app.getString(R.string.edit_picture), text(tabs, R.id.first_picture_text));
    }
}
