/*
 * Runs the app under Robolectric from the Splash activity to the next screen it opens, then prints
 * that screen's text. start launches a DealerServer, puts its address in the dealer.server system
 * property and calls AndroidKeystoreStandIn.install() before any activity is built. It grants
 * seven permissions both on the application shadow and through Splash's permission callback, then
 * advances the main looper so Splash can start its next activity. That activity is built from the
 * started intent, and print walks its views and those of any dialog still showing.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.home.Splash;

import dealer.server.DealerServer;

import device.AndroidKeystoreStandIn;

import testsupport.TestServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the app on Robolectric as the host, against the stand-in
 * web service and with the Android Keystore stand-in installed, from the launcher activity to the
 * home screen, and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String server = new DealerServer().start(0);
        System.setProperty("dealer.server", server);
        System.out.println("Stand-in web service at " + server);
        AndroidKeystoreStandIn.install();

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CALENDAR, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS};
        // A result array as long as asked, with every entry PERMISSION_GRANTED.
        int[] granted = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            granted[i] = PackageManager.PERMISSION_GRANTED;
        }
        shadowOf(splash.getApplication()).grantPermissions(asked);
        // The callback is called directly, as if the user had accepted request 2909 for every
        // permission in asked.
        splash.onRequestPermissionsResult(2909, asked, granted);
        // Advances the main looper by three seconds, so work Splash posted with a delay runs and
        // starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The next activity's class is loaded from the intent's component name, so whichever
        // screen Splash opens gets built.
        Intent next = shadowOf(splash).getNextStartedActivity();
        TestServer.signPackage();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "  ");
        // Goes through every dialog that has been shown, but prints only those still on screen.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog on top:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        }
    }

    /**
     * Depth-first walk that stops at any view that is not VISIBLE, so a hidden layout hides its
     * whole subtree. Only TextViews and their subclasses with non-empty text are printed, and
     * indent is passed down unchanged, so every line has the same indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
