/*
 * Schedules a JobScheduler job that fires when the external image or video media store changes, or
 * when a change is reported on the media root itself. getJobInfo builds the job description, and
 * onStartJob hands the work to PBServiceManager by calling startService and then
 * startMediaChangeJobService.
 */
package com.zalvono.syphotobackup.trigger

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.ComponentName
import android.net.Uri
import android.util.Log
import com.zalvono.syphotobackup.core.PBServiceManager
import com.zalvono.syphotobackup.core.SyPhotoBackup
import com.zalvono.syphotobackup.item.MediaStoreSource

class MediaChangeJobService : JobService() {
	companion object {
		private val MEDIA_URI = Uri.parse("content://media/")
		/**
		 * The job runs only after 3 seconds pass with no further change on the watched URIs.
		 */
		private const val TRIGGER_CONTENT_UPDATE_DELAY = 3L * 1000L
		/**
		 * While changes keep coming, the job is held back at most 10 seconds from the first
		 * change.
		 */
		private const val TRIGGER_CONTENT_MAX_DELAY = 10L * 1000L
		/**
		 * The id comes from the hash of the class name, so it identifies this job the same way
		 * across process runs.
		 */
		val JOB_ID = MediaChangeJobService::class.java.name.hashCode()

		fun getJobInfo(): JobInfo {
			val builder = JobInfo.Builder(JOB_ID, ComponentName(SyPhotoBackup.appContext, MediaChangeJobService::class.java.name))
			builder.addTriggerContentUri(JobInfo.TriggerContentUri(MediaStoreSource.EXTERNAL_IMAGE.uri, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
			builder.addTriggerContentUri(JobInfo.TriggerContentUri(MediaStoreSource.EXTERNAL_VIDEO.uri, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
			// Flag 0 matches only notifications on this exact URI, not on its descendants, unlike
			// the two store URIs above.
			builder.addTriggerContentUri(JobInfo.TriggerContentUri(MEDIA_URI, 0))
			builder.setTriggerContentUpdateDelay(TRIGGER_CONTENT_UPDATE_DELAY)
			builder.setTriggerContentMaxDelay(TRIGGER_CONTENT_MAX_DELAY)
			return builder.build()
		}
	}

	val serviceManager: PBServiceManager = PBServiceManager

	override fun onStartJob(params: JobParameters?): Boolean {
		Log.d("PBMediaChangeJobService", "onStartJob")
		serviceManager.startService()
		serviceManager.startMediaChangeJobService()
		// Returning false tells JobScheduler the work is finished, so no jobFinished call is
		// expected later.
		return false
	}

	override fun onStopJob(params: JobParameters?): Boolean {
		// False means the system does not reschedule this run if it is stopped early.
		return false
	}
}
