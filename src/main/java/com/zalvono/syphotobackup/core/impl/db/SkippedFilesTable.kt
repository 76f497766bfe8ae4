package com.zalvono.syphotobackup.core.impl.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.zalvono.syphotobackup.item.SkippedFilesItem

/**
 * A file the backup skipped; "_type" is the SkippedType id.
 */
@Entity
data class SkippedFilesTable(
    @PrimaryKey @ColumnInfo(name = "_uri") var uri: String,
    @ColumnInfo(name = "_path") var path: String,
    @ColumnInfo(name = "_type") var type: Int
) {
    /**
     * An unknown stored type id becomes UNSUPPORTED_FORMAT rather than failing. This follows
     * SkippedType.fromId.
     */
    fun toLibItem(): SkippedFilesItem = SkippedFilesItem(uri, path, SkippedFilesItem.SkippedType.fromId(type))
}
