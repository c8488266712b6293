/*
 * Schedules the next prayer alarm for the default area. onStart first broadcasts a widget-update
 * action, then loads the default area's data for this month. It finds today's next prayer and sets
 * an exact wake-up alarm that starts ServiceNotify with that prayer's name and the area's name.
 * When no prayer is left today, it instead queues another run of this service four hours later.
 * ServiceNotify starts this service again after each alarm, which keeps the alarms chained.
 */
package com.renvovia.uprayer.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.jalverel.sorma.SORMA;
import com.renvovia.uprayer.extras.DataProvider;

import talvoto.Area;
import talvoto.Waktu;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ServiceSetter extends Service {
	Area area;
	Calendar rightNow;
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onStart(Intent intent, int startId) {
		Log("onStart()");
		rightNow = Calendar.getInstance();
		String CUSTOM_INTENT = "com.talvoto.mysolat.UPDATE_WIDGET";
	    Intent i = new Intent();
	        i.setAction(CUSTOM_INTENT);
	        sendBroadcast(i);
	    SharedPreferences prefs = getSharedPreferences("MainPrefs", Context.MODE_PRIVATE);
	    int defaultId = Integer.parseInt(prefs.getString("defaultId", "-1"));
	    SORMA sorma = SORMA.getInstance(getBaseContext(),DataProvider.class);
		if(defaultId != -1){
			List<Area> test = sorma.select(Area.class, "id = ?", new String[]{Integer.toString(defaultId)});
			// downloaded must cover the current 1-based month; e.g. in May it must be at least 5,
			// otherwise nothing is scheduled.
			if(test.size() != 0 && test.get(0).getDownloaded() >= rightNow.get(Calendar.MONTH) + 1){
				area = test.get(0);
			    Waktu waktu = area.loadData(this);
				if(waktu != null){
			    	int now = rightNow.get(Calendar.DAY_OF_MONTH);
			    	// data is looked up by day of the month; e.g. the 14th reads entry 14.
			    	Waktu.Hari harini = waktu.data.get(now);
			    	Log("Next time is"+harini.getNext(rightNow.get(Calendar.DAY_OF_MONTH)));
			    	Intent updater = null;
		    		Intent notify = new Intent(this, ServiceNotify.class);
		    		AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
					// The name set here becomes the suffix of the preference keys ServiceNotify
					// reads, so it must match those keys exactly.
					switch (harini.getNext(rightNow.get(Calendar.DAY_OF_MONTH))) {
					case Waktu.IMSAK:
						notify.putExtra("name", "Imsak");
						break;
					case Waktu.SUBUH:
						notify.putExtra("name", "Subuh");
						break;
					case Waktu.SYURUK:
						notify.putExtra("name", "Syuruk");
						break;
					case Waktu.ZOHOR:
						notify.putExtra("name", "Zohor");
						break;
					case Waktu.ASAR:
						notify.putExtra("name", "Asar");
						break;
					case Waktu.MAGHRIB:
						notify.putExtra("name", "Maghrib");
						break;
					case Waktu.ISYAK:
						notify.putExtra("name", "Isyak");
						break;
					default:
						break;
					}
					if (harini.getNext(rightNow.get(Calendar.DAY_OF_MONTH)) != -1) {
						notify.putExtra("location", area.getName());

						// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier alarm
						// intent, so only one prayer alarm is pending at a time.
						PendingIntent pi = PendingIntent.getService(this, 0, notify, PendingIntent.FLAG_CANCEL_CURRENT);

						if (alarmManager != null) {
							alarmManager.cancel(pi);
						}
						// From API 19 set() may be delayed, so setExact is used there, and from
						// API 23 setExactAndAllowWhileIdle also lets the alarm fire during Doze.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
										harini.getTime(harini.getNext(rightNow.get(Calendar.DAY_OF_MONTH))).getTimeInMillis()
										, pi);
							} else {
								alarmManager.setExact(AlarmManager.RTC_WAKEUP,
										harini.getTime(harini.getNext(rightNow.get(Calendar.DAY_OF_MONTH))).getTimeInMillis()
										, pi);
							}
						} else {
							alarmManager.set(AlarmManager.RTC_WAKEUP,
									harini.getTime(harini.getNext(rightNow.get(Calendar.DAY_OF_MONTH))).getTimeInMillis()
									, pi);
						}
					}else if(harini.getNext(rightNow.get(Calendar.DAY_OF_MONTH)) == -1){
	        		    Calendar esok = Calendar.getInstance();
	        		    // With no prayer left today, this service runs again in four hours; e.g. a
	        		    // call at 21:00 queues the next check for 01:00.
	        		    esok.add(Calendar.HOUR, 4);
	                    // hh is the 12-hour clock, so the logged time carries no AM/PM marker.
	                    SimpleDateFormat s = new SimpleDateFormat("hh:mm:ss-dd/MM/yyyy");
	                    Log("Queue midnight- ("+s.format(esok.getTime())+")");
	                    updater = new Intent();
	                    updater.setAction("com.renvovia.uprayer.services.ServiceSetter");
	                    PendingIntent pendingSetter = PendingIntent.getService(getBaseContext(), 0, updater, PendingIntent.FLAG_CANCEL_CURRENT);
						alarmManager.cancel(pendingSetter);
						alarmManager.set(AlarmManager.RTC_WAKEUP, esok.getTimeInMillis(), pendingSetter);
					}
				}
			}else{
				// Reached when the default area is missing or its data does not cover this month,
				// not only when no default is set.
				Log("Error-No Default");
			}
		}
		// All the work is done above, so the service does not stay running.
		stopSelf();
	}
	public void Log(String text){
		android.util.Log.i("ServiceSetterLOG", text);
	}
}
