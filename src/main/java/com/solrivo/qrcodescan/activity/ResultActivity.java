package com.solrivo.qrcodescan.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.solrivo.qrcodescan.R;
import com.solrivo.qrcodescan.helper.AdManager;
import com.solrivo.qrcodescan.storage.Preferences;

import java.util.ArrayList;

/**
 * Shows the newest scan, which ScanFragment appended to "result_list" before opening this screen.
 */
public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // The newest scan is the last element. Text is read from storage, not the intent, and an
        // empty list leaves the layout's own text.
        ArrayList<String> results = Preferences.getInstance(getApplicationContext()).getStringList("result_list");
        if (!results.isEmpty()) {
            ((TextView) findViewById(R.id.result)).setText(results.get(results.size() - 1));
        }
        // The interstitial was loaded by MainActivity; it is only shown once it has loaded.
        AdManager.getInstance(this).showInterstitial();
    }
}
