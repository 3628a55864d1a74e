package com.solrivo.qrcodescan;

import android.Manifest;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.solrivo.qrcodescan.activity.MainActivity;
import com.solrivo.qrcodescan.fragments.GenerateFragment;
import com.solrivo.qrcodescan.helper.BarcodeBitmapTask;
import com.solrivo.qrcodescan.storage.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

class AppTestSupport {

    /**
     * Robolectric keeps the app's statics from test to test, where a real process would start
     * afresh; the user has granted the permissions the app asks for.
     */
    static void startFresh() {
        // This drops the cached singleton so that each test gets a fresh preference store instead
        // of the previous test's.
        ReflectionHelpers.setStaticField(Preferences.class, "instance", null);
        // The mode field is static and would otherwise carry the barcode mode over from an earlier
        // test.
        ReflectionHelpers.setStaticField(GenerateFragment.class, "mode", BarcodeBitmapTask.MODE_QR);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static Preferences preferences() {
        return Preferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Icons are compared by the resource id their drawable was created from.
     */
    static int iconOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Launches the app and turns its pager to the given page, as a tap on that tab does.
     */
    static MainActivity openPage(int page) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
        // This lets the page change and any posted work finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * Runs the main looper until the condition holds; camera and AsyncTask work runs on real
     * threads and reports back through it.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 500 rounds, each with a 10 ms real sleep and 20 ms of looper time,
        // so it gives up after roughly 5 s of wall clock.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
