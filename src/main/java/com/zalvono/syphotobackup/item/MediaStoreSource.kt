package com.zalvono.syphotobackup.item

import android.net.Uri
import android.provider.MediaStore

/**
 * The MediaStore collections the backup scans; toLong/fromLong give the value stored in the databases.
 */
enum class MediaStoreSource(val uri: Uri, val mediaStoreDateTakenColumnName: String, private val id: Long) {
    /**
     * Ids 1 and 2 are what the databases store. Changing either reinterprets existing rows, and
     * unknown ones fall back to EXTERNAL_IMAGE.
     */
    EXTERNAL_IMAGE(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATE_TAKEN, 1),
    EXTERNAL_VIDEO(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DATE_TAKEN, 2);

    val isVideo: Boolean
        get() = this == EXTERNAL_VIDEO

    fun toLong(): Long = id

    companion object {
        /**
         * An unknown value falls back to EXTERNAL_IMAGE.
         */
        @JvmStatic
        fun fromLong(value: Long): MediaStoreSource = values().firstOrNull { it.id == value } ?: EXTERNAL_IMAGE
    }
}
