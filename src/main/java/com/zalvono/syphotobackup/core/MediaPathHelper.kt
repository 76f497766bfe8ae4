package com.zalvono.syphotobackup.core

import android.content.Context
import com.zalvono.syphotobackup.R
import com.zalvono.syphotobackup.util.FileUtils
import com.zalvono.syphotobackup.util.SdkVerUtils
import kotlin.jvm.JvmStatic

/**
 * Handles the interoperability between MediaStore path and customized path.
 *
 * A customized path has the form "{volumeName}:/{relativePath}", e.g. "external_primary:/DCIM".
 * A path without ":/" carries no volume name and is treated as being on the primary storage.
 *
 * A legacy absolute MediaStore path is mapped as follows:
 *  - "/storage/emulated/0/DCIM" -> "external_primary:/DCIM"
 *  - "/storage/{card_uuid}/DCIM" -> "{card_uuid}:/DCIM"
 *
 * @param customizedPath customizedPath.
 */
class MediaPathHelper private constructor(val customizedPath: String) {
  companion object {
    private const val PATH_STORAGE = "/storage/"
    private const val LEGACY_PRIMARY_STORAGE_MOUNT_POINT = "/storage/emulated/0/"
    private const val PATTERN_VOLUME_ID = "[0-9a-fA-F]{4}-[0-9a-fA-F]{4}"

    private const val PRIMARY_VOLUME_NAME = "external_primary"

    /**
     * Create MediaPathHelper from MediaStore path.
     */
    @JvmStatic
    @JvmOverloads
    fun fromMediaStorePath(mediaStorePath: String, volumeName: String? = null): MediaPathHelper? {
      val folderPath: String? = FileUtils.getFolderPath(mediaStorePath)
      return when {
        // fail to get folder path of invalid mediaStorePath
        folderPath == null -> null
        // root folders (/, /storage/emulated/0/, /storage/{uuid}/) are not valid customized paths
        isRootFolder(folderPath) -> null

        // accept others as a valid customizedPath in MediaPathHelper
        else -> MediaPathHelper.fromCustomizedPath(folderPath.toCustomizedPath(volumeName))
      }
    }

    /**
     * Create MediaPathHelper from customized path.
     */
    @JvmStatic
    fun fromCustomizedPath(customizedPath: String): MediaPathHelper {
      return MediaPathHelper(customizedPath)
    }

    private fun isRootFolder(mediaStorePath: String): Boolean {
      // The volume-id pattern is anchored by matches(), so only the bare card root counts, never a
      // folder inside it.
      return mediaStorePath == "/" ||
          mediaStorePath == LEGACY_PRIMARY_STORAGE_MOUNT_POINT ||
          mediaStorePath.matches("/storage/$PATTERN_VOLUME_ID/".toRegex())
    }

    private fun String.toCustomizedPath(volumeName: String?): String {
      return when {
        !volumeName.isNullOrEmpty() -> "$volumeName:/$this"
        // Without a volume name, a path under /storage/emulated/0/ maps to the primary volume,
        // e.g. "/storage/emulated/0/DCIM/" -> "external_primary:/DCIM/".
        this.startsWith(LEGACY_PRIMARY_STORAGE_MOUNT_POINT) -> replaceFirst(LEGACY_PRIMARY_STORAGE_MOUNT_POINT, "$PRIMARY_VOLUME_NAME:/")
        this.startsWith(PATH_STORAGE) -> {
          val volumeId = getVolumeIdFromLegacyPath(this)
          if (!volumeId.isNullOrEmpty()) {
            // /storage/0D8A-0318/DCIM/Camera -> 0D8A-0318:/DCIM/Camera
            "$PATH_STORAGE$PATTERN_VOLUME_ID".toRegex().replace(this, "$volumeId:")
          } else {
            // A /storage/ path whose next segment is not a XXXX-XXXX volume id is kept as is, so
            // it carries no ":/" and is treated as primary storage.
            this
          }
        }
        else -> this
      }
    }

    private fun getVolumeIdFromLegacyPath(legacyPath: String): String? {
      // Finds the first XXXX-XXXX hex match anywhere in the path; callers only reach it for paths
      // under /storage/.
      return PATTERN_VOLUME_ID.toRegex().find(legacyPath)?.value
    }
  }

  /**
   * Get MediaStore path for MediaStore query.
   *
   * On SDK 29 and above this is the relative path. Below SDK 29 the mount point is prefixed:
   * "/storage/emulated/0/" for external_primary storage, "/storage/{card_uuid}/" for SD card storage.
   */
  fun getMediaStorePath(): String {
    // A path without ":/" is returned unchanged on every SDK level.
    return if (customizedPath.contains(":/")) {
      if (SdkVerUtils.isSdk29()) {
        getRelativePath()
      } else {
        // Below SDK 29 any volume other than the primary one is assumed to be mounted at
        // /storage/{volumeName}/.
        when (getVolumeName()) {
          // find internal storage path "/storage/emulated/0/..."
          PRIMARY_VOLUME_NAME -> LEGACY_PRIMARY_STORAGE_MOUNT_POINT + getRelativePath()

          // find SD card storage path "/storage/{card_uuid}/.../IMG_2018....jpg"
          else -> PATH_STORAGE + getVolumeName() + "/" + getRelativePath()
        }
      }
    } else {
      customizedPath
    }
  }

  /**
   * Check whether this path is on the primary storage (volume name "external_primary").
   */
  fun isInPrimaryStorage(): Boolean {
    return getVolumeName() == PRIMARY_VOLUME_NAME
  }

  /**
   * Get the volume name.
   */
  fun getVolumeName(): String {
    return if (customizedPath.contains(":/")) {
      // parse volume name from dst path, e.g. "external_primary:/DCIM" -> "external_primary"
      customizedPath.substring(0, customizedPath.indexOf(":/"))
    } else {
      // a path without volume name is treated as primary storage
      PRIMARY_VOLUME_NAME
    }
  }

  /**
   * Get absolute path for destPath, e.g. external_primary:/DCIM -> /storage/emulated/0/DCIM
   */
  fun getAbsolutePath(): String {
    val volumeName = getVolumeName()
    val mountPoint = if (volumeName == PRIMARY_VOLUME_NAME)
      LEGACY_PRIMARY_STORAGE_MOUNT_POINT
    else
      "$PATH_STORAGE$volumeName/"
    // replace() swaps every occurrence of "{volumeName}:/", not just the prefix; a path without
    // ":/" is returned unchanged.
    return customizedPath.replace("$volumeName:/", mountPoint)
  }

  /**
   * Get relative path, where volume name is removed.
   * ex: "DCIM/Camera/IMG_2018...jpg"
   */
  fun getRelativePath(): String {
    return if (customizedPath.contains(":/")) {
      // parse relative path from dst path, e.g. "1234-ABCD:/DCIM" -> "DCIM"
      customizedPath.substring(customizedPath.indexOf(":/") + 2)
    } else {
      customizedPath
    }
  }

  /**
   * Get user-friendly volume name for exposure in UI/Hint.
   */
  fun getUserFriendlyVolumeName(context: Context): String {
    return context.getString(if (isInPrimaryStorage()) R.string.str_volume_local else R.string.str_volume_sdcard)
  }
}
