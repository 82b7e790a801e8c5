/*
 * Robolectric tests of how WebServiceTask posts a request and hands back the reply. call() posts a
 * GetDealerInfo request and waits until the listener has stored both the reply and the looper it
 * ran on. One test checks that the server received that JSON and that the reply came back on the
 * main looper. The other two point the dealer.server property at a closed port and at a socket
 * that cuts a chunked reply short, and expect an empty string from both.
 */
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
        // Taking the count first makes get(before) the request this call posted, whatever earlier
        // tests sent.
        int before = TestServer.get().received.size();
        call(Robolectric.buildActivity(Activity.class).create().get());
        assertEquals("GetDealerInfo", TestServer.get().received.get(before).getString("webservice"));
        assertEquals("0", new JSONObject(reply).getString("resultCode"));
        assertSame(Looper.getMainLooper(), replyLooper);
    }

    @Test
    public void aFailedCallHandsAnEmptyReply() throws Exception {
        // Started on a free port and stopped at once, so its url now refuses connections.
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

    @Test
    public void aReplyCutOffMidwayHandsAnEmptyReply() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 1 covers the single connection.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (java.net.Socket s = socket.accept()) {
                    // Chunk size 11 is hex for 17, the length of the chunk's text, which lacks its
                    // closing brace; no zero-size end chunk follows, so the body is cut short.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n11\r\n{\"resultCode\":\"0\"\r\n".getBytes("UTF-8"));
                    // Closing only the output ends the reply, while the loop below keeps the
                    // socket open until the client closes it.
                    s.shutdownOutput();
                    while (s.getInputStream().read() != -1) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            System.setProperty("dealer.server", "http://127.0.0.1:" + socket.getLocalPort());
            try {
                call(Robolectric.buildActivity(Activity.class).create().get());
            } finally {
                TestServer.get();
            }
        }
        assertEquals("", reply);
    }
}
