package com.solrivo.qrcodescan;

import android.os.Looper;

import com.solrivo.qrcodescan.fragments.GenerateFragment;
import com.solrivo.qrcodescan.storage.Preferences;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps the app's statics from test to test, where a real process would start afresh.
 */
class AppTestSupport {

    static void freshProcess() {
        ReflectionHelpers.setStaticField(Preferences.class, "instance", null);
        ReflectionHelpers.setStaticField(GenerateFragment.class, "mode", 0);
    }

    /**
     * Runs the main looper until the condition holds; camera and AsyncTask work runs on real
     * threads and reports back through it.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
