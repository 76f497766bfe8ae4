/*
 * Lists external storage roots with a display name for each, ordered so the primary external
 * storage comes first. On API 18 and below it scans writable child folders next to the external
 * storage directory; on newer versions it takes each app external cache directory and cuts it back
 * to the volume root. Each entry is named either with the internal storage label or as the sdcard
 * label followed by the folder name in parentheses.
 */
package com.zalvono.sylib.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.zalvono.sylib.core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ExternalStorageUtilsV2 {
    public static final File ROOT_DIR = new File("/");

    public static List<ExternalStorageInfo> getExternalStorageInfoList(Context context) {
        List<ExternalStorageInfo> sdcardList = new ArrayList<>();

        // Fetched in both branches but read only in the newer-API branch.
        File[] fileList = ContextCompat.getExternalCacheDirs(context);
        Resources resources = context.getResources();

        // JELLY_BEAN_MR2 is API 18, so this branch covers API 18 and older.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Example: external storage "/mnt/sdcard" makes this scan the children of "/mnt".
            List<String> writableFolder = getWritableFolder(Environment.getExternalStorageDirectory().getParentFile().getAbsolutePath());
            for (String folder : writableFolder) {
                File sdcard = new File(folder);
                if (sdcard.isDirectory() && sdcard.canWrite() && !sdcard.isHidden()) {
                    ExternalStorageInfo sdcardStorage = new ExternalStorageInfo(folder);
                    // Internal only when the folder string exactly equals the external storage
                    // directory path, so "/mnt/sdcard" matches only if the platform reports that
                    // same path.
                    if (sdcardStorage.isInternalStorage()) {
                        String internalStorageDisplayName = resources.getString(R.string.internal_storage);
                        sdcardStorage.setDisplayName(internalStorageDisplayName);

                    } else {
                        // Produces the sdcard label, then the folder name in parentheses, e.g.
                        // "<label>(sdcard1)" for "/mnt/sdcard1".
                        StringBuilder storageDisplayName = new StringBuilder();
                        storageDisplayName.append(resources.getString(R.string.sdcard)).append("(");
                        storageDisplayName.append(sdcard.getName());
                        storageDisplayName.append(")");
                        sdcardStorage.setDisplayName(storageDisplayName.toString());

                    }
                    sdcardList.add(sdcardStorage);
                }
            }
        } else {
            // One entry per non-null cache dir; unlike the scan branch, no directory, writable or
            // hidden check is made here.
            for (int i = 0; i < fileList.length; i++) {
                File file = fileList[i];

                if (file != null) {
                    String filePath = file.getAbsolutePath();

                    // strip the app-specific part to get the storage root
                    final String anchor = String.format(Locale.ENGLISH, "/Android/data/%s", context.getPackageName());
                    // Example: "/storage/emulated/0/Android/data/com.x/cache" is cut at
                    // "/Android/data/com.x" to "/storage/emulated/0". Without the anchor the full
                    // path is kept as the root.
                    int index = filePath.indexOf(anchor);
                    if (index >= 0) {
                        filePath = filePath.substring(0, index);
                    }

                    // Used only for getName(), the last path segment, in the display name.
                    File sdcard = new File(filePath);
                    ExternalStorageInfo sdcardStorage = new ExternalStorageInfo(filePath);
                    if (sdcardStorage.isInternalStorage()) {
                        String internalStorageDisplayName = resources.getString(R.string.internal_storage);
                        sdcardStorage.setDisplayName(internalStorageDisplayName);

                    } else {
                        StringBuilder storageDisplayName = new StringBuilder();
                        storageDisplayName.append(resources.getString(R.string.sdcard)).append("(");
                        storageDisplayName.append(sdcard.getName());
                        storageDisplayName.append(")");
                        sdcardStorage.setDisplayName(storageDisplayName.toString());

                    }
                    sdcardList.add(sdcardStorage);
                }
            }
        }
        // Uses ExternalStorageInfo.compareTo, which puts internal storage ahead of the rest.
        Collections.sort(sdcardList);
        return sdcardList;
    }

    /**
     * Returns absolute paths of writable, non-hidden direct children of root; a missing,
     * unreadable or empty root gives an empty list.
     */
    private static ArrayList<String> getWritableFolder(String root) {
        ArrayList<String> result = new ArrayList<>();
        File parent = new File(root);
        if (!parent.exists()) return result;
        String[] children = parent.list();
        if (children == null || children.length == 0) return result;

        for (String fileName : children) {
            String absolutePath = parent.getAbsolutePath() + "/" + fileName;
            File folder = new File(absolutePath);
            if (folder.isDirectory() && folder.canWrite() && !folder.isHidden()) result.add(absolutePath);
        }
        return result;
    }


    /**
     * Pairs a storage root path with a mutable display name; internal status is computed on
     * demand, not stored.
     */
    public static class ExternalStorageInfo implements Comparable<ExternalStorageInfo> {

        private final String mStoragePath;
        private String mDisplayName;

        public ExternalStorageInfo(String path) {
            mStoragePath = path;
            // The path stays the display name until setDisplayName is called.
            mDisplayName = path;// default to file path;
        }

        /**
         * A null argument compares as equal. If this entry is internal it is always less;
         * otherwise an internal argument is greater; two non-internal entries compare by path
         * string.
         */
        @Override
        public int compareTo(ExternalStorageInfo another) {
            if (another == null) return 0;
            if (isInternalStorage()){
                return -1;
            }else if (another.isInternalStorage()){
                return 1;
            }else{
                return this.mStoragePath.compareTo(another.mStoragePath);
            }
        }

        public String getStoragePath() {
            return mStoragePath;
        }

        public boolean isInternalStorage() {
            // Reads the platform external storage path on every call and compares exact strings,
            // with no trailing-slash handling.
            return Environment.getExternalStorageDirectory().getPath().equals(mStoragePath);
        }
        
        public boolean isSDcardStorage(){
            return !isInternalStorage();
        }

        public String getDisplayName() {
            return mDisplayName;
        }

        public void setDisplayName(String name) {
            mDisplayName = name;
        }

    }

}
