/*
 * Robolectric tests of MainActivity over a zone table in which SGR01 is the default zone. Each
 * test writes the month files it needs through TestData before building the activity, then idles
 * the main looper so queued work runs before the assertions. page() finds a built pager page by
 * its MainPageFragment number, text() reads a TextView on it, and listener() pulls the
 * CalendarView's date-change listener out by reflection so a test can act as a user picking a day.
 */
package com.renvovia.uprayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CalendarView;
import android.widget.TextView;

import com.renvovia.uprayer.services.ServiceDownload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

import talvoto.Area;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private MainActivity main;

    @Before
    public void defaultZone() {
        app = RuntimeEnvironment.getApplication();
        TestData.installZones(app);
        TestData.defaultZone(app, "SGR01");
    }

    private void openWithThisMonthsFile() throws Exception {
        String[] times = TestData.timesWithNext(3);
        TestData.writeMonth(app, "SGR01", TestData.thisMonth(), times);
        // No next month is written in December; the tomorrow check further down skips that case
        // too.
        if (TestData.thisMonth() < 12) {
            TestData.writeMonth(app, "SGR01", TestData.thisMonth() + 1, times);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work queued on the main looper, such as fragment transactions, before any page
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutThisMonthsFileItForcesTheDownloadAndShowsThePagesWhenDataArrives() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no file for this month show() returns false, so the no-data view stays and the
        // pager is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.noData).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pager).getVisibility());
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(ServiceDownload.class.getName(), download.getComponent().getClassName());
        // The activity started the download with isForced = !show(), which is true here.
        assertTrue(download.getBooleanExtra("isForced", false));

        TestData.writeMonth(app, "SGR01", TestData.thisMonth(), TestData.timesWithNext(0));
        // setup() resumed the activity, so its receiver is registered and calls show() again once
        // the idle below delivers this broadcast.
        app.sendBroadcast(new Intent("com.talvoto.mysolat.UPDATE_DATA"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.pager).getVisibility());
        // show() stores the loaded qibla under lastQibla; the value comes from the written test
        // data.
        assertEquals(292.5f, app.getSharedPreferences("MainPrefs", 0).getFloat("lastQibla", 0), 0);
        page(0);
    }

    @Test
    public void aMonthFileLeftFromLastYearCountsAsMissing() throws Exception {
        Area zone = TestData.zone(app, "SGR01");
        // Downloads reach next month at most, so a later month was recorded last year.
        zone.setDownloaded(TestData.thisMonth() + 2);
        zone.save();
        TestData.writeMonth(app, "SGR01", TestData.thisMonth(), TestData.timesWithNext(3));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.noData).getVisibility());
        // The leftover file must not count as this month's data, so the download is forced.
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("isForced", false));
    }

    @Test
    public void todayShowsItsTimesHijriDateZoneAndNextPrayerAndTomorrowTheNextDay() throws Exception {
        openWithThisMonthsFile();
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_MONTH);
        View page = page(0);
        assertEquals("Hari" + today + ", " + today + " Bulan" + TestData.thisMonth(), text(page, R.id.date));
        // Matches the "<day> <month name> <year> " shape, trailing space included, for a year in
        // the 1400s AH.
        assertTrue(text(page, R.id.dateIslamic).matches("\\d{1,2} [A-Za-z ]+ 14\\d\\d "));
        assertEquals("Bagi Tempat SGR01", text(page, R.id.semukim));
        assertEquals("12:02 AM", text(page, R.id.syurukTime));
        assertEquals("11:53 PM", text(page, R.id.zohorTime));
        int highlight = app.getResources().getColor(R.color.tableHighlight);
        // The Zohor row is highlighted as the next prayer; the Asar row may have no background at
        // all, hence the null check.
        assertEquals(highlight, ((ColorDrawable) page.findViewById(R.id.zohorRow).getBackground()).getColor());
        assertTrue(page.findViewById(R.id.asarRow).getBackground() == null
                || ((ColorDrawable) page.findViewById(R.id.asarRow).getBackground()).getColor() != highlight);

        String tomorrow = text(page(1), R.id.date);
        // On the month's last day, tomorrow is the 1st of next month; in December nothing is
        // checked.
        if (today < now.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            assertEquals("Hari" + (today + 1) + ", " + (today + 1) + " Bulan" + TestData.thisMonth(), tomorrow);
        } else if (TestData.thisMonth() < 12) {
            assertEquals("Hari1, 1 Bulan" + (TestData.thisMonth() + 1), tomorrow);
        }
    }

    @Test
    public void pickingADayOnTheMonthPageOpensItsTimes() throws Exception {
        openWithThisMonthsFile();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // Page 2 is the month page; idling builds its fragment before page(2) looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        CalendarView calendar = (CalendarView) page(2).findViewById(R.id.calendarView);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, as CalendarView passes months, so this picks day 1 of this
        // month.
        listener(calendar).onSelectedDayChange(calendar, now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Hari1, 1 Bulan" + TestData.thisMonth(), ((TextView) dialog.findViewById(R.id.date)).getText().toString());
        assertEquals("11:56 PM", ((TextView) dialog.findViewById(R.id.isyakTime)).getText().toString());
    }

    private View page(int num) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // mNum is the number the page fragment was built with; only pages the pager has
            // created are found.
            if (fragment instanceof MainPageFragment && ((MainPageFragment) fragment).mNum == num) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + num);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The listener the page set, as the calendar calls it when the user picks a day. */
    private static CalendarView.OnDateChangeListener listener(CalendarView calendar) throws Exception {
        // Walks the class hierarchy of CalendarView's private delegate and returns its first field
        // typed as the listener, the one the page set.
        Field delegateField = CalendarView.class.getDeclaredField("mDelegate");
        delegateField.setAccessible(true);
        Object delegate = delegateField.get(calendar);
        for (Class<?> type = delegate.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == CalendarView.OnDateChangeListener.class) {
                    field.setAccessible(true);
                    return (CalendarView.OnDateChangeListener) field.get(delegate);
                }
            }
        }
        throw new AssertionError("no listener");
    }
}
