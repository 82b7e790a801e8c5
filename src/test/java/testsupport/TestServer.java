package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import dealer.server.DealerServer;

import java.util.function.BooleanSupplier;

/** The stand-in web service, started once in-process; the app is pointed at it by dealer.server. */
public final class TestServer {

    private static DealerServer server;
    public static String url;

    public static synchronized DealerServer get() throws Exception {
        if (server == null) {
            server = new DealerServer();
            url = server.start(0);
        }
        System.setProperty("dealer.server", url);
        return server;
    }

    /** Runs the main looper until the condition holds (background calls finish on their own threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
