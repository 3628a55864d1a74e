/*
 * Robolectric tests of the Scan page against two shadow cameras, with the back camera on the
 * higher id. A test opens the app, waits until the scanner has a framing rectangle, and then hands
 * it synthetic preview frames holding ZXing-drawn codes, so decoding runs without a real camera.
 * The tests check that each decoded scan opens the result screen and is added to "result_list",
 * and that the flash, autofocus and camera choices change the camera and are stored. The flash and
 * camera settings must also return after a restart. Stored values are read back through the same
 * Preferences that startFresh resets.
 */
package com.solrivo.qrcodescan;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.solrivo.qrcodescan.activity.MainActivity;
import com.solrivo.qrcodescan.activity.ResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static com.solrivo.qrcodescan.AppTestSupport.iconOf;
import static com.solrivo.qrcodescan.AppTestSupport.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the tests on Robolectric's simulated Android framework, whose shadow cameras stand in for
 * hardware.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanFragmentTest {
    // The front camera comes first, so a fallback to camera 0 would pick the wrong one.
    private static final int FRONT = 0, BACK = 1;
    /**
     * Reassigned by each startApp, so a restart replaces both.
     */
    private MainActivity activity;
    private ZXingScannerView scanner;

    @Before
    public void setUp() {
        AppTestSupport.startFresh();
        // Registered in setUp, after startFresh, so every test sees both cameras.
        addCamera(FRONT, Camera.CameraInfo.CAMERA_FACING_FRONT);
        addCamera(BACK, Camera.CameraInfo.CAMERA_FACING_BACK);
        // One preview size, so the frames below keep theirs when the scanner sets up its preview.
        shadowOf(Camera.open(BACK).getParameters()).initSupportedPreviewSizes();
        // 640x480 matches the frame size that showToCamera builds and the preview size it passes
        // to getFramingRectInPreview.
        shadowOf(Camera.open(BACK).getParameters()).addSupportedPreviewSize(640, 480);
    }

    /**
     * The facing value is what lets the app tell the back camera from the front one.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Opens the app anew and waits until its scanner has a camera and a laid-out view finder.
     */
    private void startApp() throws InterruptedException {
        activity = AppTestSupport.openPage(0);
        // The scanner view is the first child of content_frame on the scan page.
        scanner = (ZXingScannerView) ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0);
        // The rectangle stays null until the camera is open and the view is laid out; both happen
        // asynchronously.
        AppTestSupport.waitFor(() -> scanner.getFramingRectInPreview(640, 480) != null);
    }

    private void showToCamera(BarcodeFormat format, String text) throws Exception {
        // The scanner decodes only inside this rectangle, so the code is drawn to fill it.
        Rect rect = scanner.getFramingRectInPreview(640, 480);
        BitMatrix code = new MultiFormatWriter().encode(text, format, rect.width(), rect.height());
        // A YUV 4:2:0 frame: 640*480 = 307200 luminance bytes, then 153600 chroma bytes, 460800 in
        // all; only the luminance plane is drawn on.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // (byte) 255 is full luminance, a white background.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Dark modules get luminance 0 at row rect.top+y and column rect.left+x, with
                    // a stride of 640; with left 100 and top 50, module (2,3) goes to index
                    // 53*640+102 = 34022.
                    frame[(rect.top + y) * 640 + rect.left + x] = 0;
                }
            }
        }
        // Delivered as the preview callback would deliver it; the decode result reaches the
        // activity through the main looper.
        scanner.onPreviewFrame(frame, Camera.open(BACK));
    }

    private String openedResult() throws InterruptedException {
        // A one-element array lets the lambda keep the intent it polled.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call to this helper waits
        // for a new launch.
        AppTestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ResultActivity.class.getName(), next[0].getComponent().getClassName());
        // The result screen is built from the captured intent and shows the last entry of
        // "result_list".
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, next[0]).setup().get();
        return ((TextView) result.findViewById(R.id.result)).getText().toString();
    }

    @Test
    public void scansQrAndCode128IntoHistoryAndResultScreen() throws Exception {
        startApp();
        showToCamera(BarcodeFormat.QR_CODE, "Milk, eggs, bread");
        // The first scan must open the result screen before the second frame is sent.
        assertEquals("Milk, eggs, bread", openedResult());

        showToCamera(BarcodeFormat.CODE_128, "C128");
        assertEquals("C128", openedResult());
        // Scans are stored oldest first, in the order they were read.
        assertEquals(Arrays.asList("Milk, eggs, bread", "C128"), preferences().getStringList("result_list"));
    }

    @Test
    public void flashSwitchesTorchAndIsKeptForNextStart() throws Exception {
        // The test later reads the flash mode from this object, which assumes the shadow camera
        // hands the app this same Parameters instance.
        Camera.Parameters parameters = Camera.open(BACK).getParameters();
        // Torch must be listed as supported, or the app cannot select it.
        shadowOf(parameters).setSupportedFlashModes("off", "torch");
        parameters.setFlashMode("off");
        startApp();

        // The first click lights the torch, and the icon changes to the turn-off one.
        activity.findViewById(R.id.flash).performClick();
        assertEquals("torch", parameters.getFlashMode());
        assertEquals(R.drawable.ic_flash_off, iconOf(activity.findViewById(R.id.flash)));
        activity.findViewById(R.id.flash).performClick();
        assertEquals("off", parameters.getFlashMode());
        assertEquals(R.drawable.ic_flash_on, iconOf(activity.findViewById(R.id.flash)));
        // A third click leaves the torch on, which is the state stored for the next start.
        activity.findViewById(R.id.flash).performClick();
        assertTrue(preferences().getBoolean("flash", false));

        // Set back to off, so torch after the restart can only come from the stored "flash" value.
        parameters.setFlashMode("off");
        startApp();
        // Waited for, because the restarted scanner opens its camera off the main thread.
        AppTestSupport.waitFor(() -> "torch".equals(parameters.getFlashMode()));
        assertEquals(R.drawable.ic_flash_off, iconOf(activity.findViewById(R.id.flash)));
    }

    @Test
    public void focusButtonTogglesAutofocusAndSaysSo() throws Exception {
        startApp();
        activity.findViewById(R.id.focus).performClick();
        // Autofocus starts on, so the first click turns it off and says so in a toast.
        assertEquals("Autofocus off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_focus_on, iconOf(activity.findViewById(R.id.focus)));
        // The default passed is true, so false proves a value was written.
        assertFalse(preferences().getBoolean("focus", true));

        activity.findViewById(R.id.focus).performClick();
        assertEquals("Autofocus on", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_focus_off, iconOf(activity.findViewById(R.id.focus)));
        // The default passed is false, so true proves the switch back was written.
        assertTrue(preferences().getBoolean("focus", false));
    }

    @Test
    public void switchedCameraIsUsedAgainOnNextStart() throws Exception {
        startApp();
        // The back camera opens first even though the front camera has id 0.
        assertEquals(BACK, ShadowCamera.getLastOpenedCameraId());

        // One click switches to the other camera, here the front one.
        activity.findViewById(R.id.camera).performClick();
        AppTestSupport.waitFor(() -> ShadowCamera.getLastOpenedCameraId() == FRONT);
        assertEquals(FRONT, preferences().getInt("cam_id"));

        // Opening BACK makes it the last-opened id, so the wait below can pass only when the
        // restarted app opens the front camera again.
        Camera.open(BACK);
        startApp();
        AppTestSupport.waitFor(() -> ShadowCamera.getLastOpenedCameraId() == FRONT);
        // The stored choice is still the front camera after the restart.
        assertEquals(FRONT, preferences().getInt("cam_id"));
    }
}
