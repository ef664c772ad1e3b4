package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G2 and G3: the speech service is kept alive, and speaks through the cloud engine when chosen. */
@RunWith(RobolectricTestRunner.class)
public class ServiceSpeechTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aBroadcastSchedulesTheJobWhoseWorkerStartsTheSpeechService() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        app.sendBroadcast(new Intent(app, RestartBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(3);
        assertEquals(JobService.class.getName(), job.getService().getClassName());

        Robolectric.buildService(JobService.class).create().get().onStartJob(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CSpeechService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        WorkManagerTestInitHelper.closeWorkDatabase();
    }

    @Test
    public void theCloudVoiceSpeaksTheMessage() {
        CEYDActivity.initialize(app);
        CPreferences.putString2("prefSpeechEngine", "eurturkishfemale");
        Intent message = new Intent(app, CSpeechService.class).putExtra("message", "Toplantı 3,5 saat sürecek.");
        Robolectric.buildService(CSpeechService.class, message).create().startCommand(0, 1);
        StartTest.waitFor(() -> StartTest.spoken() != null && !StartTest.spoken().isEmpty());
        assertTrue(StartTest.spoken(), StartTest.spoken().contains("Toplantı 3 virgül 5 saat"));
        CPreferences.putString2("prefSpeechEngine", "3");
    }
}
