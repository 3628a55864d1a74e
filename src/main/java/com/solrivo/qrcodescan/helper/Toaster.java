package com.solrivo.qrcodescan.helper;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts: short ones for status messages, long ones for scanned text the user reads.
 */
public class Toaster {

    public static void show (Context context, String message) {

        Toast.makeText (context, message, Toast.LENGTH_SHORT).show ();
    }

    public static void showText (Context context, String text) {

        // The long duration gives the user time to read scanned text. HistoryFragmentTest checks
        // this duration.
        Toast.makeText (context, text, Toast.LENGTH_LONG).show ();
    }
}
