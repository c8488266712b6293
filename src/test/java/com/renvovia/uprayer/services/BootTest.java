/*
 * Sends the boot-completed broadcast and checks that the job scheduler then holds exactly one
 * pending job, with id 11, whose service is ServiceSetterJob.
 */
package com.renvovia.uprayer.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void bootSchedulesJob11ForServiceSetterJob() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Receivers run on the main looper, so it is idled before the scheduler is read; without
        // this no job would be pending yet.
        shadowOf(Looper.getMainLooper()).idle();

        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(11, jobs.get(0).getId());
        assertEquals(ServiceSetterJob.class.getName(), jobs.get(0).getService().getClassName());
    }
}
