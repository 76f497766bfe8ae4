package com.zalvono.syphotobackup.db

import androidx.room.TypeConverter
import com.zalvono.syphotobackup.item.MediaStoreSource

/**
 * "MediaStoreSourceConverter" is used to transform "MediaStoreSource" type to "Long" type
 * and transform "Long" type to "MediaStoreSource" type.
 */
class MediaStoreSourceConverter {

    /**
     * Transform "MediaStoreSource" type to "Long" type.
     *
     * @param value      MediaStoreSource to be transformed.
     * @return           MediaStoreSource transformed to Long.
     */
    @TypeConverter
    fun fromMediaStoreSourceToLong(value: MediaStoreSource): Long {
        // The stored Long must round-trip through MediaStoreSource.fromLong, or queued rows reload
        // with the wrong source.
        return value.toLong()
    }

    /**
     * Transform "Long" type to "MediaStoreSource" type.
     *
     * @param value     Long to be transformed to MediaStoreSource.
     * @return          Long transformed to MediaStoreSource.
     */
    @TypeConverter
    fun fromLongToMediaStoreSource(value: Long): MediaStoreSource {
        // Used when reading rows back; the Long here was written by fromMediaStoreSourceToLong.
        return MediaStoreSource.fromLong(value)
    }
}
