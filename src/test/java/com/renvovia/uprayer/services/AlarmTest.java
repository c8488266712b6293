/*
 * Tests that ServiceSetter and ServiceSetterJob schedule the next prayer alarm from the default
 * zone's month file and broadcast UPDATE_WIDGET. setUp makes SGR01 the default zone. Each test
 * writes this month's file with timesWithNext(n): the first n times are 00:0i, already past, and
 * the rest are 23:5i. The next prayer is therefore NAMES[n] at 23:5n today. assertNotifyAlarm
 * expects exactly one exact RTC_WAKEUP alarm at that time, whose PendingIntent starts
 * ServiceNotify with the prayer name and the zone name.
 */
package com.renvovia.uprayer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.renvovia.uprayer.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

import talvoto.Area;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private Area zone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        TestData.installZones(app);
        zone = TestData.defaultZone(app, "SGR01");
    }

    @Test
    public void serviceSetterSetsTheNextPrayerAlarmAndAfterIsyakTheFourHourRecheck() throws Exception {
        // n = 3: Imsak, Subuh and Syuruk are at 00:00 to 00:02 and already past, so the next
        // prayer is Zohor at 23:53.
        TestData.writeMonth(app, "SGR01", TestData.thisMonth(), TestData.timesWithNext(3));
        Robolectric.buildService(ServiceSetter.class).create().startCommand(0, 1);
        assertNotifyAlarm(alarms.getScheduledAlarms(), "Zohor", 23, 53);
        assertWidgetUpdateSent();

        // n = 7: all seven times are past, so the run is expected to schedule a ServiceSetter
        // recheck instead of a prayer alarm.
        TestData.writeMonth(app, "SGR01", TestData.thisMonth(), TestData.timesWithNext(7));
        // The clock is read before and after the run, so the trigger can be bounded to four hours
        // after the moment the service ran.
        long before = System.currentTimeMillis();
        Robolectric.buildService(ServiceSetter.class).create().startCommand(0, 1);
        ScheduledAlarm recheck = null;
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The recheck is found by its intent action among all scheduled alarms, because the
            // earlier Zohor alarm can still be in the list.
            if ("com.renvovia.uprayer.services.ServiceSetter".equals(saved(alarm).getAction())) {
                recheck = alarm;
            }
        }
        assertNotNull(recheck);
        assertTrue(shadowOf(recheck.operation).isServiceIntent());
        long fourHours = 4 * 3600 * 1000L;
        assertTrue(recheck.getTriggerAtMs() >= before + fourHours
                && recheck.getTriggerAtMs() <= System.currentTimeMillis() + fourHours);
    }

    @Test
    public void serviceSetterJobSetsTheNextPrayerAlarm() throws Exception {
        TestData.writeMonth(app, "SGR01", TestData.thisMonth(), TestData.timesWithNext(1));
        ServiceSetterJob job = Robolectric.buildService(ServiceSetterJob.class).create().get();
        // onStartJob returning true means the work continues after the call returns.
        assertTrue(job.onStartJob(null)); // the work ignores its JobParameters
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds, checking every 20 ms, for the job to report finished, then idles
        // the main looper so that posted callbacks run.
        while (!shadowOf(job).getIsJobFinished() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(job).getIsJobFinished());
        // n = 1: only Imsak is past, so Subuh at 23:51 comes next.
        assertNotifyAlarm(alarms.getScheduledAlarms(), "Subuh", 23, 51);
        assertWidgetUpdateSent();
    }

    private void assertNotifyAlarm(List<ScheduledAlarm> scheduled, String name, int hour, int minute) {
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        // Today's date with the expected hour and minute, and zero seconds and milliseconds, must
        // equal the exact trigger time.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        Intent intent = saved(alarm);
        assertEquals(ServiceNotify.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, intent.getStringExtra("name"));
        assertEquals(zone.getName(), intent.getStringExtra("location"));
    }

    private static Intent saved(ScheduledAlarm alarm) {
        // getSavedIntent returns the intent that the PendingIntent wraps.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private void assertWidgetUpdateSent() {
        boolean sent = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // The OR keeps scanning every broadcast, and any single match sets the flag.
            sent |= "com.talvoto.mysolat.UPDATE_WIDGET".equals(intent.getAction());
        }
        assertTrue(sent);
    }
}
