/*
 * Tests the setup screens of the full and small home-screen widgets. Each test opens a setup
 * activity with a widget id as its extra, picks items in its theme and zone spinners, and presses
 * save. It then checks three things: the values stored in "widgetthemes" under keys that end in
 * that id, the updater service started for that id alone, and a RESULT_OK result that carries the
 * id back. favourites() makes SGR01 the default favourite and JHR01 a second favourite. The zone
 * spinner lists the default first, followed by the other favourites.
 */
package com.renvovia.uprayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Spinner;

import com.renvovia.uprayer.widgets.WidgetFullProvider;
import com.renvovia.uprayer.widgets.WidgetFullUpdater;
import com.renvovia.uprayer.widgets.WidgetSmallProvider;
import com.renvovia.uprayer.widgets.WidgetSmallUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talvoto.Area;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetSetupTest {
    /**
     * JUnit makes a new instance for each test, so these fields are read from that test's
     * application.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Per-widget choices are stored here under keys suffixed with the widget id; for id 12 they
     * are theme12, zoneDefault12 and zoneId12.
     */
    final SharedPreferences saved = app.getSharedPreferences("widgetthemes", 0);

    private <T extends Activity> T open(Class<T> type, int widgetId) {
        return Robolectric.buildActivity(type, new Intent(app, type)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
    }

    /**
     * Returns the non-default favourite, so tests can compare its name and id with what the
     * spinner shows and what save stores.
     */
    private Area favourites() {
        TestData.installZones(app);
        Area other = TestData.zone(app, "JHR01");
        other.setFav(true);
        other.save();
        TestData.defaultZone(app, "SGR01");
        return other;
    }

    private void assertSaved(Class<?> updater, int id, Activity setup) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(updater.getName(), started.getComponent().getClassName());
        // The updater must receive a one-element id array, so only the widget just configured is
        // redrawn.
        assertArrayEquals(new int[]{id}, started.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertEquals(id, shadowOf(setup).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void fullListsThemesAndFavouritesAndSavesTheWidgetsOwnZone() {
        Area other = favourites();
        // The shadow manager creates a bound widget of this provider and layout and returns its
        // new id.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetFullProvider.class, R.layout.widget_full_default);
        ActivityWidgetFull setup = open(ActivityWidgetFull.class, id);
        Spinner themes = setup.findViewById(R.id.spinner);
        Spinner zones = setup.findViewById(R.id.spinnerZone);
        assertEquals(4, themes.getAdapter().getCount());
        // Two entries: the default zone, labelled "Default - " plus its name, and then the one
        // other favourite.
        assertEquals(2, zones.getAdapter().getCount());
        assertEquals("Default - " + TestData.zone(app, "SGR01").getName(), zones.getAdapter().getItem(0));
        assertEquals(other.getName(), zones.getAdapter().getItem(1));

        // Theme index 3 is the last of the four. Zone index 1 is JHR01, so zoneDefault is expected
        // to be false and zoneId to hold JHR01's id.
        themes.setSelection(3);
        zones.setSelection(1);
        setup.findViewById(R.id.saveButton).performClick();
        // The fallbacks passed to each getter (-1, true, null) are chosen so that a missing key
        // fails the check.
        assertEquals(3, saved.getInt("theme" + id, -1));
        assertFalse(saved.getBoolean("zoneDefault" + id, true));
        assertEquals(other.getId().toString(), saved.getString("zoneId" + id, null));
        assertSaved(WidgetFullUpdater.class, id, setup);
    }

    @Test
    public void smallSavesATheme() {
        favourites();
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetSmallProvider.class, R.layout.widget_small_default);
        ActivityWidgetSmall setup = open(ActivityWidgetSmall.class, id);
        ((Spinner) setup.findViewById(R.id.spinner)).setSelection(1);
        setup.findViewById(R.id.saveButton).performClick();
        assertEquals(1, saved.getInt("theme" + id, -1));
        // The zone spinner is left alone, so the widget follows the default zone. The fallback
        // false makes a missing key fail.
        assertTrue(saved.getBoolean("zoneDefault" + id, false));
        assertSaved(WidgetSmallUpdater.class, id, setup);
    }

    @Test
    public void withoutADefaultZoneTheErrorScreensCancelReturnsCanceled() {
        // No zones are installed and no default is stored, so the screen shows its error state. Id
        // 7 is never created as a widget; only the result code matters here.
        ActivityWidgetFull setup = open(ActivityWidgetFull.class, 7);
        setup.findViewById(R.id.cancelButton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setup).getResultCode());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void aDefaultZoneThatIsNoFavouriteKeepsSlot0AndTheFavouritesFollow() {
        // SGR01 is made the default without setFav, so JHR01 is the only favourite, yet the
        // spinner still shows two entries with a plain "Default" in slot 0.
        TestData.installZones(app);
        Area other = TestData.zone(app, "JHR01");
        other.setFav(true);
        other.save();
        app.getSharedPreferences("MainPrefs", 0).edit()
                .putString("defaultId", TestData.zone(app, "SGR01").getId().toString()).commit();
        // Both screens use id 5 and the same preferences, so the second save overwrites zoneId5.
        // Each value is therefore checked right after its own save.
        for (Class<? extends Activity> type : Arrays.asList(ActivityWidgetFull.class, ActivityWidgetSmall.class)) {
            Activity setup = open(type, 5);
            Spinner zones = setup.findViewById(R.id.spinnerZone);
            assertEquals(2, zones.getAdapter().getCount());
            assertEquals("Default", zones.getAdapter().getItem(0));
            zones.setSelection(1);
            setup.findViewById(R.id.saveButton).performClick();
            assertEquals(other.getId().toString(), saved.getString("zoneId5", null));
        }
    }
}
