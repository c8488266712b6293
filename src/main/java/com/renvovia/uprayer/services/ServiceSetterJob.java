/*
 * Runs as a scheduled job that refreshes the widget and sets the next alarm. On a background
 * thread it broadcasts a widget-update action and reads the default area id from "MainPrefs". It
 * loads that area through SORMA and then today's entry from its data, indexed by day of month. It
 * then sets an exact wakeup alarm that starts ServiceNotify with the next entry's name and the
 * area name. When today has no next entry, it instead queues the ServiceSetter action four hours
 * ahead. The rightNow and area fields are set by doWork and read only within that same run.
 */
package com.renvovia.uprayer.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.jalverel.sorma.SORMA;
import com.renvovia.uprayer.extras.DataProvider;

import talvoto.Area;
import talvoto.Waktu;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@SuppressLint("NewApi")
public class ServiceSetterJob  extends JobService {

    //region properties
    boolean isWorking = false;
    boolean jobCancelled = false;
    /**
     * Captured once at the start of doWork, so every day-of-month read in one run uses the same
     * instant.
     */
    Calendar rightNow;
    /**
     * The default area loaded in doWork; its name becomes the "location" extra on the notification
     * intent.
     */
    Area area;
    //endregion


    @Override
    public boolean onStartJob(final JobParameters params) {
        android.util.Log.d("ServiceSetterJob", "Job started!");
        // Returning true tells the scheduler the work continues on another thread, which calls
        // jobFinished when it is done.
        isWorking = true;

        startWorkOnNewThread(params);
        return isWorking;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to retry when it stops the job; nothing here
        // stops the worker thread, so a running doWork carries on.
        return false;
    }

    private void startWorkOnNewThread(final JobParameters jobParameters) {
        new Thread(new Runnable() {
            public void run() {
                doWork(jobParameters);
            }
        }).start();
    }
    /**
     * Each path returns through jobFinished at the end unless an exception escapes first.
     */
    private void doWork(JobParameters jobParameters) {
        Log("onStart()");
        rightNow = Calendar.getInstance();

        // The broadcast goes out before any data checks, so widgets are told to refresh even when
        // no default area is set.
        final String CUSTOM_INTENT = "com.talvoto.mysolat.UPDATE_WIDGET";
        Intent i = new Intent();
        i.setAction(CUSTOM_INTENT);
        sendBroadcast(i);

        SharedPreferences prefs = getSharedPreferences("MainPrefs", Context.MODE_PRIVATE);
        // The id is stored as a string; the "-1" default means no area chosen, and a non-numeric
        // value would throw NumberFormatException here.
        int defaultId = Integer.parseInt(prefs.getString("defaultId", "-1"));
        SORMA sorma = SORMA.getInstance(getBaseContext(), DataProvider.class);
        if (defaultId != -1) {
            List<Area> test = sorma.select(Area.class, "id = ?", new String[]{Integer.toString(defaultId)});
            // Calendar.MONTH is zero-based, so in March this needs getDownloaded() >= 3; a missing
            // row or older data falls to the "Error-No Default" branch.
            if (test.size() != 0 && test.get(0).getDownloaded() >= (rightNow.get(Calendar.MONTH) + 1)) {
                area = test.get(0);
                Waktu waktu = area.loadData(this);
                if (waktu != null) {
                    int now = rightNow.get(Calendar.DAY_OF_MONTH);
                    // Indexed by day of month, so on the 15th this reads data.get(15).
                    Waktu.Hari harini = waktu.data.get(now);
                    Log("Next time is" + harini.getNext(rightNow.get(Calendar.DAY_OF_MONTH)));
                    Intent notify = new Intent(getApplicationContext(), ServiceNotify.class);

                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    // Index of the next prayer time of the day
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
                    }

                    // A value of -1 from getNext means no entry is left today, which selects the
                    // requeue branch below.
                    if (harini.getNext(rightNow.get(Calendar.DAY_OF_MONTH)) != -1) {
                        notify.putExtra("location", area.getName());
                        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching
                        // PendingIntent, and cancelling it clears the previous alarm, so only one
                        // notification alarm stays pending.
                        PendingIntent notifyUpdater = PendingIntent.getService(getApplicationContext(), 0, notify, PendingIntent.FLAG_CANCEL_CURRENT);

                        if (alarmManager != null) {
                            alarmManager.cancel(notifyUpdater);
                        }
                        // From KitKat on, plain set may be delayed, so setExact is used; from
                        // Marshmallow on, setExactAndAllowWhileIdle also fires during Doze.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, harini.getTime(harini.getNext(rightNow.get(Calendar.DAY_OF_MONTH))).getTimeInMillis(), notifyUpdater);
                            }else{
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, harini.getTime(harini.getNext(rightNow.get(Calendar.DAY_OF_MONTH))).getTimeInMillis(), notifyUpdater);
                            }
                        } else {
                            alarmManager.set(AlarmManager.RTC_WAKEUP, harini.getTime(harini.getNext(rightNow.get(Calendar.DAY_OF_MONTH))).getTimeInMillis(), notifyUpdater);
                        }
                    } else if (harini.getNext(rightNow.get(Calendar.DAY_OF_MONTH)) == -1) {
                        Calendar esok = Calendar.getInstance();
                        // Four hours ahead of now, for example 22:30 becomes 02:30 the next day,
                        // when a new run can pick up the next day's entry.
                        esok.add(Calendar.HOUR, 4);
                        // The hh pattern is 12-hour and carries no AM/PM marker, so the log line
                        // alone does not tell morning from evening.
                        SimpleDateFormat s = new SimpleDateFormat("hh:mm:ss-dd/MM/yyyy");
                        Log("Queue midnight- (" + s.format(esok.getTime()) + ")");

                        Intent updater = new Intent();
                        updater.setAction("com.renvovia.uprayer.services.ServiceSetter");
                        PendingIntent pendingSetter = PendingIntent.getService(getBaseContext(), 0, updater, PendingIntent.FLAG_CANCEL_CURRENT);
                        alarmManager.cancel(pendingSetter);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, esok.getTimeInMillis(), pendingSetter);
                    }
                }

            } else {
                Log("Error-No Default");
            }
        }
        // Passing false means the job is not rescheduled, because further runs come from the
        // alarms set above.
        jobFinished(jobParameters, false);


    }

    /**
     * Writes at info level under the "ServiceSetterLOG" tag, separate from the "ServiceSetterJob"
     * debug tag used in onStartJob.
     */
    public void Log(String text) {
        Log.i("ServiceSetterLOG", text);
    }
}
