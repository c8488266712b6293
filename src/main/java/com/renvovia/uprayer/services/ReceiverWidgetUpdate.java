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

/**
 * Refreshes both widget kinds by restarting their updater services with the current widget ids.
 */
public class ReceiverWidgetUpdate extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("ReceiverWidget", "received");
		ComponentName thisSmallWidget = new ComponentName(context, WidgetSmallProvider.class);
		int[] appWidgetIds1 = AppWidgetManager.getInstance(context).getAppWidgetIds(thisSmallWidget);
		Intent widgetRefresh1 = new Intent(context, WidgetSmallUpdater.class);
		// Stops any running updater first, so a fresh start carries the current id list; when no
		// widgets of that kind exist, it is only stopped.
		context.stopService(widgetRefresh1);
		if (appWidgetIds1.length > 0) {
			widgetRefresh1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds1);
			context.startService(widgetRefresh1);
		}
		ComponentName thisFullWidget = new ComponentName(context, WidgetFullProvider.class);
		int[] appWidgetIds2 = AppWidgetManager.getInstance(context).getAppWidgetIds(thisFullWidget);
		Intent widgetRefresh2 = new Intent(context, WidgetFullUpdater.class);
		context.stopService(widgetRefresh2);
		if (appWidgetIds2.length > 0) {
			widgetRefresh2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds2);
			context.startService(widgetRefresh2);
		}

	}

}
