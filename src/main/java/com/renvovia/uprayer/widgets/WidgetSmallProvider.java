/*
 * Reacts to home-screen widget update broadcasts by handing the redraw to a background worker. On
 * Android O and later it schedules WidgetSmallUpdaterJob and puts the ids from this broadcast in a
 * persistable bundle under "widgets". On older releases it starts the WidgetSmallUpdater service
 * and passes every id of this provider in an intent extra. Both workers render each widget through
 * WidgetSmallTheme.
 */
package com.renvovia.uprayer.widgets;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

public class WidgetSmallProvider extends AppWidgetProvider{

    private static final String ACTION_CLICK = "ACTION_CLICK";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        super.onUpdate(context, appWidgetManager, appWidgetIds);

        ComponentName thisWidget = new ComponentName(context,
                WidgetSmallProvider.class);

        // This covers every instance of this provider, not just the ids in this broadcast. Only
        // the pre-O service path uses this list.
        int[] allWidgetIds =
                appWidgetManager.getAppWidgetIds(thisWidget);

        Intent intent = new Intent(context.getApplicationContext(), WidgetSmallUpdater.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ComponentName serviceName = new ComponentName(context, WidgetSmallUpdaterJob.class);
            PersistableBundle extras = new PersistableBundle();
            extras.putIntArray("widgets", appWidgetIds);
            // The job id is fixed, so scheduling again with the same id replaces a job that is
            // still pending, and repeated broadcasts do not pile up jobs.
            JobInfo myJobInfo = new JobInfo.Builder( 12, serviceName )
                    .setRequiresCharging(false)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setExtras(extras)
                    .build();
            JobScheduler myJobScheduler = (JobScheduler) context.getSystemService( Context.JOB_SCHEDULER_SERVICE );
            // The result is only logged. A failed schedule leaves the widgets unchanged until the
            // next update broadcast.
            int resultCode = myJobScheduler.schedule( myJobInfo );
            if ( resultCode == JobScheduler.RESULT_SUCCESS ) {
                Log.d( "WidgetSmallProvider", "Job scheduled!" );
            } else {
                Log.d( "WidgetSmallProvider", "Job not scheduled" );
            }
        } else {

            //Old way of using Services
            context.startService(intent);
        }
    }
}
