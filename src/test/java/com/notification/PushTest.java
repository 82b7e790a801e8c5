/*
 * Drives the app's push handling end to end under Robolectric. Each test hands the messaging
 * service a data message shaped like a Firebase one, reads the posted notification from the shadow
 * notification manager, and follows its tap through Main to the screen Main starts next. setUp
 * obtains the shared TestServer and calls its signPackage step before any component is built.
 * awaitCalls waits for the server's pending calls so that requests from one test cannot land in
 * the next. The last two tests cover the first-run opt-out dialog and the registration token that
 * is stored and later sent with the profile.
 */
package com.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import app.data.DealerDatabaseHelper;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;
import com.home.Main;
import com.news.NewsFeed;
import com.zenvira.DealInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Context app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        TestServer.signPackage();
        app = RuntimeEnvironment.getApplication();
        // The shadow of this manager lists every notification the service posts, which is how the
        // tests see the result of a push.
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    /** The push server hands the service a data message, as Firebase does. */
    private void push(String id, String type, String message) throws Exception {
        // The whole payload rides as one JSON string in the "message" extra. Its validity field is
        // fixed here, which is why the deal and plain-message tests both expect the same "Valid
        // Till:" text.
        Intent received = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender")
                .putExtra("message", new JSONObject().put("id", id).put("type", type).put("message", message)
                        .put("dealvalidto", "12/31/2026").toString());
        // create followed by a single startCommand (flags 0, start id 1) delivers the intent
        // exactly once, as one delivery from the system would.
        Robolectric.buildService(NotificationMessagingService.class, received).create().startCommand(0, 1);
    }

    /** Taps the newest notification: Main opens with its intent, and returns what Main opens in turn. */
    private Intent tapLatest() {
        // Index 0 is taken as the newest post. Every test posts at most one notification, so it is
        // also the only one.
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The content intent is a PendingIntent. Its saved intent is what a tap would launch, and
        // it must target Main rather than the final screen, because Main does the routing.
        Intent main = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        // setup runs Main through create, start and resume, so the screen Main forwards to is
        // already queued when the next started activity is read.
        return shadowOf(Robolectric.buildActivity(Main.class, main).setup().get()).getNextStartedActivity();
    }

    @Test
    public void aDealPushIsPostedAndItsTapOpensTheDeal() throws Exception {
        push("17", "deal", "Winter tyre special");
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // Deal pushes use channel "3". The title is the pushed message and the text is the
        // validity field prefixed with "Valid Till: ".
        assertEquals("3", posted.getChannelId());
        assertEquals("Winter tyre special", shadowOf(posted).getContentTitle());
        assertEquals("Valid Till: 12/31/2026", shadowOf(posted).getContentText());
        assertEquals(R.drawable.ic_stat_ourisman, posted.getSmallIcon().getResId());

        Intent opened = tapLatest();
        assertEquals(DealInfo.class.getName(), opened.getComponent().getClassName());
        // The pushed id comes back unchanged as DealInfo's dealId extra, so pushing id "17" opens
        // deal "17".
        assertEquals("17", opened.getStringExtra("dealId"));
    }

    @Test
    public void aNewsPushOpensTheNewsWithItsHeader() throws Exception {
        push("0", "news", "New showroom hours");
        Intent opened = tapLatest();
        assertEquals(NewsFeed.class.getName(), opened.getComponent().getClassName());
        // A news tap must set both the header and push_home flags; each defaults to false here, so
        // a missing extra fails the assertion.
        assertTrue(opened.getBooleanExtra("header", false));
        assertTrue(opened.getBooleanExtra("push_home", false));
    }

    @Test
    public void aPlainMessageOpensTheInstantPushScreen() throws Exception {
        push("0", "message", "Service centre closed on Friday");
        Intent opened = tapLatest();
        assertEquals(InstantPush.class.getName(), opened.getComponent().getClassName());
        // The intent Main started is replayed into a fresh InstantPush to check the subject and
        // validity text it displays.
        InstantPush screen = Robolectric.buildActivity(InstantPush.class, opened).setup().get();
        assertEquals("Service centre closed on Friday", ((TextView) screen.findViewById(R.id.subject)).getText().toString());
        assertEquals("Valid Till: 12/31/2026", ((TextView) screen.findViewById(R.id.description)).getText().toString());

        // Home starts Main and finishes the screen. Close is checked on a second instance built
        // from the same intent, and it only finishes, starting nothing.
        screen.findViewById(R.id.home).performClick();
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        InstantPush closed = Robolectric.buildActivity(InstantPush.class, opened).setup().get();
        closed.findViewById(R.id.close).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(null, shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void aPushWithoutAMessagePostsNothing() {
        // This intent has no "message" extra at all. The service must post nothing rather than
        // fail.
        Robolectric.buildService(NotificationMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender")).create().startCommand(0, 1);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void theFirstRunOptOutStopsPushes() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Main's first run loads from the server and then shows the push permission dialog.
        // Tapping its don't-allow button is what must suppress the deal push that follows.
        TestServer.waitForLoading();
        TestServer.dialogWith(R.id.btn_dont_allow).findViewById(R.id.btn_dont_allow).performClick();
        push("17", "deal", "Winter tyre special");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aNewTokenIsStoredAndSentWithTheProfile() throws Exception {
        // Starting the token service must copy the current Firebase token into the preferences
        // under notification_token.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        SharedPreferences prefs = app.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
        String token = prefs.getString("notification_token", null);
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(), token);

        // A user id plus a stored profile row give Main a profile to send. Every field except
        // user_id is filled with "x".
        prefs.edit().putString("user_id", "7").commit();
        Bundle profile = new Bundle();
        for (String key : new String[]{"user_id", "fname", "lname", "phone", "email", "address", "zipcode"}) {
            profile.putString(key, key.equals("user_id") ? "7" : "x");
        }
        DealershipApplication.getDbHelper(app).insertUserProfile(DealershipApplication.getDatabase(app), profile);
        java.util.List<JSONObject> received = TestServer.get().received;
        // Only requests recorded after this index are scanned, so earlier traffic in the shared
        // server list is ignored.
        int before = received.size();
        // This static flag is read when Main starts. With it set, opening Main is expected to send
        // ChangePersonalProfile.
        DealerDatabaseHelper.upgrading = true;
        Robolectric.buildActivity(Main.class).setup();
        JSONObject[] sent = new JSONObject[1];
        // Polls until a ChangePersonalProfile request has arrived. The loop keeps the last match,
        // and its token must equal the one stored earlier.
        TestServer.waitFor(() -> {
            for (JSONObject r : received.subList(before, received.size())) {
                if ("ChangePersonalProfile".equals(r.optString("webservice"))) {
                    sent[0] = r;
                }
            }
            return sent[0] != null;
        });
        assertEquals(token, sent[0].optString("token"));
    }
}
