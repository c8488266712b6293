/*
 * Refreshes the home-screen widgets by restarting their updater services. For the small widget
 * provider and then the full one, it looks up the placed widget ids and stops that provider's
 * updater service. It starts the service again with the ids as an extra only when at least one
 * widget exists, so with none placed the updater stays stopped.
 */
package com.renvovia.uprayer.services;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renvovia.uprayer.widgets.WidgetFullProvider;
import com.renvovia.uprayer.widgets.WidgetFullUpdater;
import com.renvovia.uprayer.widgets.WidgetSmallProvider;
import com.renvovia.uprayer.widgets.WidgetSmallUpdater;

public class ReceiverWidgetUpdate extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("ReceiverWidget", "received");
		ComponentName thisSmallWidget = new ComponentName(context, WidgetSmallProvider.class);
		int[] smallWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisSmallWidget);
		Intent smallWidgetRefresh = new Intent(context, WidgetSmallUpdater.class);
		// Stopping before starting means an updater already running is ended rather than only
		// handed another start with the new id list.
		context.stopService(smallWidgetRefresh);
		if (smallWidgetIds.length > 0) {
			smallWidgetRefresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, smallWidgetIds);
			context.startService(smallWidgetRefresh);
		}
		ComponentName thisFullWidget = new ComponentName(context, WidgetFullProvider.class);
		int[] fullWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisFullWidget);
		Intent fullWidgetRefresh = new Intent(context, WidgetFullUpdater.class);
		context.stopService(fullWidgetRefresh);
		if (fullWidgetIds.length > 0) {
			fullWidgetRefresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, fullWidgetIds);
			context.startService(fullWidgetRefresh);
		}

	}

}
