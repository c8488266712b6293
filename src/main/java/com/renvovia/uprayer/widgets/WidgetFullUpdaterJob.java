/*
 * Refreshes, as a scheduled job, every full widget whose id is in the job's widgets extra, running
 * the same per-widget steps as WidgetFullUpdater on a new thread. Each widget gets its theme, zone
 * and default flag from preferences and its zone from SORMA. It then gets views from
 * WidgetFullTheme and an open-app tap target, and the result is pushed to AppWidgetManager.
 * onStartJob starts the thread and returns at once, and doWork calls jobFinished without a
 * reschedule when the loop ends.
 */
package com.renvovia.uprayer.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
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

/**
 * The NewApi lint check is silenced because JobService and JobParameters need API 21.
 */
@SuppressLint("NewApi")
public class WidgetFullUpdaterJob extends JobService {
	
	private SORMA sorma;

	@Override
	public boolean onStartJob(JobParameters jobParameters) {
		Log.d("WidgetFullUpdaterJob", "Job started!");
		// Returning true tells the scheduler the work goes on in another thread. The job is held
		// until jobFinished is called. The worker may have cleared isWorking already, so true is
		// returned as it is.
		isWorking = true;
		startWorkOnNewThread(jobParameters);
		return true;
	}
	
	/**
	 * Runs doWork off the main thread, where onStartJob is called, so database reads and view
	 * building do not block it.
	 */
	private void startWorkOnNewThread(final JobParameters jobParameters) {
		new Thread(new Runnable() {
			@Override
			public void run() { doWork(jobParameters); }
		}).start();
	}
	
	private void doWork(final JobParameters jobParameters) {

        AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
        // The ids come from the job's extras under widgets, not from an AppWidgetManager intent
        // extra.
        int[] widgetIds = jobParameters.getExtras().getIntArray("widgets");
	           
	    this.sorma = SORMA.getInstance(this, DataProvider.class);
	         
	    for (int widgetId : widgetIds) {
	 	    	
        		Area zone = null;
	        	
	        	SharedPreferences themePref;
	        	String themePrefName = "widgetthemes";
	 	    
	 	    	themePref = this.getSharedPreferences(themePrefName, Context.MODE_PRIVATE);
	 	    	int theme = themePref.getInt("theme" + widgetId, 0);
	 	    	
	 	    	Boolean isDefault = themePref.getBoolean("zoneDefault" + widgetId, true);
	 	    	SharedPreferences prefx = getSharedPreferences("MainPrefs", Context.MODE_PRIVATE);
	 	    	// As in WidgetFullUpdater, -1 means no default zone, and then every widget is
	 	    	// skipped.
	 	    	int defaultId = Integer.parseInt(prefx.getString("defaultId", "-1"));
	 	    	
	 	    	if (defaultId != -1) {
	 	    		
	 	    		// 0 means follow the default zone; any other value is the widget's own Area
	 	    		// id.
	 	    		if (themePref.getString("zoneId" + widgetId, "0").equals("0")) {
	 	    			
	 	    			List<Area> zones = sorma.select(Area.class, "id = ?", new String[]{defaultId + ""});
	 	    			if (zones.size() >= 1) {//zone IS downloaded
	 	    				zone = zones.get(0);
	 	    			}
	 	    		}
	 	    		else{
						List<Area> zones = sorma.select(Area.class, "id = ?", new String[]{themePref.getString("zoneId" + widgetId, "0")});
						if (zones.size() >= 1) {//zone IS downloaded
							zone = zones.get(0);
						}
					}
					WidgetFullTheme widgetview = new WidgetFullTheme();
	 	    		// zone is null when no row matched, which gives the error layout.
	 	    		RemoteViews remoteViews = widgetview.getViews(theme, getApplicationContext(), zone, isDefault);

	 	    		PackageManager packageManager = this.getPackageManager();
	 	    		Intent openappintent = packageManager.getLaunchIntentForPackage("com.renvovia.uprayer");
	 	    		// Time-stamped data makes each launch PendingIntent distinct from earlier
	 	    		// ones.
	 	    		openappintent.setData(Uri.parse("tel:/"+ (int)System.currentTimeMillis()));
	 	    		openappintent.addCategory(Intent.CATEGORY_LAUNCHER);
	 	    		PendingIntent openAppPendingIntent = PendingIntent.getActivity(getApplicationContext() , 0, openappintent, 0);
	 	    		remoteViews.setOnClickPendingIntent(R.id.wholeWidget, openAppPendingIntent);

	 	    		manager.updateAppWidget(widgetId, remoteViews);
	 	    	}
        }

		Log.d("WidgetFullUpdaterJob", "Job finished!");
		// isWorking is cleared before jobFinished, so the flag is already false once the job is
		// released.
		isWorking = false;
		boolean needsReschedule = false;
		// false asks the scheduler not to run this job again as a retry.
		jobFinished(jobParameters, needsReschedule);
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		// If the system stops the job early, returning false means it is not rescheduled. The
		// worker thread is not interrupted here and runs on.
		return false;
	}
	/**
	 * Set true in onStartJob and back to false when doWork finishes.
	 */
	boolean isWorking = false;
	boolean jobCancelled = false;

}
