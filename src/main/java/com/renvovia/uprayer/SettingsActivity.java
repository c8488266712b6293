package com.renvovia.uprayer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: the default preferences that the notification, download, Hijri date and
 * widget code read.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in the default shared preferences, not in the MainPrefs file the other screens
        // use.
        addPreferencesFromResource(R.xml.preferences);
    }
}
