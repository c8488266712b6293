/*
 * Walks the app from the intro to the main screen as a new user would, printing the visible text
 * of each screen. The intro's end button leads to the zone list. There the second state is picked
 * and its first zone tapped, which starts ServiceDownload and the next activity. The service is
 * run by hand, the walk waits for its UPDATE_DATA broadcast, counts the month files written, and
 * then opens whatever activity the zone list started. start() always follows the last activity
 * intent the previous screen sent, so the path is the app's own navigation.
 */
package com.renvovia.uprayer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvovia.uprayer.services.ServiceDownload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the app in its host (Robolectric), tried as a new user would, with
 * the data server stand-in running. Prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Tour {

    @Test
    public void newUser() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print("Intro (SplashActivity)", splash);
        splash.findViewById(R.id.endBtn).performClick();

        ZoneListActivity zones = (ZoneListActivity) start(splash);
        Spinner states = (Spinner) zones.findViewById(R.id.stateSpinner);
        // Index 1 is the second entry of the state spinner. Idling the main looper lets the
        // selection listener fill the zone list before it is printed and tapped.
        states.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        print("Zone list (ZoneListActivity), state " + states.getSelectedItem(), zones);
        ListView list = (ListView) zones.findViewById(R.id.zoneList);
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent download;
        // The zone list may start other services before ServiceDownload, so queued service intents
        // are read until the first one naming ServiceDownload is found.
        do {
            download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!ServiceDownload.class.getName().equals(download.getComponent().getClassName()));
        // Robolectric records started services but does not run them, so the recorded intent is
        // delivered to a ServiceDownload built here.
        Robolectric.buildService(ServiceDownload.class, download).create().startCommand(0, 1);
        waitForBroadcast("com.talvoto.mysolat.UPDATE_DATA");
        System.out.println("== Download (ServiceDownload): " + RuntimeEnvironment.getApplication()
                .getFilesDir().toPath().resolve("mysolat").toFile().list().length + " month files");

        // The zone list's tap also started an activity, and start() opens that one.
        Activity main = start(zones);
        print("Main screen (MainActivity)", main);
    }

    private static Activity start(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        try {
            // The class named in the intent is loaded by reflection and built with that same
            // intent, so its extras reach the new activity. asSubclass rejects any class that is
            // not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitForBroadcast(String action) throws InterruptedException {
        // Polls up to 600 times with a 50 ms sleep each time, about 30 seconds. Each round idles
        // the main looper so that posted work can send the broadcast. Every broadcast sent so far
        // is scanned, so one sent before the wait started also counts.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (action.equals(sent.getAction())) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + action);
    }

    private static void print(String title, Activity activity) {
        // Idling first lets pending posts, such as adapter fills, finish before the view tree is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + title);
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Views that are invisible or gone are skipped together with their children, so only what
        // a user could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text is skipped. Children print with the same indent, so the output is a flat list
        // that does not show nesting.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
