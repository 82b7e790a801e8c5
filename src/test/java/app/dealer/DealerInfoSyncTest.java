/*
 * Robolectric tests of the dealer information sync against the test server. sync() runs SyncTask,
 * passes its reply to DealerInfoLoader and waits until the callback has recorded it. The tests
 * then read back what reached the database and the application. One test checks that a full reply
 * fills the basic info, hours, staff and settings. The other swaps the GetDealerInfo action for a
 * refusal and checks that the listener still gets the reply while nothing is stored.
 */
package app.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.data.DealerDatabaseHelper;

import com.dorrarel.DealershipApplication;

import dealer.server.DealerServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DealerInfoSyncTest {

    private Activity activity;
    /**
     * Wrapping the reply in an array lets the wait end even when the reply itself is null: only
     * the callback makes this field non-null.
     */
    private String[] result;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        activity = Robolectric.buildActivity(Activity.class).create().get();
        result = null;
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    /** As Main does: the sync's reply is stored through DealerInfoLoader. */
    private void sync() throws Exception {
        result = null;
        new SyncTask(activity, r -> {
            result = new String[]{r};
            new DealerInfoLoader().parseDealerInfo(r);
        }, true).execute();
        // Waits for result, which the callback sets just before parsing the reply.
        TestServer.waitFor(() -> result != null);
    }

    @Test
    public void syncStoresTheDealerInformation() throws Exception {
        sync();
        List<HashMap<String, String>> basic = DealerDatabaseHelper.getAllRecords("basicinfo");
        // The counts follow the test server's reply: one basic info row, three opening-hours rows
        // and four staff rows.
        assertEquals(1, basic.size());
        assertTrue(basic.get(0).containsValue("Lakeside Auto Group"));
        assertEquals(3, DealerDatabaseHelper.getAllRecords("hoursofoperation").size());
        assertEquals(4, DealerDatabaseHelper.getAllRecords("staff").size());
        assertEquals("217-555-0142", DealerDatabaseHelper.getDealerSetting("service_no"));
        assertEquals("collision@lakeside.example", DealerDatabaseHelper.getDealerSetting("collision_email"));
        assertEquals("1200 Lakeshore Drive, Springfield, IL 62701", DealerDatabaseHelper.getDealerSetting("dealer_address"));
        assertEquals("Lakeside Auto Group", DealershipApplication.getDealerName());
    }

    @Test
    public void refusedSyncStoresNothingAndTellsTheListener() throws Exception {
        // The replacement answers every GetDealerInfo with resultCode "1"; the finally restores
        // the real action so later tests sync normally.
        DealerServer.Action real = TestServer.get().action("GetDealerInfo", request -> new JSONObject().put("resultCode", "1"));
        try {
            sync();
        } finally {
            TestServer.get().action("GetDealerInfo", real);
        }
        assertEquals("1", new JSONObject(result[0]).getString("resultCode"));
        // A refused reply leaves the tables empty: getAllRecords gives null here rather than an
        // empty list, and the setting is absent.
        assertNull(DealerDatabaseHelper.getAllRecords("basicinfo"));
        assertNull(DealerDatabaseHelper.getDealerSetting("service_no"));
    }
}
