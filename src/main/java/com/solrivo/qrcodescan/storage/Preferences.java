/*
 * Process-wide singleton over the "qr_bar" shared preferences, with synchronous commits and lists
 * stored as a single string. The first getInstance call fixes the context; contexts passed in
 * later calls are ignored.
 */
package com.solrivo.qrcodescan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class Preferences {
    private static Preferences instance = null;
    private static Context context;
    private SharedPreferences prefs;
    private SharedPreferences defaultPrefs;
    /**
     * One editor is reused for every write, and each put commits at once, blocking until the value
     * is saved.
     */
    private SharedPreferences.Editor editor;

    private Preferences() {
        prefs = context.getSharedPreferences("qr_bar", Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    public static Preferences getInstance(Context applicationContext) {
        if (instance == null) {
            // Set before the constructor runs, because the constructor reads this static field.
            context = applicationContext;
            instance = new Preferences();
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public int getInt(String key) {
        // A missing key reads as -1, which ScanFragment treats as no stored camera.
        return prefs.getInt(key, -1);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    // Stores the list as a single comma-joined string of percent-encoded entries, so an entry
    // containing a comma reads back whole; empty or null lists are not written
    public void putStringList(String key, ArrayList<String> value) {
        if (value != null && !value.isEmpty()) {
            String result = "";

            for (String s : value) {
                if (!result.isEmpty()) {
                    // For example, ["a,b", "c"] is stored as "a%2Cb,c", and only the unencoded
                    // comma separates entries.
                    result = result + "," + Uri.encode(s);
                } else {
                    result = Uri.encode(s);
                }
            }
            putString(key, result);
        }
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public Boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public ArrayList<String> getStringList(String key) {
        ArrayList<String> result = new ArrayList<>();

        String list = getString(key);
        // An absent key gives an empty list. Otherwise each split piece is decoded, so "a%2Cb,c"
        // reads back as ["a,b", "c"].
        if (list != null) {
            for (String element : list.split(",")) {
                result.add(Uri.decode(element));
            }
        }
        return result;
    }
}
