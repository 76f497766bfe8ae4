/*
 * Returns the current date and time in UTC as a LocalDateTime, which drops the offset itself.
 */
package com.zalvono.syphotobackup.util

import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset

internal object DateUtil {
	fun getCurrentUTCDateTime(): LocalDateTime {
		return LocalDateTime.now(ZoneOffset.UTC)
	}
}
