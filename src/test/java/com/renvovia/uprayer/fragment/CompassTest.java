/*
 * Tests the qibla compass page reached from the main screen's menu. setUp installs the zones,
 * makes SGR01 the default and stores 280 degrees as "lastQibla" in MainPrefs. openCompass builds
 * MainActivity, fills a RoboMenu, selects the "Kompas Qiblat" item, idles so the page change
 * completes, and checks the title. With an orientation sensor, a reading turns the needle, and
 * Back must unregister the listener. Without one, the error view shows, and Back restores the app
 * title.
 */
package com.renvovia.uprayer.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvovia.uprayer.MainActivity;
import com.renvovia.uprayer.R;
import com.renvovia.uprayer.TestData;
import com.renvovia.uprayer.extras.CompassView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SensorManager sensors = app.getSystemService(SensorManager.class);

    @Before
    public void setUp() {
        TestData.installZones(app);
        TestData.defaultZone(app, "SGR01");
        app.getSharedPreferences("MainPrefs", 0).edit().putFloat("lastQibla", 280f).commit();
    }

    private MainActivity openCompass() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(main);
        // The activity inflates its menu into a RoboMenu, so the item can be found by its title
        // and selected.
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findMenuItem("Kompas Qiblat"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kompas Qiblat", main.getSupportActionBar().getTitle());
        return main;
    }

    @Test
    public void aReadingTurnsTheNeedleToHeadingMinusQibla() throws Exception {
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // The sensor is added before openCompass because the second test shows that the page
        // decides when it opens whether a sensor exists.
        shadowOf(sensors).addSensor(orientation);
        MainActivity main = openCompass();
        CompassView compass = main.findViewById(R.id.mycompass);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[]{300f, 0f, 0f}).build());
        Field direction = CompassView.class.getDeclaredField("direction");
        direction.setAccessible(true);
        // 300 - 280 = 20 degrees. The needle's direction is the heading minus the qibla bearing
        // stored in lastQibla, read from CompassView's private field.
        assertEquals(300f - 280f, direction.getFloat(compass), 0.001f);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty listener list after Back shows that leaving the page unregisters from the
        // sensor manager.
        assertTrue("Back stops the sensor", shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void withoutAnOrientationSensorThePageShowsTheErrorAndBackBringsTheAppTitleBack() {
        MainActivity main = openCompass();
        assertEquals(View.GONE, main.findViewById(R.id.pageContainer).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.errorContainer).getVisibility());
        assertEquals("Device anda tidak mempunyai sensor kompass.",
                ((TextView) main.findViewById(R.id.errorText)).getText().toString());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Waktu Solat", main.getSupportActionBar().getTitle());
    }
}
