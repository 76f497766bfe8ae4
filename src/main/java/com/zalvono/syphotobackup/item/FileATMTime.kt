/*
 * Added, taken and modified times of a media item; -1 means not read.
 */
package com.zalvono.syphotobackup.item

data class FileATMTime (
    val addedTime: Long = -1,
    val takenTime: Long = -1,
    val modifiedTime: Long = -1
)
