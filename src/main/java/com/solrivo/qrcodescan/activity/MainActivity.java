/*
 * Builds the main screen: it sets up a three-page pager linked to the tab strip, starts the banner
 * and interstitial loads through the shared AdManager, and then asks for any of the camera and
 * storage permissions not yet granted. TITLES sets both the tab titles and the page count, so a
 * new page needs an entry there and a matching branch in getItem.
 */
package com.solrivo.qrcodescan.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.solrivo.qrcodescan.R;
import com.solrivo.qrcodescan.fragments.GenerateFragment;
import com.solrivo.qrcodescan.fragments.HistoryFragment;
import com.solrivo.qrcodescan.fragments.ScanFragment;
import com.solrivo.qrcodescan.helper.AdManager;

import java.util.ArrayList;

/**
 * Launcher screen: Scan, Generate and History tabs over a pager, with a banner below them.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Requested in this order, filtered to those not yet granted; MainActivityTest expects exactly
     * this order when neither is granted.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Index i is the title of the page getItem builds for position i; the length is the page
     * count.
     */
    private static final int[] TITLES = {R.string.tab_scan, R.string.tab_generate, R.string.tab_history};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, because the pager and tab views are looked up in the
        // inflated layout.
        setupPager();

        // Both calls go through AdManager.getInstance, so the interstitial requested here is the
        // one ResultActivity later asks to show.
        AdManager.getInstance(this).loadBanner(findViewById(R.id.adView));
        AdManager.getInstance(this).loadInterstitial(this);
        // Asked last, after the tabs and scanner page are in place.
        requestPermissions();
    }

    /**
     * FragmentPagerAdapter calls setUserVisibleHint as pages change, which ScanFragment uses to
     * switch the torch.
     */
    private void setupPager() {
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Only 0 and 1 are tested; every other position, in practice 2 since getCount is
                // 3, gets the history page.
                if (position == 0) {
                    return new ScanFragment();
                } else if (position == 1) {
                    return new GenerateFragment();
                }
                return new HistoryFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Position is in 0..2 because the adapter never asks beyond getCount.
                return getString(TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    /**
     * If the camera is already granted but storage is not, only WRITE_EXTERNAL_STORAGE is
     * requested; if both are granted, no dialog appears.
     */
    private void requestPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // The request code 0 is passed with the array, which is sized to the missing
            // permissions.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 0);
        }
    }
}
