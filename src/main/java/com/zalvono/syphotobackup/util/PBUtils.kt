/*
 * Collects the folders that hold external images and videos from MediaStore and splits them into a
 * DCIM set and a set of all other folders. categorizeAllFolders calls listAllExternalFolders once
 * for each source. The path column and the DCIM path both depend on SdkVerUtils: API 29 and above
 * use relative paths, and older versions use absolute paths. getFileMD5 hashes a content Uri's
 * stream.
 */
package com.zalvono.syphotobackup.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.zalvono.sylib.util.IOUtils
import com.zalvono.syphotobackup.core.MediaPathHelper
import com.zalvono.syphotobackup.item.MediaStoreSource
import java.io.InputStream
import kotlin.jvm.JvmStatic

/**
 * Assistant function tool
 */
object PBUtils {
    const val DCIM = "DCIM"
    /**
     * These are positions in the list that categorizeAllFolders returns. They must stay 0 and 1,
     * because they are used as insertion indexes in that order.
     */
    const val DCIM_EXTERNAL = 0
    const val NON_DCIM_EXTERNAL = 1

    private var DCIM_PATH = ""
    private var DCIM_NAME = ""

    /**
     * This is a substring test, so any path that contains the DCIM directory name anywhere,
     * including nested folders, counts as DCIM.
     */
    @JvmStatic
    fun isDCIMPath(path: String): Boolean =path.contains(getDCIMName())

    /**
     * The value is cached in DCIM_PATH after the first call, and an empty field triggers a new
     * lookup. On API 29 and above it is the bare relative name; below that it is the absolute
     * public DCIM directory.
     */
    @JvmStatic
    fun getDCIMPath(): String = DCIM_PATH.ifEmpty {
        DCIM_PATH = if (SdkVerUtils.isSdk29()) {
            Environment.DIRECTORY_DCIM
        } else {
            @Suppress("DEPRECATION")
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path
        }

        DCIM_PATH
    }

    @JvmStatic
    fun getDCIMName(): String = DCIM_NAME.ifEmpty {
        DCIM_NAME = Environment.DIRECTORY_DCIM
        DCIM_NAME
    }

    @JvmStatic
    fun categorizeAllFolders(context: Context): MutableList<MutableSet<String>> {
        val folders: MutableList<MutableSet<String>> = mutableListOf()
        val dcimFolder: MutableSet<String> = HashSet()
        val otherFolder: MutableSet<String> = HashSet()
        val listSource = arrayOf(MediaStoreSource.EXTERNAL_IMAGE,
                MediaStoreSource.EXTERNAL_VIDEO)

        for (i in listSource.indices) {
            val list = listAllExternalFolders(context, listSource[i])
            for (path in list) {
                if (isDCIMPath(path)) {
                    dcimFolder.add(path)
                    // The DCIM root itself is added as well, so the set holds it whenever at least
                    // one DCIM folder was found.
                    dcimFolder.add(getDCIMPath())
                } else {
                    otherFolder.add(path)
                }
            }
        }

        folders.add(DCIM_EXTERNAL, dcimFolder)
        folders.add(NON_DCIM_EXTERNAL, otherFolder)

        return folders
    }

    @JvmStatic
    fun listAllExternalFolders(context: Context, source: MediaStoreSource): MutableSet<String> {
        val folders: MutableSet<String> = HashSet()
        val _Data = getPathColumnName()
        val DATE_ADDED = MediaStore.Images.ImageColumns.DATE_ADDED
        val columns = if(SdkVerUtils.isSdk29()) arrayOf(_Data,MediaStore.MediaColumns.VOLUME_NAME) else arrayOf(_Data)
        val sortOrder = "$DATE_ADDED ASC"
        val cr: ContentResolver = context.contentResolver
        val cur = cr.query(source.uri, columns, null, null, sortOrder)
        try {
            if (cur != null && cur.moveToFirst()) {
                val index = cur.getColumnIndex(_Data)
                // If the path column is missing, the loop is skipped and an empty set is returned.
                if(index != -1) {
                    do {
                        val path = cur.getString(index)
                        val folder = FileUtils.getFolderPath(path)
                        if (folder != null) {
                            var volumeName: String? = null
                            if (SdkVerUtils.isSdk29()) {
                                 volumeName = cur.getString(cur.getColumnIndex(MediaStore.MediaColumns.VOLUME_NAME))
                            }

                            // Only non-empty folders whose customized path from MediaPathHelper is
                            // non-empty are kept, and duplicates collapse in the set.
                            if(folder.isNotEmpty()) {
                                val path = MediaPathHelper.fromMediaStorePath(folder, volumeName)?.customizedPath
                                if(!path.isNullOrEmpty()) folders.add(path)
                            }
                        }
                    } while (cur.moveToNext())
                }
            }
            return folders
        } finally {
           IOUtils.closeSilently(cur)
        }
    }

    @JvmStatic
    fun getPathColumnName(): String {
        // DATA is deprecated from Android 10, so RELATIVE_PATH is read there instead.
        return if (SdkVerUtils.isSdk29()) {
            MediaStore.MediaColumns.RELATIVE_PATH
        } else {
            @Suppress("DEPRECATION")
            MediaStore.MediaColumns.DATA
        }
    }

    @JvmStatic
    fun getFileMD5(context: Context, uri: Uri): String {
        var inputStream: InputStream? = null
        return try {
            inputStream = context.contentResolver.openInputStream(uri)
            // A null stream and any exception both return the same FILE_DELETED marker instead of
            // a hash.
            if (inputStream == null) {
                "FILE_DELETED"
            } else MD5Utils.readFileMD5(inputStream, true)
        } catch (e: Exception) {
            e.printStackTrace()
            "FILE_DELETED"
        } finally {
            IOUtils.closeSilently(inputStream)
        }
    }
}
