package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import dealer.server.DealerServer;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The stand-in web service, started once in-process; the app is pointed at it by dealer.server. */
public final class TestServer {

    private static DealerServer server;
    public static String url;

    public static synchronized DealerServer get() throws Exception {
        // Each test is a fresh start of the app: the process-wide database handle and upgrade flag
        // of the previous test's app do not carry over.
        com.dorrarel.DealershipApplication.database = null;
        app.data.DealerDatabaseHelper.upgrading = false;
        if (server == null) {
            server = new DealerServer();
            url = server.start(0);
        }
        System.setProperty("dealer.server", url);
        return server;
    }

    /** The host's part: an installed app is signed, so its package info carries a signature. */
    public static void signPackage() {
        android.content.pm.PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("00")};
    }

    /** Waits until no "Loading..." dialog is up, then lets the main looper run what is due within a second. */
    public static void waitForLoading() throws InterruptedException {
        waitFor(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d instanceof app.dealer.LoadingDialog && d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /**
     * Waits until none of the app's background calls (its AsyncTasks) runs and each has handed its
     * result to the main thread, so that no call of a test finishes in the next one.
     */
    public static void waitForCalls() throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor calls = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> calls.getActiveCount() == 0 && calls.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The dialog on screen that holds the view with this id. */
    public static android.app.Dialog dialogWith(int id) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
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
