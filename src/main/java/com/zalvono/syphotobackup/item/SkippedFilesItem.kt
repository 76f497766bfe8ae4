package com.zalvono.syphotobackup.item

/**
 * A file the backup skipped, with the reason it was skipped.
 */
data class SkippedFilesItem(
    var uri: String,
    var path: String,
    var type: SkippedType
) {
    /**
     * Ids are persisted in SkippedFilesTable._type. An id not listed here, such as 3, reads back
     * as UNSUPPORTED_FORMAT, so existing ids must not be renumbered.
     */
    enum class SkippedType(val id: Int) {
        UNSUPPORTED_FORMAT(1),
        CORRUPTED_FILE(2);

        companion object {
            @JvmStatic
            fun fromId(id: Int): SkippedType = values().firstOrNull { it.id == id } ?: UNSUPPORTED_FORMAT
        }
    }
}
