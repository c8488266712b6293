/*
 * Drives the full home-screen widget. onUpdate binds a click on the azan toggle to a broadcast
 * back to this provider carrying Action=1. It then starts the refresh work: on Oreo and later it
 * schedules WidgetFullUpdaterJob with the widget ids in its extras, and on older versions it
 * starts the WidgetFullUpdater service. onReceive handles that click by flipping the "notify"
 * preference, showing a toast and calling onUpdate for every instance of this widget.
 */
package com.renvovia.uprayer.widgets;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renvovia.uprayer.R;

public class WidgetFullProvider  extends AppWidgetProvider {

    private static final String ACTION_CLICK = "ACTION_CLICK";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_full_default);
        ComponentName thisWidget = new ComponentName(context, WidgetFullProvider.class);
        // Collected for all instances of this provider, but this value is replaced on the intent
        // below.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        Intent intent = new Intent(context.getApplicationContext(), WidgetFullUpdater.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
        Intent azanIntent = new Intent(context, WidgetFullProvider.class);
        azanIntent.putExtra("Action",1);

        // This replaces the extra set above, so the started service receives only the ids passed
        // to this call.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // A unique action per call keeps the PendingIntent from matching an earlier one, since
        // matching compares the action and not extras; with flags 0 a match would be reused
        // unchanged.
        azanIntent.setAction("actionstring"+System.currentTimeMillis());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, azanIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.azan_toggle, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ComponentName serviceName = new ComponentName(context, WidgetFullUpdaterJob.class);
            PersistableBundle extras = new PersistableBundle();
            extras.putIntArray("widgets",appWidgetIds);
            // Job id 12 is fixed, so scheduling again replaces any pending job with that id
            // instead of stacking a second one.
            JobInfo jobInfo = new JobInfo.Builder(12,serviceName)
                    .setRequiresCharging(false)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setExtras(extras)
                    .build();

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            int resultCode = jobScheduler.schedule(jobInfo);
            if (resultCode == JobScheduler.RESULT_SUCCESS){
                android.util.Log.d("WidgetFullProvider","Job scheduled!");
            }else {
                android.util.Log.d("WidgetFullProvider","Job not scheduled");
            }
        }else{
            // On versions before Oreo the updater runs as a started service with the widget ids in
            // its intent extras.
            context.startService(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The default of 0 lets the standard widget broadcasts skip the toggle and fall through to
        // the superclass.
        if (intent.getIntExtra("Action",0) == 1) {
            SharedPreferences prefx = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefx.edit();
            if(prefx.getBoolean("notify",false)){
                editor.putBoolean("notify",false);
                Toast.makeText(context,"MySolat Notification OFF",Toast.LENGTH_SHORT).show();
            }else{
                editor.putBoolean("notify",true);
                Toast.makeText(context,"MySolat Notification ON",Toast.LENGTH_SHORT).show();
            }
            // apply writes in the background; the in-memory value is already flipped, so readers
            // in this process see the new setting.
            editor.apply();

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetFullProvider.class.getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
            // Re-running onUpdate rebinds the click with a fresh action and refreshes the widget
            // views after the toggle.
            onUpdate(context,appWidgetManager,appWidgetIds);
        }
        // Called for every intent, so standard widget actions such as APPWIDGET_UPDATE still reach
        // onUpdate through the superclass.
        super.onReceive(context, intent);
    }
}
