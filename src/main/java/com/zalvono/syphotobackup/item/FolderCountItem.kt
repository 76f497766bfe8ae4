/*
 * Pairs a source folder with an integer count; both fields are mutable.
 */
package com.zalvono.syphotobackup.item

data class FolderCountItem(
    var sourceFolder: PBSourceItem,
    var count: Int
)
