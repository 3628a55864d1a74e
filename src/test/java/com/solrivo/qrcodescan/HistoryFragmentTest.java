/*
 * Robolectric test of the History page. With nothing stored, only the empty view shows; after two
 * scans are put under "result_list", a reopened page lists them newest first, and a tap shows that
 * row's full text as a long toast.
 */
package com.solrivo.qrcodescan;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivo.qrcodescan.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.solrivo.qrcodescan.AppTestSupport.preferences;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    @Before
    public void setUp() {
        AppTestSupport.startFresh();
    }

    @Test
    public void listsScansNewestFirstAndShowsTappedText() throws Exception {
        // Page 2 is the History page in MainActivity's getItem.
        MainActivity activity = AppTestSupport.openPage(2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noResultView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());

        // Entries go straight into storage in scan order, oldest first, as ScanFragment appends
        // them.
        preferences().putStringList("result_list", new ArrayList<>(Arrays.asList("first", "second")));
        // Reopened because the list is read when the page is built, not watched for later changes.
        activity = AppTestSupport.openPage(2);
        assertEquals(View.GONE, activity.findViewById(R.id.noResultView).getVisibility());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The last stored entry, "second", is the top row, so the page reverses the stored order.
        assertEquals("second", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("first", ((TextView) list.getChildAt(1)).getText().toString());

        // Row 1 holds "first"; its toast checks that the tapped position maps to the right stored
        // entry after the reversal.
        list.getChildAt(1).performClick();
        assertEquals("first", ShadowToast.getTextOfLatestToast());
        // Long duration, the one the app uses for scanned text instead of status messages.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
