/*
 * Downloads monthly prayer-time data for the user's favourite areas in the background and reports
 * progress in a notification. onStart returns early unless a default area is set. It allows a run
 * at most once every 12 hours unless the start intent carries isForced, and only when
 * auto-download is enabled or the run is forced. run builds the notification and starts a worker
 * thread that fetches the current and next month for each favourite area and marks every area row
 * sharing that code as downloaded; the thread then broadcasts an update and stops the service.
 * hasError and errorList are filled on the worker thread and read when it finishes.
 */
package com.renvovia.uprayer.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jalverel.sorma.SORMA;
import com.renvovia.uprayer.R;
import com.renvovia.uprayer.extras.DataProvider;
import com.renvovia.uprayer.extras.Utilities;

import talvoto.Area;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ServiceDownload extends Service {
	private boolean hasError = false;
	private List<String> errorList = new ArrayList<String>();
	private boolean notifyShown = false;
	private List<Area> favAreas;
	private SORMA sorma;
	private Calendar today = Calendar.getInstance();
	Utilities u = new Utilities();
	NotificationManager mNotifyManager;
	NotificationCompat.Builder mBuilder;
	public boolean autoDownload;
	public boolean notifyON = false;

	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent i, int startId) {
		Log.d("ServiceDownload", "START");
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences prefs = getSharedPreferences("MainPrefs", Context.MODE_PRIVATE);
		int defaultId = Integer.parseInt(prefs.getString("defaultId", "-1"));
		if (defaultId == -1) {
			stopSelf();
		} else {
			SharedPreferences.Editor editor = pref.edit();
			notifyON = pref.getBoolean("autoDownloadNotify", false);
			autoDownload = pref.getBoolean("autoDownload", false);
			Boolean forced = false;
			if (i != null) {
				forced = i.getBooleanExtra("isForced", false);
			}
			SharedPreferences timerPref = getSharedPreferences("TIMESTAMPS", Context.MODE_PRIVATE);
			SharedPreferences.Editor timerPrefEditor = timerPref.edit();
			Long lastRun = timerPref.getLong("LAST_AUTO_DOWNLOAD", -1);
			Long currentTime = System.currentTimeMillis();
			// The window is 1000*60*60*12 = 43,200,000 ms, which fits in an int before it is
			// widened for the long comparison.
			if (lastRun == -1 || (currentTime - lastRun) > (1000 * 60 * 60 * 12) || forced) {
				Log.d("ServiceDownload", "A good time to run");
				// The timestamp is saved whenever the window has passed, even when auto-download
				// is off and nothing runs, so a disabled run still uses up the 12 hours.
				timerPrefEditor.putLong("LAST_AUTO_DOWNLOAD", currentTime);
				timerPrefEditor.commit();
				if (autoDownload || forced) {
					Log.d("ServiceDownload", "Should run ");
					run();
				}
			}
		}
	}

	private void run() {
		PendingIntent blankIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setAutoCancel(true);
		mBuilder.setContentTitle("Updating Prayer Times").setContentText("Download in progress").setContentIntent(blankIntent)
		.setSmallIcon(R.mipmap.ic_launcher);
		this.sorma = SORMA.getInstance(getBaseContext(),DataProvider.class);
		new Thread(new Runnable() {
			public void run() {
				if (isOnline()) {
					// Calendar months are 0-based, so 1 is added to match the 1-12 values stored
					// in downloaded. A month past the next one was recorded last year.
					int thisMonth = today.get(Calendar.MONTH) + 1;
					// With thisMonth = 5 this picks favourites whose downloaded is 0 to 5 or 7 and
					// above, leaving out areas that already hold month 6.
					favAreas = sorma.select(Area.class, "fav = ? AND (downloaded <= ? OR downloaded > ?)", new String[]{"1",thisMonth+"",(thisMonth+1)+""});
					int status;
					for (int x = 0; x < favAreas.size(); x++) {
						Area zone = favAreas.get(x);
						int maxMonth = zone.getDownloaded();
						// downloaded is 0 for an area never fetched; in either case the current
						// month is fetched first.
						if(maxMonth < thisMonth || maxMonth == 0){
							if(!notifyShown && notifyON){
								mBuilder.setProgress(0, 0, true);
								mNotifyManager.notify(0, mBuilder.build());
								notifyShown = true;
							}
							String filepath = getFilesDir().getAbsolutePath() + File.separator + "mysolat" + File.separator + zone.getCode() + "_" + thisMonth;
							status = u.downloadData(zone.getCode(), thisMonth, filepath);
							// 1 is success, 0 adds no error, and any other value marks the area as
							// failed.
							if (status == 1) {
								List<Area> allzones = sorma.select(Area.class, "code = ?", new String[]{zone.getCode()});
								for (int z = 0; z < allzones.size(); z++) {
									allzones.get(z).setDownloaded(thisMonth);
									allzones.get(z).save();
								}
								// Recording the success here lets the next-month block below run
								// in the same pass.
								maxMonth = thisMonth;
							}else if (status != 0) {
								Log.e("Download", "DOWNLOAD FAILED 2");
								hasError = true;
								errorList.add(zone.getCode());
							}
						}
						
						// Still true when maxMonth is 0, so an area whose current-month download
						// failed still tries the next month.
						if(maxMonth == thisMonth || maxMonth == 0){
							// No next month is fetched in December, since month 13 does not exist.
							if(thisMonth != 12){
								// The file name is the next month's number; e.g. month 5
								// gives "CODE_6".
								String filepath = getFilesDir().getAbsolutePath() + File.separator + "mysolat" + File.separator + zone.getCode() + "_" + (thisMonth + 1) ;
								status = u.downloadData(zone.getCode(), thisMonth+1, filepath);
								if (status == 1) {
									List<Area> allzones = sorma.select(Area.class, "code = ?", new String[]{zone.getCode()});
									for (int z = 0; z < allzones.size(); z++) {
										allzones.get(z).setDownloaded(thisMonth + 1);
										allzones.get(z).save();
									}
								}else if (status == 0) {
									Log.e("Download", "DOWNLOAD FAILED");
								}else{
									Log.e("Download", "DOWNLOAD FAILED 2");
									hasError = true;
									errorList.add(zone.getCode());
								}
							}
						}
					}
				}// END OF ISONLINE
				if (hasError) {
					// Each code is followed by ", ", so errors for A and B give "A, B, " in the
					// message.
					String places = "";
					for (int x = 0; x < errorList.size(); x++) {
						places += errorList.get(x) + ", ";
					}
					if(notifyON){
						mBuilder.setContentTitle("Completed with error").setContentText("Error downloading data for " + places)
						.setProgress(0, 0, false);
						mNotifyManager.notify(0, mBuilder.build());
					}
				}else{
					if(notifyON){
						mBuilder.setContentText("Download complete").setProgress(0, 0, false);
						// On success the progress notification is removed rather than left showing
						// as complete.
						mNotifyManager.cancel(0);
					}
				}
				// STOP SERVICE
				Log.d("DownloadService", "End");
                // The broadcast is sent whether or not anything was downloaded and whether or not
                // the device was online.
                Intent intent = new Intent();
                intent.setAction("com.talvoto.mysolat.UPDATE_DATA");
                sendBroadcast(intent);
				stopSelf();
			}//END OF RUNNABLE RUN
		}).start();
	}
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}
