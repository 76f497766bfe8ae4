/*
 * Sets one-shot wake-up alarms that send broadcasts to PBBroadcastReceiver: a check-alive alarm
 * one hour ahead and an auto-retry alarm a given number of seconds ahead. Both PendingIntents use
 * request code 1 but differ in action, so the system keeps them apart. Each cancel builds a
 * matching PendingIntent again, so it finds the alarm that the matching set call scheduled.
 */
package com.zalvono.syphotobackup.trigger

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.zalvono.syphotobackup.core.SyPhotoBackup
import java.util.Calendar

object PBServiceAlarm {

	private const val REQUEST_CODE = 1
	private val alarmManager = SyPhotoBackup.appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

	fun resetCheckAliveAlarm() {
		// Cancelling first leaves exactly one check-alive alarm, one hour from the time of this
		// call.
		cancelCheckAliveAlarm()
		setCheckAliveAlarm()
	}

	fun cancelCheckAliveAlarm() {
		alarmManager.cancel(getCheckAliveIntent())
	}

	private fun setCheckAliveAlarm() {
		val calendar = Calendar.getInstance()
		calendar.timeInMillis = System.currentTimeMillis()
		calendar.add(Calendar.HOUR, 1)
		// RTC_WAKEUP uses wall-clock time and wakes the device; setAndAllowWhileIdle lets the
		// alarm fire even in Doze.
		alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.timeInMillis,
				getCheckAliveIntent())
	}

	private fun getCheckAliveIntent(): PendingIntent {
		val intent = Intent(SyPhotoBackup.appContext, PBBroadcastReceiver::class.java).apply {
			action = PBBroadcastReceiver.CHECK_SERVICE_ALIVE
		}
		// FLAG_ONE_SHOT lets this PendingIntent be sent only once.
		return PendingIntent.getBroadcast(SyPhotoBackup.appContext, REQUEST_CODE, intent, PendingIntent.FLAG_ONE_SHOT)
	}

	fun setAutoRetryAlarm(second: Int) {
		val calendar = Calendar.getInstance()
		calendar.timeInMillis = System.currentTimeMillis()
		// For example, 30 gives an alarm 30 seconds from now; zero or a negative value gives a
		// time already past, which AlarmManager fires at once.
		calendar.add(Calendar.SECOND, second)
		alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.timeInMillis,
				getAutoRetryIntent())
	}

	private fun getAutoRetryIntent(): PendingIntent {
		val intent = Intent(SyPhotoBackup.appContext, PBBroadcastReceiver::class.java).apply {
			action = PBBroadcastReceiver.SERVICE_AUTO_RETRY
		}
		return PendingIntent.getBroadcast(SyPhotoBackup.appContext, REQUEST_CODE, intent, PendingIntent.FLAG_ONE_SHOT)
	}

	fun cancelAutoRetryAlarm() {
		alarmManager.cancel(getAutoRetryIntent())
	}
}
