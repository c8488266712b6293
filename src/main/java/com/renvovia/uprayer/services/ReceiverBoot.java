/*
 * On any broadcast it receives, starts setting up the prayer alarms. On Android 8.0 and later it
 * schedules a one-off job with id 11 that runs ServiceSetterJob once any network is available; on
 * older versions it starts ServiceSetter directly.
 */
package com.renvovia.uprayer.services;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

public class ReceiverBoot extends BroadcastReceiver  {

  @Override
  public void onReceive(Context context, Intent arg1)
  {
      Log.d("BOOT", "BOOT");
      Intent updater = new Intent("com.renvovia.uprayer.ServiceSetter");
      updater.setClass(context, ServiceSetter.class);
      // Apps in the background cannot call startService on API 26+, so the job scheduler is used
      // there; the updater intent built above is only used by the else branch.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
        ComponentName serviceName = new ComponentName(context, ServiceSetterJob.class);
        PersistableBundle bundle = new PersistableBundle();
        JobInfo jobInfo = new JobInfo.Builder(11, serviceName).setRequiresCharging(false).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setExtras(bundle).build();
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService( Context.JOB_SCHEDULER_SERVICE );
        int resultCode = jobScheduler.schedule(jobInfo);

        if(resultCode == JobScheduler.RESULT_SUCCESS){
          Log.d("BootProvider", "Job scheduled!");
        }else{
          Log.d("BootProvider","Job not scheduled");
        }

      }else{
        context.startService(updater);
      }
  }

}
