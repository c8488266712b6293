/*
 * Places two full widgets and one small widget, sends the UPDATE_WIDGET broadcast, and checks that
 * it starts WidgetSmallUpdater and then WidgetFullUpdater, each with only the widget ids of its
 * own provider.
 */
package com.renvovia.uprayer.widgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import com.renvovia.uprayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetRefreshTest {

    @Test
    public void updateWidgetBroadcastRestartsEachUpdaterWithItsWidgetIds() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidgets returns both ids, and both must arrive together in a single start of the
        // full updater.
        int[] full = widgets.createWidgets(WidgetFullProvider.class, R.layout.widget_full_default, 2);
        int small = widgets.createWidget(WidgetSmallProvider.class, R.layout.widget_small_default);

        app.sendBroadcast(new Intent("com.talvoto.mysolat.UPDATE_WIDGET"));
        // The broadcast is delivered only when the main looper idles; the services it starts are
        // then read back in start order.
        shadowOf(Looper.getMainLooper()).idle();

        Intent first = shadowOf(app).getNextStartedService();
        assertEquals(WidgetSmallUpdater.class.getName(), first.getComponent().getClassName());
        assertArrayEquals(new int[]{small}, first.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        Intent second = shadowOf(app).getNextStartedService();
        assertEquals(WidgetFullUpdater.class.getName(), second.getComponent().getClassName());
        assertArrayEquals(full, second.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }
}
