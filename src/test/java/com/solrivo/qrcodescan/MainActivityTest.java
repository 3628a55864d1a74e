/*
 * One Robolectric test of the launcher screen: the package's launch intent must resolve to
 * MainActivity, and starting it must show three titled tabs, a live scanner view on the first
 * page, a visible banner, and a request for camera and storage access. It skips startFresh, so no
 * permission starts out granted and both are requested.
 */
package com.solrivo.qrcodescan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.solrivo.qrcodescan.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTabsScannerAndBanner() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry, so a wrong launcher activity fails here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup drives the activity through create, start and resume, so the pager and first page
        // are built.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs work posted to the main looper, such as the fragment transactions the pager
        // schedules.
        ShadowLooper.idleMainLooper();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Three tabs, one per entry in MainActivity's TITLES.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Scan", tabs.getTabAt(0).getText());
        assertEquals("Generate", tabs.getTabAt(1).getText());
        assertEquals("History", tabs.getTabAt(2).getText());

        ViewGroup frame = activity.findViewById(R.id.content_frame);
        // The scan page puts the scanner view as the first child of content_frame.
        assertTrue(frame.getChildAt(0) instanceof ZXingScannerView);
        // isShown also needs every ancestor visible, so this holds only while the scan page is
        // current.
        assertTrue(frame.isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // Both permissions in PERMISSIONS order, since none was granted before launch.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
