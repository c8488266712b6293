/*
 * JobService counterpart of WidgetSmallUpdater, which WidgetSmallProvider schedules on Android O
 * and later. onStartJob hands the work to a new thread and returns at once. That thread redraws
 * each widget listed under "widgets" in the job extras, using the same preference lookups, zone
 * query and WidgetSmallTheme rendering as the service. When done, the thread calls jobFinished,
 * which ends the job without rescheduling it.
 */
package com.renvovia.uprayer.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.jalverel.sorma.SORMA;
import com.renvovia.uprayer.R;
import com.renvovia.uprayer.extras.DataProvider;

import talvoto.Area;

import java.util.List;

@SuppressLint("NewApi")
public class WidgetSmallUpdaterJob extends JobService {

    /**
     * This flag is set to true when a job starts and back to false when the worker thread ends.
     */
    boolean isWorking = false;
    boolean jobCancelled = false;
    private SORMA sorma;

    /**
     * Returning true tells the scheduler that the job keeps running until jobFinished is called.
     */
    @Override
    public boolean onStartJob( JobParameters params ) {
        Log.d( "WidgetSmallUpdaterJob", "Job started!" );
        isWorking = true;
        startWorkOnNewThread( params ); // Services do NOT run on a separate thread
        return true; // the worker may have cleared isWorking already
    }

    /**
     * Runs doWork off the main thread. The thread is not kept anywhere, so nothing stops it early.
     */
    private void startWorkOnNewThread( final JobParameters jobParameters ) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doWork(jobParameters);
            }
        }).start();
    }

    private void doWork(JobParameters jobParameters ) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // The key is written by WidgetSmallProvider and holds the ids from the update broadcast.
        int[] allWidgetIds = jobParameters.getExtras().getIntArray("widgets");
        sorma = SORMA.getInstance(this, DataProvider.class);

        for (int widgetId : allWidgetIds) {
            String prefname = "widgetthemes";
            SharedPreferences prefs = getSharedPreferences(prefname, MODE_PRIVATE);
            // These are the same per-widget preference keys as in WidgetSmallUpdater, so both
            // paths render a widget the same way.
            int theme = prefs.getInt("theme" + widgetId, 0);
            boolean isDefault = prefs.getBoolean("zoneDefault" + widgetId, true);

            SharedPreferences prefx = getSharedPreferences("MainPrefs", MODE_PRIVATE);
            int defaultId = Integer.parseInt(prefx.getString("defaultId", "-1"));

            // With no default zone chosen, no widget is redrawn in this run.
            if (defaultId != -1) {
                List<Area> arealists;
                Area zone;

                if (isDefault) {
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
                // A fresh instance is made per widget so that its clock and loaded data are
                // current.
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


        Log.d( "WidgetSmallUpdaterJob", "Job finished!" );
        isWorking = false;
        boolean needsReschedule = false;
        // false means the job is not retried; the next update broadcast schedules a new one.
        jobFinished( jobParameters, needsReschedule );
    }


    /**
     * Returning false means a job stopped by the system is dropped, not rescheduled. The worker
     * thread is not signalled and may keep running.
     */
    @Override
    public boolean onStopJob( JobParameters params ) {
        return false;
    }
}
