/*
 * Robolectric tests of the dealer team screen, a TabActivity whose tabs each list the staff of one
 * type through a DealerTeamMembers intent. The custom shadow makes getTabHost return the layout's
 * TabHost, so the tabs the activity adds can be read back through Robolectric's TabHost shadow.
 * The tab host never runs these activities. Instead, rows() builds each tab's activity from the
 * tab's content intent and asks its adapter for every row. Helpers from DealerInfoTest open the
 * card, click views, grant permissions and swap the GetDealerInfo reply.
 */
package com.nornerex;

import static com.nornerex.DealerInfoTest.click;
import static com.nornerex.DealerInfoTest.grant;
import static com.nornerex.DealerInfoTest.openCard;
import static com.nornerex.DealerInfoTest.serveDealer;
import static com.nornerex.DealerInfoTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorrarel.R;

import dealer.server.DealerServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestServer;

/**
 * The shadow named in Config takes part in every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DealerTeamTest.LayoutTabHost.class)
public class DealerTeamTest {

    /** The host's part: Robolectric's TabActivity hands out an empty TabHost of its own; a device gives the layout's. */
    @Implements(TabActivity.class)
    public static class LayoutTabHost extends ShadowActivityGroup {
        /**
         * Robolectric injects the TabActivity being shadowed here.
         */
        @RealObject
        TabActivity real;

        /**
         * The shadow extends ShadowActivityGroup because TabActivity's superclass is shadowed by
         * it; this is its only override.
         */
        @Implementation
        protected TabHost getTabHost() {
            return real.findViewById(android.R.id.tabhost);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        TestServer.signPackage();
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    /** The tab's list as the tab host starts it, and the rows it shows. */
    static View[] rows(Intent tab, DealerTeamMembers[] shown) {
        // Builds a new activity on each call. shown[0] receives it as an out-parameter, so the
        // caller can read the intents it starts alongside the returned rows.
        DealerTeamMembers members = Robolectric.buildActivity(DealerTeamMembers.class, tab).setup().get();
        shown[0] = members;
        ListView list = members.findViewById(R.id.memberList);
        ListAdapter adapter = list.getAdapter();
        View[] rows = new View[adapter.getCount()];
        for (int i = 0; i < rows.length; i++)
            rows[i] = adapter.getView(i, null, list);
        return rows;
    }

    static String[] names(View[] rows) {
        String[] names = new String[rows.length];
        for (int i = 0; i < rows.length; i++)
            names[i] = ((TextView) rows[i].findViewById(R.id.memberName)).getText().toString();
        return names;
    }

    @Test
    public void tabsListTheStaffOfEachType() throws Exception {
        DealerTeam team = Robolectric.buildActivity(DealerTeam.class, click(openCard(), R.id.team)).setup().get();
        assertEquals("Our Team", text(team, R.id.title));
        TabHost tabs = team.getTabHost();
        // The All tab lists every member in seed order; each other tab lists only the members of
        // its staff type.
        String[][] expected = {
                {"Pat Morgan", "Chris Lee", "Jordan Blake", "Sam Ortiz"}, {"Pat Morgan"}, {"Chris Lee", "Jordan Blake"}, {"Sam Ortiz"}};
        String[] labels = {"All", "Management", "Sales", "Service"};
        DealerTeamMembers[] shown = new DealerTeamMembers[1];
        for (int i = 0; i < 4; i++) {
            // Each tab is found by its tag, which must equal the label in its indicator's text
            // view.
            TabHost.TabSpec tab = shadowOf(tabs).getSpecByTag(labels[i]);
            assertEquals(labels[i], ((TextView) shadowOf(tab).getIndicatorAsView().findViewById(R.id.text)).getText().toString());
            assertArrayEquals(expected[i], names(rows(shadowOf(tab).getContentAsIntent(), shown)));
        }
        // Row 3 of All is the fourth member, whose memberTeam text gives the job title.
        View sam = rows(shadowOf(shadowOf(tabs).getSpecByTag("All")).getContentAsIntent(), shown)[3];
        assertEquals("Service Advisor", ((TextView) sam.findViewById(R.id.memberTeam)).getText().toString());
    }

    @Test
    public void callingAndEmailingAMember() throws Exception {
        DealerTeam team = Robolectric.buildActivity(DealerTeam.class, click(openCard(), R.id.team)).setup().get();
        DealerTeamMembers[] shown = new DealerTeamMembers[1];
        // The only Management member, so row 0.
        View pat = rows(shadowOf(shadowOf(team.getTabHost()).getSpecByTag("Management")).getContentAsIntent(), shown)[0];
        DealerTeamMembers members = shown[0];

        pat.findViewById(R.id.mailImage).performClick();
        // The mail button also goes through a chooser; the recipient is in EXTRA_EMAIL of the
        // wrapped intent.
        Intent mail = shadowOf(members).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"pat.morgan@lakeside.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        pat.findViewById(R.id.phoneImage).performClick();
        // The first tap without the permission records a request and starts the system permission
        // intent.
        ShadowActivity.PermissionsRequest asked = shadowOf(members).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(members).getNextStartedActivity().getAction());
        // A second tap without a grant makes no new request and opens the app's settings page with
        // a toast.
        pat.findViewById(R.id.phoneImage).performClick();
        assertSame(asked, shadowOf(members).getLastRequestedPermission());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(members).getNextStartedActivity().getAction());
        assertEquals("Please enable the Call permission in the App settings page", ShadowToast.getTextOfLatestToast());
        grant(Manifest.permission.CALL_PHONE);
        // After the grant, a tap calls the member's own number.
        pat.findViewById(R.id.phoneImage).performClick();
        Intent call = shadowOf(members).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:217-555-0101", call.getDataString());
    }

    @Test
    public void staffOfNoKnownTypeIsListedOnItsOwnScreen() throws Exception {
        // Every member gets a staff type that matches none of the tabs.
        JSONArray staff = DealerServer.readJson("dealer.json").getJSONArray("staff");
        for (int i = 0; i < staff.length(); i++)
            staff.getJSONObject(i).put("staff_type", "Parts");
        DealerServer.Action real = serveDealer(new JSONObject().put("staff", staff));
        try {
            DealerTeam team = Robolectric.buildActivity(DealerTeam.class, click(openCard(), R.id.team)).setup().get();
            // With no member of a known type, the team screen starts a DealerTeamMembers list
            // itself, with the header flag. The cast selects the shadowOf(Activity) overload,
            // whose ShadowActivity returns started intents.
            Intent list = shadowOf((android.app.Activity) team).getNextStartedActivity();
            assertTrue(list.getBooleanExtra("header", false));
            DealerTeamMembers[] shown = new DealerTeamMembers[1];
            assertArrayEquals(new String[]{"Pat Morgan", "Chris Lee", "Jordan Blake", "Sam Ortiz"}, names(rows(list, shown)));
            // The header flag makes the list's team_layout visible.
            assertEquals(View.VISIBLE, shown[0].findViewById(R.id.team_layout).getVisibility());
        } finally {
            TestServer.get().action("GetDealerInfo", real);
        }
    }
}
