/*
 * Tests the splash screen's two paths. On a first run it installs the DataProvider database with
 * the bundled zones, stays on the intro, and its end button opens the zone list. On a later run,
 * marked by a stored version and an intro-viewed flag, it finishes at once and opens either the
 * zone list or the main screen, depending on whether "defaultId" is stored in MainPrefs.
 * nextScreen builds a new splash on each call, so each call sees the preferences as they stand at
 * that moment.
 */
package com.renvovia.uprayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.jalverel.sorma.SORMA;
import com.renvovia.uprayer.extras.DataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talvoto.Area;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRunInstallsTheDatabaseShowsTheIntroAndSkipOpensTheZoneList() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertTrue(splash.getDatabasePath("DataProvider").exists());
        // At least two Johor areas show that the zone rows were loaded, not just that an empty
        // file was created.
        assertTrue(SORMA.getInstance(splash, DataProvider.class)
                .select(Area.class, "negeri = ?", new String[]{"Johor"}).size() >= 2);
        // The intro stays up on a first run, so the splash has not finished itself.
        assertFalse(splash.isFinishing());
        splash.findViewById(R.id.endBtn).performClick();
        assertEquals(ZoneListActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterRunOpensTheZoneListWithoutADefaultZoneAndTheMainScreenWithOne() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so both values are stored before the splash built in
        // nextScreen reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("version", 105).commit();
        context.getSharedPreferences("TIMESTAMPS", Context.MODE_PRIVATE).edit()
                .putBoolean("INTRO_VIEWED", true).commit();

        assertEquals(ZoneListActivity.class.getName(), nextScreen());
        // Adding defaultId between the two nextScreen calls makes it the only difference between
        // the two outcomes.
        context.getSharedPreferences("MainPrefs", Context.MODE_PRIVATE).edit()
                .putString("defaultId", "1").commit();
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    private String nextScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On a later run the splash finishes as it hands off, so it is not left on the back stack.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }
}
