package com.zalvono.syphotobackup.item

/**
 * A backup source folder, by its customized path.
 */
data class PBSourceItem(val path: String)
