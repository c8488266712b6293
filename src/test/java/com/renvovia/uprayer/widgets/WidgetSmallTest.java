/*
 * Checks the small widget, which shows the next prayer's name with its time in the device time
 * format above the zone name. It uses the same job path, service path and static helpers as
 * WidgetFullTest. It also covers the "No Data" cases, a missing month file and a month recorded
 * last year, and the error layout for an unknown zone while storage is unmounted.
 */
package com.renvovia.uprayer.widgets;

import static com.renvovia.uprayer.widgets.WidgetFullTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.renvovia.uprayer.R;
import com.renvovia.uprayer.SplashActivity;
import com.renvovia.uprayer.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.text.DateFormat;

import talvoto.Area;

@RunWith(RobolectricTestRunner.class)
public class WidgetSmallTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    final Area home = prepare(app);

    @Test
    public void jobAndServiceDrawTheNextPrayerAndTheZone() throws Exception {
        TestData.writeMonth(app, "SGR01", TestData.thisMonth(), TestData.timesWithNext(3));
        int plain = widgets.createWidget(WidgetSmallProvider.class, R.layout.widget_small_default);
        int dark = widgets.createWidget(WidgetSmallProvider.class, R.layout.widget_small_default);
        // Theme 2 with next index 6, so the dark widget names Isyak and takes its time from index
        // 6 of entry 1 of JHR01's loaded data.
        Area own = ownZone(app, dark, 2, 6);
        // Expected times use the app's own time format, so the assertions hold under both 12- and
        // 24-hour settings.
        DateFormat time = android.text.format.DateFormat.getTimeFormat(app);

        runJob(WidgetSmallUpdaterJob.class, dark);
        View view = widgets.getViewFor(dark);
        assertEquals("Isyak " + time.format(own.loadData(app).data.get(1).getTime(6).getTime()), text(view, R.id.text1));
        assertEquals(own.getName() + " ★", text(view, R.id.text2));
        // Under theme 2 the zone name is drawn in black.
        assertEquals(Color.BLACK, colour(view, R.id.text2));

        startService(WidgetSmallUpdater.class, plain);
        view = widgets.getViewFor(plain);
        // The plain widget uses the default SGR01 zone, whose next index is 3, so it names Zohor.
        assertEquals("Zohor " + time.format(home.loadData(app).data.get(1).getTime(3).getTime()), text(view, R.id.text1));
        assertEquals(home.getName(), text(view, R.id.text2));
        view.performClick();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAMonthFileItShowsNoData() {
        // No month file is written here, so the widget shows "No Data" but still names the default
        // zone.
        int id = widgets.createWidget(WidgetSmallProvider.class, R.layout.widget_small_default);
        startService(WidgetSmallUpdater.class, id);
        assertEquals("No Data", text(widgets.getViewFor(id), R.id.text1));
        assertEquals(home.getName(), text(widgets.getViewFor(id), R.id.text2));
    }

    @Test
    public void aMonthRecordedLastYearShowsNoData() throws Exception {
        // Downloads reach next month at most, so a later month was recorded last year.
        home.setDownloaded(TestData.thisMonth() + 2);
        home.save();
        // The month file exists, yet the stale downloaded month on its own makes the widget show
        // "No Data".
        TestData.writeMonth(app, "SGR01", TestData.thisMonth(), TestData.timesWithNext(3));
        int id = widgets.createWidget(WidgetSmallProvider.class, R.layout.widget_small_default);
        startService(WidgetSmallUpdater.class, id);
        assertEquals("No Data", text(widgets.getViewFor(id), R.id.text1));
    }

    @Test
    public void aMissingZoneShowsTheErrorLayoutWhileStorageIsUnmounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        int id = widgets.createWidget(WidgetSmallProvider.class, R.layout.widget_small_default);
        // zoneDefault is turned off explicitly so the widget looks up zone 9999, which matches no
        // row.
        app.getSharedPreferences("widgetthemes", 0).edit().putBoolean("zoneDefault" + id, false)
                .putString("zoneId" + id, "9999").commit();
        startService(WidgetSmallUpdater.class, id);
        assertEquals("Reinstall MySolat", text(widgets.getViewFor(id), R.id.text2));
    }
}
