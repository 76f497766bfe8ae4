/*
 * Watches the media store on API N and later with a JobScheduler job and turns each batch of image
 * or video changes into a start request on PBJobService. The job description is built once, when
 * the class loads, and is shared by scheduleJob. isScheduled finds the job by scanning pending
 * jobs for JOB_ID, and cancelJob cancels only when that scan finds it. Because a content-trigger
 * job fires once per schedule, onStartJob schedules it again each time it runs.
 */
package com.zalvono.moments.photobackup;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.zalvono.moments.App;

import java.util.List;

@TargetApi(Build.VERSION_CODES.N)
public class PBMonitorJobService extends JobService {

    /**
     * Class name hashCode is stable across process runs, and isScheduled and cancelJob rely on
     * matching it.
     */
    static final int JOB_ID = PBMonitorJobService.class.getName().hashCode();
    /**
     * Registered below with flag 0, so only notifications on exactly this URI trigger the job, not
     * on its descendants.
     */
    static final Uri MEDIA_URI = Uri.parse("content://media/");
    static final JobInfo JOB_INFO;

    static {
        // Uses App.getContext(), so the application context must already be set when this class is
        // first loaded.
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(App.getContext(), PBMonitorJobService.class.getName()));
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(MEDIA_URI, 0));
        // The job waits until 3000 ms pass with no further change, but never more than 10000 ms
        // after the first change: photos arriving every second still trigger a run at about 10 s.
        builder.setTriggerContentUpdateDelay(3 * 1000);
        builder.setTriggerContentMaxDelay(10 * 1000);
        JOB_INFO = builder.build();
    }

    public static void scheduleJob(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        // Scheduling with the same JOB_ID replaces any pending job instead of adding a second one.
        scheduler.schedule(JOB_INFO);
    }

    public static boolean isScheduled(Context context) {
        JobScheduler js = context.getSystemService(JobScheduler.class);
        List<JobInfo> allPendingJobs = js.getAllPendingJobs();
        if (allPendingJobs == null) {
            return false;
        }
        for (int i = 0; i < allPendingJobs.size(); i++) {
            if (allPendingJobs.get(i).getId() == JOB_ID) {
                return true;
            }
        }
        return false;
    }

    public static void cancelJob(Context context) {
        if (isScheduled(context)) {
            JobScheduler js = context.getSystemService(JobScheduler.class);
            js.cancel(JOB_ID);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Intent intent = new Intent(this, PBBroadcastReceiver.class);
        intent.setAction(PBBroadcastReceiver.CHECK_SERVICE_ALIVE);
        Intent startIntent = PBJobService.getStartIntent(this, null);
        PBJobService.enqueueWork(this, startIntent);
        // Content-trigger jobs fire once, so schedule again for the next change.
        PBMonitorJobService.scheduleJob(this);
        // Returning false tells the system the job is already finished, since the work runs in
        // PBJobService.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Stop service if system decides to do so.
        return false;
    }

}
