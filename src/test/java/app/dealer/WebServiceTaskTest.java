package app.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Looper;

import dealer.server.DealerServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTaskTest {

    private String reply;
    private Looper replyLooper;

    private void call(Activity activity) throws Exception {
        reply = null;
        new WebServiceTask(activity, response -> {
            reply = response;
            replyLooper = Looper.myLooper();
        }).execute(new JSONObject().put("webservice", "GetDealerInfo").put("dealerId", "63").toString());
        TestServer.waitFor(() -> reply != null);
    }

    @Test
    public void postsTheJsonAndHandsTheReplyOnTheMainThread() throws Exception {
        int before = TestServer.get().received.size();
        call(Robolectric.buildActivity(Activity.class).create().get());
        assertEquals("GetDealerInfo", TestServer.get().received.get(before).getString("webservice"));
        assertEquals("0", new JSONObject(reply).getString("resultCode"));
        assertSame(Looper.getMainLooper(), replyLooper);
    }

    @Test
    public void aFailedCallHandsAnEmptyReply() throws Exception {
        DealerServer closed = new DealerServer();
        String url = closed.start(0);
        closed.stop();
        System.setProperty("dealer.server", url);
        try {
            call(Robolectric.buildActivity(Activity.class).create().get());
        } finally {
            TestServer.get();
        }
        assertEquals("", reply);
    }
}
