/*
 * Tests the full widget's two update paths by reading the views rendered by the app-widget shadow:
 * pending job 12 run through WidgetFullUpdaterJob, and a direct start of WidgetFullUpdater. The
 * static helpers are shared with WidgetSmallTest; they set up zones and per-widget themes, drive
 * an updater and read text and colour from rendered TextViews. Widgets must be created before an
 * updater runs, because the updater receives their ids.
 */
package com.renvovia.uprayer.widgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.icu.util.IslamicCalendar;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovia.uprayer.R;
import com.renvovia.uprayer.SplashActivity;
import com.renvovia.uprayer.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Constructor;
import java.util.Date;

import talvoto.Area;

@RunWith(RobolectricTestRunner.class)
public class WidgetFullTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Field initialisers run for every test instance, so each test starts with storage mounted and
     * SGR01 as the default zone.
     */
    final Area home = prepare(app);

    /** Storage mounted as on a phone (Robolectric says "removed"); default zone SGR01. */
    static Area prepare(Application app) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestData.installZones(app);
        return TestData.defaultZone(app, "SGR01");
    }

    /** Runs pending job 12 (this updater, these widgets) as the scheduler would. */
    static void runJob(Class<? extends JobService> type, int... ids) throws Exception {
        // Job 12 must already be pending with the given updater class and exactly the given widget
        // ids in its "widgets" extra.
        JobInfo info = shadowOf(RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class)).getPendingJob(12);
        assertEquals(type.getName(), info.getService().getClassName());
        assertArrayEquals(ids, info.getExtras().getIntArray("widgets"));
        JobService job = Robolectric.buildService(type).create().get();
        JobParameters params = null; // SDK 35's constructor
        // The 13-argument constructor is found by reflection and called with job id 12 and the
        // pending job's extras; all other arguments are null, zero or false.
        for (Constructor<?> c : JobParameters.class.getConstructors()) {
            if (c.getParameterCount() == 13) {
                params = (JobParameters) c.newInstance(null, null, 12, info.getExtras(), null, null, 0,
                        false, false, false, null, null, null);
            }
        }
        // A true result from onStartJob means the work carries on after the call returns, so the
        // loop waits up to 500 × 20 ms = 10 s for the job to finish.
        assertTrue(job.onStartJob(params));
        for (int i = 0; i < 500 && !shadowOf(job).getIsJobFinished(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(job).getIsJobFinished());
        // Idling delivers whatever the finished job posted to the main looper before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates and starts the given updater once with the widget ids in EXTRA_APPWIDGET_IDS; the
     * raw Class cast lets any service type be passed.
     */
    static void startService(Class<?> type, int... ids) {
        Robolectric.buildService((Class) type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)).create().startCommand(0, 1);
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    static int colour(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getCurrentTextColor();
    }

    /** Widget id gets a theme and its own zone JHR01 (next time at index next). */
    static Area ownZone(Application app, int id, int theme, int next) throws Exception {
        Area own = TestData.zone(app, "JHR01");
        own.setDownloaded(TestData.thisMonth());
        own.save();
        TestData.writeMonth(app, "JHR01", TestData.thisMonth(), TestData.timesWithNext(next));
        app.getSharedPreferences("widgetthemes", 0).edit().putInt("theme" + id, theme)
                .putBoolean("zoneDefault" + id, false).putString("zoneId" + id, own.getId().toString()).commit();
        return own;
    }

    @Test
    public void jobAndServiceDrawEachWidgetWithItsThemeAndZone() throws Exception {
        TestData.writeMonth(app, "SGR01", TestData.thisMonth(), TestData.timesWithNext(3));
        int plain = widgets.createWidget(WidgetFullProvider.class, R.layout.widget_full_default);
        int card = widgets.createWidget(WidgetFullProvider.class, R.layout.widget_full_default);
        // The card widget gets theme 3 and its own zone whose next time is index 5, so maghrib
        // carries the highlight colour and asar is plain black.
        Area own = ownZone(app, card, 3, 5);

        runJob(WidgetFullUpdaterJob.class, card);
        View view = widgets.getViewFor(card);
        // A widget with its own zone shows the zone name followed by a star.
        assertEquals(own.getName() + " ★", text(view, R.id.TitleW));
        assertEquals("11:55", text(view, R.id.maghribW));
        assertEquals(Color.parseColor("#577305"), colour(view, R.id.maghribW));
        assertEquals(Color.BLACK, colour(view, R.id.asarW));

        startService(WidgetFullUpdater.class, plain);
        view = widgets.getViewFor(plain);
        IslamicCalendar hijri = new IslamicCalendar(new Date());
        hijri.setCalculationType(IslamicCalendar.CalculationType.ISLAMIC_UMALQURA);
        // Month names are indexed by IslamicCalendar.MONTH, which counts from 0, so Muharram is 0;
        // the expected date line ends with a space.
        String month = ("Muharram,Safar,Rabiul Awwal,Rabiul Akhir,Jamadil Awal,Jamadil Akhir,Rejab,Syaaban,Ramadhan,"
                + "Syawal,Zulkaedah,Zulhijjah").split(",")[hijri.get(IslamicCalendar.MONTH)];
        assertEquals(hijri.get(IslamicCalendar.DAY_OF_MONTH) + " " + month + " " + hijri.get(IslamicCalendar.YEAR) + " ",
                text(view, R.id.todayW));
        assertEquals(home.getName(), text(view, R.id.TitleW));
        String[] shown = {"12:00", "12:01", "12:02", "11:53", "11:54", "11:55", "11:56"};
        int[] ids = {R.id.imsakW, R.id.subuhW, R.id.syurukW, R.id.zohorW, R.id.asarW, R.id.maghribW, R.id.isyakW};
        // Only index 3, the next time from timesWithNext(3), is highlighted; every other time on
        // the default theme is white.
        for (int i = 0; i < 7; i++) {
            assertEquals(shown[i], text(view, ids[i]));
            assertEquals(i == 3 ? Color.parseColor("#c5ed4e") : Color.WHITE, colour(view, ids[i]));
        }
        view.performClick();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alarmToggleFlipsNotifyAndIsRedrawn() throws Exception {
        int id = widgets.createWidget(WidgetFullProvider.class, R.layout.widget_full_default);
        runJob(WidgetFullUpdaterJob.class, id);
        ImageView toggle = widgets.getViewFor(id).findViewById(R.id.azan_toggle);
        // notify is unset before the click, so the toggle first shows the alarm-off icon.
        assertEquals(R.drawable.ic_alarm_off_dark, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        toggle.performClick();
        // The click is delivered on the main looper and flips notify to true; only the next job
        // run redraws the icon as on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notify", false));
        runJob(WidgetFullUpdaterJob.class, id);
        toggle = widgets.getViewFor(id).findViewById(R.id.azan_toggle);
        assertEquals(R.drawable.ic_alarm_on_dark, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aMissingZoneShowsTheErrorLayoutWhileStorageIsUnmounted() {
        // Storage is removed and zoneId 9999 matches no row, so the updater shows the error layout
        // with the reinstall title.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        int id = widgets.createWidget(WidgetFullProvider.class, R.layout.widget_full_default);
        app.getSharedPreferences("widgetthemes", 0).edit().putString("zoneId" + id, "9999").commit();
        startService(WidgetFullUpdater.class, id);
        assertEquals("Reinstall MySolat", text(widgets.getViewFor(id), R.id.TitleW));
    }
}
