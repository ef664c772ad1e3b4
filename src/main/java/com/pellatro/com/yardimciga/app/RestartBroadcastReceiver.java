/*
 * Reacts to any broadcast it receives by scheduling a persisted job for JobService with a zero
 * override deadline, so the job runs as soon as possible and survives a reboot. The JobScheduler
 * and JobInfo are cached in static fields and built only once per process.
 */
package com.pellatro.com.yardimciga.app;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

public class RestartBroadcastReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "CYD";
	private static JobScheduler jobScheduler;
	private static JobInfo jobInfo;

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public static void scheduleJob(Context context) {
		if (jobScheduler == null) {
			jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		}
		ComponentName serviceComponent = new ComponentName(context, JobService.class);
		if (jobInfo == null) {
			// The job id is fixed, so scheduling again replaces the pending job instead of adding
			// a second one.
			JobInfo.Builder builder = new JobInfo.Builder(3, serviceComponent);
			builder.setOverrideDeadline(0);
			builder.setPersisted(true);
			jobInfo = builder.build();
		}
		jobScheduler.schedule(jobInfo);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String msg = "about to start timer " + context.toString();
		// Below Lollipop nothing is scheduled, since JobScheduler does not exist there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			scheduleJob(context);
		}
	}
}
