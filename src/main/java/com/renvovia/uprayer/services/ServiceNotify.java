/*
 * Posts the notification for a prayer time and then starts ServiceSetter to arm the next alarm.
 * onStartCommand takes the prayer name and location from the intent extras, or "none" when they
 * are absent. run builds the notification only when both the per-prayer key "notify"+name and the
 * global "notify" preference are true, and it picks sound and vibration from further per-prayer
 * preferences. The service stops itself right after run returns.
 */
package com.renvovia.uprayer.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renvovia.uprayer.R;
import com.renvovia.uprayer.SplashActivity;

public class ServiceNotify extends Service {
	NotificationManager nm;
	Notification notif;
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("ServiceNotify", "onStart");
		super.onStart(intent, startId);
		run(intent,"none","none");
		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("ServiceNotify", "onstartcommand "+flags);
		// The name also picks the preference keys; e.g. "Subuh" reads notifySubuh, nadaSubuh and
		// ringtoneSubuh.
		if (intent.hasExtra("name")){
			run(intent, intent.getStringExtra("name"), intent.getStringExtra("location"));
		}else{
			run(intent,"none","none");
		}
		stopSelf();
		// START_NOT_STICKY keeps the system from restarting the service with a null intent after
		// it is killed.
		return Service.START_NOT_STICKY;
	}
	
    private void run(Intent intent,String name,String location){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean notifyPrayer = prefs.getBoolean("notify"+name, false);
		if(notifyPrayer){
			if(prefs.getBoolean("notify", false)){
				Log.i("ServiceNotify", "running");
				// No channel: none is ever created, and with one set NotificationCompat drops sound and
				// vibration on API 26+; a targetSdk 25 app's channel-less notification keeps both.
				NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(this)
			            .setSmallIcon(R.drawable.ic_launcher_white)
			            .setContentTitle("Masuk Waktu "+name+"...")
			            .setContentText("Bagi "+location+" dan yang sewaktu.")
			            .setAutoCancel(true)
			           .setPriority(Notification.PRIORITY_MAX);
				Intent resultIntent = new Intent(this, SplashActivity.class);
				// Request code 0 with FLAG_UPDATE_CURRENT means every prayer notification shares
				// one PendingIntent to the splash screen.
				PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				// With no choice saved the tone is silent; "notification" plays the user's saved
				// ringtone URI, while takbir and azan use bundled raw resources, with a separate
				// azan for Subuh.
				String nada = prefs.getString("nada"+name, "silent");
				if(!nada.equals("silent")){
					if(nada.equals("notification")){
						mBuilder.setSound(Uri.parse(prefs.getString("ringtone"+name, "")));
					} else if(nada.equals("takbir")){
						mBuilder.setSound(Uri.parse("android.resource://com.renvovia.uprayer/" + R.raw.takbir));
					} else if(nada.equals("azan")){
						if(name.equals("Subuh")){
							mBuilder.setSound(Uri.parse("android.resource://com.renvovia.uprayer/" + R.raw.azan_subuh));
						}else{
							mBuilder.setSound(Uri.parse("android.resource://com.renvovia.uprayer/" + R.raw.azan_main));
						}
					}
				}
				if(prefs.getBoolean("vibrate", false)){
					// The pattern waits 0 ms and then vibrates for 300 ms.
					mBuilder.setVibrate(new long[]{0,300});
				}
				// A fixed id means each new prayer notification replaces the previous one.
				int mNotificationId = 1;
				NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotifyMgr.notify(mNotificationId, mBuilder.build());
			}
		}
		// Starting the setter at the end of every run, posted or not, schedules the alarm for the
		// following prayer, which keeps the chain going.
		Intent updater = new Intent(this, ServiceSetter.class);
		startService(updater);
    }
}
