/*
 * Refreshes every full widget whose id arrives in the EXTRA_APPWIDGET_IDS extra, then stops
 * itself. For each id it reads the theme, zone choice and default flag from the widgetthemes
 * preferences and looks up the zone through SORMA. It then builds the views with WidgetFullTheme,
 * adds a tap target that opens the app, and pushes the result to AppWidgetManager. When MainPrefs
 * holds no default zone id, no widget is updated.
 */
package com.renvovia.uprayer.widgets;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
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

public class WidgetFullUpdater extends Service {
    
        Intent intent;
        Intent pipeIntent = new Intent("com.renvovia.uprayer.RemotePipe");
	    private SORMA sorma;
	
	     @Override
	     @SuppressWarnings("deprecation")
	     public void onStart(Intent intent, int startId) {         
	         this.intent = intent;
	         AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
	         int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
	         
	         // Database handle for the Area lookups, obtained once per start before the loop.
	         this.sorma = SORMA.getInstance(this, DataProvider.class);
	         
	         for (int widgetId : widgetIds) {
	 	    	
	        	Area zone = null;
	        	
	        	SharedPreferences themePref;
	        	String themePrefName = "widgetthemes";
	 	    
	 	    	themePref = this.getSharedPreferences(themePrefName, Context.MODE_PRIVATE);
	 	    	// Per-widget keys append the id: widget 7 uses theme7, zoneDefault7 and zoneId7. A
	 	    	// missing theme falls back to 0.
	 	    	int theme = themePref.getInt("theme" + widgetId, 0);
	 	    	
	 	    	Boolean isDefault = themePref.getBoolean("zoneDefault" + widgetId, true);
	 	    	SharedPreferences prefx = getSharedPreferences("MainPrefs", Context.MODE_PRIVATE);
	 	    	// defaultId is stored as a string and parsed. The fallback -1 means no default
	 	    	// zone, and it skips this widget entirely, even one bound to its own zone.
	 	    	int defaultId = Integer.parseInt(prefx.getString("defaultId", "-1"));
	 	    	
	 	    	if (defaultId != -1) {
	 	    		
	 	    		// A zoneId of 0, or no stored value, means the widget follows the default
	 	    		// zone; any other value is used as the Area id.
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
	 	    		// A zone with no matching row stays null, which getViews turns into the error
	 	    		// layout.
	 	    		RemoteViews remoteViews = widgetview.getViews(theme, getApplicationContext(), zone, isDefault);

	 	    		PackageManager packageManager = this.getPackageManager();
	 	    		Intent openappintent = packageManager.getLaunchIntentForPackage("com.renvovia.uprayer");
	 	    		// Time-stamped data keeps getActivity from reusing an earlier PendingIntent
	 	    		// for the same launch intent.
	 	    		openappintent.setData(Uri.parse("tel:/"+ (int)System.currentTimeMillis()));
	 	    		openappintent.addCategory(Intent.CATEGORY_LAUNCHER);
	 	    		PendingIntent openAppPendingIntent = PendingIntent.getActivity(getApplicationContext() , 0, openappintent, 0);
	 	    		remoteViews.setOnClickPendingIntent(R.id.wholeWidget, openAppPendingIntent);
	 	    		
	 	    		manager.updateAppWidget(widgetId, remoteViews);
	 	    	}
	         }
	         super.onStart(intent, startId);
	         // All work happens inside onStart, so one start refreshes the given widgets once and
	         // the service then ends.
	         stopSelf();
	     }

        @Override
	     public IBinder onBind(Intent arg0) {
	         // Returns null, so clients cannot bind to this service.
	         return null;
	     }

}
