/*
 * Starts ServiceNotify with a prayer name and a location, then inspects what it leaves behind: the
 * posted notification, the sound chosen from per-prayer preferences, and the queued start of
 * ServiceSetter. A second test turns off either the global switch or the per-prayer switch, checks
 * that nothing is posted, then runs the queued ServiceSetter by hand to confirm it schedules the
 * next alarm back into ServiceNotify. Started services are read back in order through the
 * application shadow, so each start is consumed before the next check.
 */
package com.renvovia.uprayer.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.renvovia.uprayer.R;
import com.renvovia.uprayer.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    private Application app;
    private SharedPreferences prefs;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void postsThePrayerNotificationWithTheChosenSoundThenStartsTheSetter() {
        // Prefix of raw-resource URIs; each case appends a resource id such as R.raw.takbir.
        String res = "android.resource://com.renvovia.uprayer/";
        prefs.edit().putBoolean("notify", true).putBoolean("notifyZohor", true).putBoolean("notifySubuh", true)
                .putBoolean("vibrate", true).putString("ringtoneZohor", "content://settings/system/ding").commit();
        // Each row holds a prayer name, the value stored under "nada" plus that name, and the
        // expected sound URI; the value "notification" uses the ringtone stored under "ringtone"
        // plus the name.
        String[][] cases = {
                {"Zohor", "takbir", res + R.raw.takbir},
                {"Zohor", "azan", res + R.raw.azan_main},
                {"Subuh", "azan", res + R.raw.azan_subuh},
                {"Zohor", "notification", "content://settings/system/ding"},
        };
        for (String[] c : cases) {
            prefs.edit().putString("nada" + c[0], c[1]).commit();
            start(c[0]);
            // The size stays 1 on every pass, so each new post replaces the one under id 1 rather
            // than adding another.
            assertEquals(1, notifications.size());
            Notification n = notifications.getNotification(1);
            assertEquals("Masuk Waktu " + c[0] + "...", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Bagi Tempat Ujian dan yang sewaktu.", n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(c[1], Uri.parse(c[2]), n.sound);
            // Vibrate is on, so the pattern is no delay followed by one 300 ms buzz.
            assertArrayEquals(new long[]{0, 300}, n.vibrate);
            assertEquals(ServiceSetter.class.getName(),
                    shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }

    @Test
    public void postsNothingWhenEitherSwitchIsOffButTheSetterStillSetsTheNextAlarm() throws Exception {
        TestData.installZones(app);
        TestData.defaultZone(app, "SGR01");
        // Month data whose next time is index 3, so the alarm the setter schedules below is for
        // Zohor.
        TestData.writeMonth(app, "SGR01", TestData.thisMonth(), TestData.timesWithNext(3));
        prefs.edit().putBoolean("notify", false).putBoolean("notifyZohor", true).commit();
        start("Zohor");
        assertEquals(ServiceSetter.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        prefs.edit().putBoolean("notify", true).commit();
        start("Syuruk"); // notifySyuruk is off by default
        assertTrue(notifications.getAllNotifications().isEmpty());
        Intent setter = shadowOf(app).getNextStartedService();
        assertEquals(ServiceSetter.class.getName(), setter.getComponent().getClassName());
        // The setter is run by hand with the intent ServiceNotify queued; the alarm's
        // PendingIntent is then unwrapped to its saved intent.
        Robolectric.buildService(ServiceSetter.class, setter).create().startCommand(0, 1);
        Intent alarm = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ServiceNotify.class.getName(), alarm.getComponent().getClassName());
        assertEquals("Zohor", alarm.getStringExtra("name"));
    }

    /**
     * Creates and starts ServiceNotify once with name and location extras; "Tempat Ujian" is the
     * location that appears in the notification text.
     */
    private void start(String name) {
        Intent intent = new Intent(app, ServiceNotify.class)
                .putExtra("name", name).putExtra("location", "Tempat Ujian");
        Robolectric.buildService(ServiceNotify.class, intent).create().startCommand(0, 1);
    }
}
