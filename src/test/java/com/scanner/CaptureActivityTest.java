/*
 * Runs the QR scanner activity on Robolectric's shadow camera. setUp opens the scanner, fires the
 * preview surface callbacks by hand and checks that the camera is previewing. Each test then
 * pushes synthetic NV21 frames through the preview callback. Results arrive asynchronously, so
 * tests poll with TestServer.waitFor: a web address starts the in-app browser, other text shows an
 * alert, and home closes the scanner.
 */
package com.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorrarel.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tools.MyWebView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private CaptureActivity scanner;
    private Camera camera;

    /** Opens the scanner; the device creates the preview surface, and the camera starts on it. */
    @Before
    public void setUp() throws Exception {
        TestServer.get();
        scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview);
        // Robolectric never creates the surface itself, so each registered callback is told it now
        // exists. This is what starts the camera preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The private camera field is read by reflection so the tests can drive its shadow.
        camera = ReflectionHelpers.getField(scanner, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    /** An NV21 preview frame: white, with the QR code of the text printed on it when text is given. */
    private byte[] frame(String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full-size luma plane followed by interleaved chroma at quarter resolution. A
        // 640 by 480 preview therefore needs 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Luma 255 is white and chroma 128 is neutral, so an empty frame is plain white.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // The 240-pixel code is drawn 100 pixels in from the top-left corner,
                        // darkening luma only. It fits only if the preview is at least 340 pixels
                        // wide and tall.
                        frame[(y + 100) * size.width + x + 100] = 0;
                    }
                }
            }
        }
        return frame;
    }

    private void show(String text) throws Exception {
        shadowOf(camera).invokePreviewCallback(frame(text));
    }

    @Test
    public void aWebAddressOpensInTheInAppBrowserAndBackScansAgain() throws Exception {
        show(null);
        // A blank frame must clear the decoding flag with nothing found, and start no activity.
        TestServer.waitFor(() -> ReflectionHelpers.<Boolean>getField(scanner, "decoding") == false);
        assertNull(shadowOf(scanner).peekNextStartedActivity());

        show("https://dealer.example/offer?id=7");
        TestServer.waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent page = shadowOf(scanner).getNextStartedActivity();
        assertEquals(MyWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("qrscanner", page.getStringExtra("from"));
        assertEquals("https://dealer.example/offer?id=7", page.getStringExtra("website"));
        // The camera is released once the browser opens.
        assertTrue(shadowOf(camera).isReleased());

        // Coming back from the browser with RESULT_CANCELED ends the scanner with result code 1.
        shadowOf(scanner).receiveResult(page, Activity.RESULT_CANCELED, null);
        assertEquals(1, shadowOf(scanner).getResultCode());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void otherTextIsShownWithAScanAgainButton() throws Exception {
        show("VIN 1FDBF2A68EEB70182");
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("VIN 1FDBF2A68EEB70182", shadowOf(dialog).getMessage().toString());
        // The positive button on the text alert also ends the scanner with result code 1. The
        // looper is idled so the click's work runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(scanner).getResultCode());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void homeClosesTheScannerWithOk() {
        scanner.findViewById(R.id.home).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertTrue(scanner.isFinishing());
    }
}
