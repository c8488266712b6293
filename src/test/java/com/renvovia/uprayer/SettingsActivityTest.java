/*
 * Checks that switching on "notify" and then "notifySubuh" by tapping their rows in the settings
 * screen is enough for ServiceNotify to post a Subuh notification. The click helper finds a
 * preference's row in the screen's list adapter and clicks it as a tap would, so the screen's own
 * click handling changes the values. ServiceNotify is then started by hand with the name and
 * location extras an alarm intent carries. The shadow NotificationManager is read to see what was
 * posted.
 */
package com.renvovia.uprayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renvovia.uprayer.services.ServiceNotify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void subuhSwitchedOnInTheScreenIsNotifiedByServiceNotify() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, "notify");
        click(settings, "notifySubuh");

        Context app = RuntimeEnvironment.getApplication();
        // startCommand(0, 1) runs onStartCommand once, with flags 0 and start id 1.
        Robolectric.buildService(ServiceNotify.class, new Intent(app, ServiceNotify.class)
                .putExtra("name", "Subuh").putExtra("location", "Gombak")).create().startCommand(0, 1);

        List<Notification> posted = shadowOf((NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one posted notification shows that Subuh passed the switch check once.
        assertEquals(1, posted.size());
        assertEquals("Masuk Waktu Subuh...", shadowOf(posted.get(0)).getContentTitle().toString());
    }

    /** Clicks the row of the preference with this key in the screen's list. */
    private static void click(SettingsActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter's items are the Preference objects themselves, so an identity match
            // finds the row; a key with no row ends at the AssertionError below.
            if (adapter.getItem(i) == preference) {
                // getView with a null convertView builds a fresh row view, which performItemClick
                // needs along with the position and id.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError(key + " is not in the list");
    }
}
