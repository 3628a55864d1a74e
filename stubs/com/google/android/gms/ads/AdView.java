// Stand-in for Google's ads SDK, which no registry here serves: an empty banner whose every load
// fails with no fill, told to its listener on the main thread as the real SDK would.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView (Context context, AttributeSet attrs) {

        super (context, attrs);
    }

    public void setAdListener (AdListener adListener) {

        this.adListener = adListener;
    }

    public void loadAd (AdRequest request) {

        new Handler (Looper.getMainLooper ()).post (new Runnable () {
            @Override
            public void run () {
                if (adListener != null) {
                    adListener.onAdFailedToLoad (AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
