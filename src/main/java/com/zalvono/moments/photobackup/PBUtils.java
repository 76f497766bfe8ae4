/*
 * Path helpers for photo backup: they find the newest backup-record time across the chosen
 * folders, cut folder names out of slash-separated paths, and convert media store paths into the
 * customized form used by the stored folder sets.
 */
package com.zalvono.moments.photobackup;

import android.os.Build;

import com.zalvono.syphotobackup.core.MediaPathHelper;
import com.zalvono.syphotobackup.item.MediaStoreSource;

import java.util.Locale;

public class PBUtils {

    /**
     * Takes the largest of the maximum added time and the maximum modified time from
     * BackupRecordsUtil across every chosen external folder, for both image and video sources;
     * returns 0 when no folders are chosen or no time exceeds 0.
     */
    public static long getLastUploadTime() {
        long latestUploadTime = 0;
        MediaStoreSource[] MediaStoreSourceList = {MediaStoreSource.EXTERNAL_IMAGE, MediaStoreSource.EXTERNAL_VIDEO};
        for (String path : PBConfig.getBackupFolderSetExternal()) {
            for (MediaStoreSource mediaStoreSource : MediaStoreSourceList) {
                long addedTime = BackupRecordsUtil.getInstance().queryMaxAddedTime(mediaStoreSource, path);
                long modifiedTime = BackupRecordsUtil.getInstance().queryMaxModifiedTime(mediaStoreSource, path);
                long lastModiTime = Math.max(addedTime, modifiedTime);
                if (lastModiTime > latestUploadTime) {
                    latestUploadTime = lastModiTime;
                }
            }
        }
        return latestUploadTime;
    }

    public static String getFolderNameOfFilePath(String filePath) {
        // Returns the second-to-last segment: "/a/b/c.jpg" splits into ["", a, b, c.jpg], giving
        // "b"; a path with no slash throws ArrayIndexOutOfBoundsException.
        String[] splits = filePath.split("/");
        return splits[splits.length - 2];
    }

    public static String getFolderNameOfFolderPath(String path) {
        // Returns the last segment; split drops trailing empty strings, so "/a/b/" and "/a/b" both
        // give "b".
        String[] splits = path.split("/");
        return splits[splits.length - 1];
    }

    // Converts a MediaStore-provided path into the customized path form;
    // returns null if MediaPathHelper cannot parse the path.
    public static String getMigratedCustomizedPath(String mediaStorePath) {
        MediaPathHelper mediaPathHelper = MediaPathHelper.fromMediaStorePath(mediaStorePath);
        if (mediaPathHelper != null) {
            String customizedPath;
            // Locale.US keeps the lower-casing the same whatever the device locale; for example,
            // volume "Card" with relative path "Pictures" gives "card:/Pictures".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !mediaPathHelper.isInPrimaryStorage()) {
                // Secondary volumes: lower-cased volume name followed by the relative path
                customizedPath = mediaPathHelper.getVolumeName().toLowerCase(Locale.US) + ":/" + mediaPathHelper.getRelativePath();
            } else {
                customizedPath = mediaPathHelper.getCustomizedPath();
            }
            return customizedPath;
        }
        return null;
    }
}
