/*
 * Starts activities through one lazily created shared instance and can finish the calling activity
 * right afterwards.
 */
package com.solrivo.qrcodescan.helper;

import android.app.Activity;
import android.content.Intent;

public class Navigator {

    private static Navigator instance = null;

    public static Navigator getInstance () {

        if (instance == null) {

            instance = new Navigator ();
        }
        return instance;
    }
    public void openActivity (final Activity source, final Class<?> destination, final boolean finishCurrentActivity) {

        final Intent intent = new Intent (source, destination);
        source.startActivity (intent);
        // Finishing after startActivity closes the source, so back navigation from the new
        // activity does not return to it.
        if (finishCurrentActivity) {
            source.finish ();
        }
    }
}
