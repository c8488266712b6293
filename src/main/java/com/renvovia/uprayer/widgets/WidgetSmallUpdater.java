/*
 * Legacy started service that redraws small widgets on releases before Android O. It reads the
 * widget ids from the starting intent and looks up each widget's theme and zone choice in shared
 * preferences. It then fetches the zone from the database through SORMA and builds the views with
 * WidgetSmallTheme. Finally it pushes them to AppWidgetManager with a tap action that opens the
 * app, and stops itself once every id is handled.
 */
package com.renvovia.uprayer.widgets;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.jalverel.sorma.SORMA;
import com.renvovia.uprayer.R;
import com.renvovia.uprayer.extras.DataProvider;

import talvoto.Area;

import java.util.List;

public class WidgetSmallUpdater extends Service {

    private SORMA sorma;
    Intent pipeIntent = new Intent("com.renvovia.uprayer.RemotePipe");
    Intent intent;

    @Override
    public void onStart(Intent intent, int startId) {
        this.intent = intent;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // These ids are set by WidgetSmallProvider under EXTRA_APPWIDGET_IDS.
        int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        sorma = SORMA.getInstance(this, DataProvider.class);

        for (int widgetId : allWidgetIds) {
            String prefname = "widgetthemes";
            SharedPreferences prefs = getSharedPreferences(prefname, MODE_PRIVATE);
            // Per-widget keys end with the widget id. A widget with no saved settings gets theme 0
            // and follows the default zone.
            int theme = prefs.getInt("theme" + widgetId, 0);
            boolean isDefault = prefs.getBoolean("zoneDefault" + widgetId, true);

            SharedPreferences prefx = getSharedPreferences("MainPrefs", MODE_PRIVATE);
            // The default id is stored as a string, and "-1" means no default zone has been
            // chosen.
            int defaultId = Integer.parseInt(prefx.getString("defaultId", "-1"));

            // Without a default zone the widget is skipped and keeps its previous views, even if
            // it is set to its own zone.
            if (defaultId != -1) {
                List<Area> arealists;
                Area zone;

                if (isDefault) {
                    // An id with no matching row leaves zone null, and getViews then renders the
                    // error layout.
                    arealists = sorma.select(Area.class, "id = ?", new String[]{defaultId + ""});
                    if (arealists.size() >= 1) {
                        zone = arealists.get(0);
                    } else {
                        zone = null;
                    }
                } else {
                    arealists = sorma.select(Area.class, "id = ?", new String[]{
                            prefs.getString("zoneId" + widgetId, "0")
                    });
                    if (arealists.size() >= 1) {
                        zone = arealists.get(0);
                    } else {
                        zone = null;
                    }
                }
                WidgetSmallTheme widget = new WidgetSmallTheme();
                RemoteViews reVi = widget.getViews(theme, getApplicationContext(), zone, isDefault);
                PackageManager manager = getPackageManager();
                Intent openappintent = manager.getLaunchIntentForPackage("com.renvovia.uprayer");
                // Unique data so each widget gets its own PendingIntent
                openappintent.setData(Uri.parse("tel:/" + (int) System.currentTimeMillis()));
                openappintent.addCategory(Intent.CATEGORY_LAUNCHER);
                PendingIntent openAppPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, openappintent, 0);
                reVi.setOnClickPendingIntent(R.id.wholeWidget, openAppPendingIntent);

                appWidgetManager.updateAppWidget(widgetId, reVi);
            }
        }
        super.onStart(intent, startId);
        // All work ran synchronously above, on the service's main thread, so the service can stop
        // right away.
        stopSelf();
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

}
