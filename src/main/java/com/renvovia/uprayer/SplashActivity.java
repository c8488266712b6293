/*
 * Runs at app launch. It creates Mysolat for the version and file checks, starts ServiceSetter,
 * and copies remote AppBrain settings into the default shared preferences before choosing where to
 * go. On the first launch it shows the intro layout and waits for its end button, which records
 * the intro as seen and opens the zone list. Later launches go straight to ZoneListActivity when
 * no default zone is stored, or to MainActivity otherwise.
 */
package com.renvovia.uprayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.appbrain.AppBrain;
import com.renvovia.uprayer.services.ServiceSetter;

import talvoto.Mysolat;

public class SplashActivity extends AppCompatActivity {

    Context ctx;
    Mysolat mysolat;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank);
        // Kept in a field so the skip button's click handler can build its intent after onCreate
        // has returned.
        ctx = getBaseContext(); //calling get base context from the splash activity
        final Button skipButton;

        Log.i("SPLASH", "1");
        mysolat = new Mysolat(getBaseContext());

        // Stays null if the package lookup fails, and is passed to versioncheck as it is.
        PackageInfo appInfo = null;
        try {
            appInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) { }

        mysolat.versioncheck(appInfo, this);
        SharedPreferences pref;

        mysolat.fileCheck();
        Log.i("SPLASH", "2");
        Intent updater = new Intent(this, ServiceSetter.class);
        updater.setClassName("com.renvovia.uprayer","com.renvovia.uprayer.services.ServiceSetter");
        startService(updater);
        Log.i("SPLASH", "3");

        SharedPreferences prefx = PreferenceManager
                .getDefaultSharedPreferences(this);

        SharedPreferences.Editor prefxEditor = prefx.edit();
        // Remote offset, "0" when the setting is absent. It is stored only while hijriAutoFix is
        // on, which is the default, so turning that off keeps a value the user chose.
        String newfix = AppBrain.getSettings().get("hijri_fix","0");
        if (prefx.getBoolean("hijriAutoFix", true)) {
            prefxEditor.putString("hijriFix", newfix);
            prefxEditor.apply();
        }
        // Any value other than "0" turns the admob flag on, and a missing setting turns it off.
        String applicable = AppBrain.getSettings().get("goog","0");
        if (applicable.equals("0")) {
            prefxEditor.putBoolean("admob", false);
            prefxEditor.apply();
        } else {
            prefxEditor.putBoolean("admob", true);
            prefxEditor.apply();
        }

        pref = getSharedPreferences("TIMESTAMPS", MODE_PRIVATE);
        // Kept in the separate TIMESTAMPS file; only the end button sets it.
        boolean introViewed = pref.getBoolean("INTRO_VIEWED", false);
        if (!introViewed) {

            setContentView(R.layout.splash_activity);
            ActionBar actionBar = getSupportActionBar();
            actionBar.hide();

        } else {

            SharedPreferences  mainPref = getSharedPreferences("MainPrefs", MODE_PRIVATE);
            // defaultId is stored as a string and must parse as an integer; -1, which is also the
            // default, means no zone has been chosen yet.
            int id = Integer.parseInt(mainPref.getString("defaultId", "-1"));
            if (id == -1) {
                Intent intent = new Intent(getBaseContext(), ZoneListActivity.class);
                startActivity(intent);
                finish();
            } else {
                if (findViewById(R.id.modi_sw_siz_hundred) != null) {

                    Intent intent = new Intent(this, MainActivity.class);
                    // CLEAR_TOP together with finish() leaves MainActivity as the screen in front,
                    // so Back does not return to the splash.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {

                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        }
        Log.i("SPLASH", "4");
        // Only the intro layout is expected to have endBtn. On the paths that have already
        // finished, the lookup can return null and the button is left unwired.
        skipButton = (Button) findViewById(R.id.endBtn);

        if (skipButton != null) {
            skipButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    SharedPreferences pref = getSharedPreferences("TIMESTAMPS", MODE_PRIVATE);
                    SharedPreferences.Editor prefEditor = pref.edit();
                    // Marking the intro as seen makes later launches skip it; the intro is finished,
                    // so Back does not return to it.
                    prefEditor.putBoolean("INTRO_VIEWED", true);
                    prefEditor.apply();

                    // skip to the zone list
                    Intent intent = new Intent(ctx, ZoneListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }
}
