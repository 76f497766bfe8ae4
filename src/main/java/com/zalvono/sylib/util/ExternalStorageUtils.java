/*
 * Finds storage directories the app can write to and shows the user a chosen path.
 * getSDCardInfoList scans the direct children of a few root folders, adds the app's external files
 * directories, wraps each in an ExternalStorageInfo and sorts them by path. showCurrentPathToUser
 * picks between a dialog and a toast using one boolean kept in the default shared preferences,
 * which the dialog's second button turns off.
 */
package com.zalvono.sylib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zalvono.sylib.core.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ExternalStorageUtils {
    /**
     * Preference key read with a default of true, so the dialog appears until the user taps the
     * "don't remind" button.
     */
    private static final String PREF_SHOW_KITKAT_SDCARD_RESTRICTION = "show_kitkat_sdcard_restriction";
    private static final String EMULATED = "emulated";
    /**
     * Extra roots scanned after the local root in getLocalRootList.
     */
    private static final String[] EXTERNAL_STORAGE_SCAN_LIST = {"/Removable", "/mnt"};
    private static final String[] EXTERNAL_STORAGE_LIST = {"/mnt/external_sd",
            Environment.getExternalStorageDirectory().getPath()};

    /**
     * Builds the list from two independent sources, scanned root children and app external files
     * dirs, so the same storage can appear once per source. The result is ordered by path string.
     */
    public static List<ExternalStorageInfo> getSDCardInfoList(Context context) {
        List<ExternalStorageInfo> sdcardList = new ArrayList<>();
        for (String remountRoot : getLocalRootList(context)) {
            List<String> writableFolder = getWritableFolder(remountRoot);
            for (String folder : writableFolder) {
                File sdcard = new File(folder);
                if (sdcard.isDirectory() && sdcard.canWrite() && !sdcard.isHidden())
                    sdcardList.add(new ExternalStorageInfo(context, folder));
            }
        }
        // Entries can be null when a storage volume is unavailable, hence the null check before
        // touching the File.
        for (File file : ContextCompat.getExternalFilesDirs(context, null)) {
            if (file != null && file.isDirectory() && file.canWrite() && !file.isHidden())
                sdcardList.add(new ExternalStorageInfo(context, file.getPath()));
        }
        Collections.sort(sdcardList);
        return sdcardList;
    }

    /**
     * Order is the local root first, then "/Removable" and "/mnt".
     */
    private static ArrayList<String> getLocalRootList(Context context) {
        ArrayList<String> localRootList = new ArrayList<>();
        localRootList.add(getLocalRoot(context));
        Collections.addAll(localRootList, EXTERNAL_STORAGE_SCAN_LIST);
        return localRootList;
    }

    /**
     * Climbs one level above the external storage directory, and one more if that level is named
     * "emulated". Example: "/storage/emulated/0" gives parent "/storage/emulated", which is
     * skipped to return "/storage"; "/mnt/sdcard" returns "/mnt". Falls back to "/" when
     * checkSDCard fails.
     */
    private static String getLocalRoot(Context context) {
        if (checkSDCard()) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            File parent = externalStorageDirectory.getParentFile();
            if (parent.getName().equals(EMULATED)) {
                parent = parent.getParentFile();
            }
            return parent.getAbsolutePath();
        } else {
            return "/"; // default value
        }
    }

    /**
     * Looks only at direct children of root and returns absolute path strings of writable,
     * non-hidden directories. A missing root, an unreadable one (list returns null) or an empty
     * one gives an empty list.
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
     * True only when the state is exactly MEDIA_MOUNTED (read-only mounts fail) and the directory
     * reports itself writable.
     */
    public static boolean checkSDCard() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // can't read or write the sd card
            return false;
        return Environment.getExternalStorageDirectory().canWrite();
    }

    /**
     * While the preference is true a dialog explains the restriction for path; OK only dismisses
     * it, while the negative button stores false so every later call shows a long toast with the
     * path instead.
     */
    public static void showCurrentPathToUser(final Context context, String path) {
        if (getShowKitkatSdcardRestriction(context)) {
            new AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.message_sdcard_restriction_after_4_4, path))
                    .setPositiveButton(R.string.str_ok, null)
                    .setNegativeButton(R.string.dont_remind, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setShowKitkatSdcardRestriction(context, false);
                        }
                    })
                    .show();
        } else {
            Toast.makeText(context, context.getString(R.string.current_path, path), Toast.LENGTH_LONG).show();
        }
    }

    private static boolean getShowKitkatSdcardRestriction(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_SHOW_KITKAT_SDCARD_RESTRICTION, true);
    }

    private static void setShowKitkatSdcardRestriction(Context context, boolean showKitkatSdcardRestriction) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PREF_SHOW_KITKAT_SDCARD_RESTRICTION, showKitkatSdcardRestriction)
                .apply();
    }

    /**
     * Holds a storage path, its app-specific subfolder and whether a file could really be created
     * there. Writability is probed once, in the constructor, and never refreshed.
     */
    public static class ExternalStorageInfo implements Comparable<ExternalStorageInfo> {
        private final String mStoragePath;
        private final String mPackagePath;
        private final boolean mWritable;

        public ExternalStorageInfo(Context context, String path) {
            // Does real file I/O by creating and deleting a temp file, so building many entries
            // touches the disk each time.
            boolean writable = canCreateFile(new File(path));

            mStoragePath = path;
            mWritable = writable;
            // Example: path "/storage/sdcard1" with package "com.x" gives
            // "/storage/sdcard1/Android/data/com.x/files/". Locale.ENGLISH keeps the formatting
            // independent of the device locale.
            mPackagePath = path + String.format(Locale.ENGLISH, "/Android/data/%s/files/",
                    context.getPackageName());
        }

        @Override
        public int compareTo(ExternalStorageInfo another) {
            // Plain lexicographic path order, which is what the Collections.sort call above relies
            // on.
            return mStoragePath.compareTo(another.mStoragePath);
        }

        public String getPath() {
            return mStoragePath;
        }

        public String getPackagePath() {
            return mPackagePath;
        }

        /**
         * Reflects the actual create attempt made at construction, not the canWrite check used
         * when the list was built, so the two can disagree.
         */
        public boolean isRestricted() {
            return !mWritable;
        }

        /**
         * Returns true once createTempFile succeeds in parent; any IOException is printed and
         * gives false. The result of delete is ignored.
         */
        private boolean canCreateFile(File parent) {
            boolean canCreateFile = false;
            try {
                File tempFile = File.createTempFile(".test-create-file.", ".tmp", parent);
                //noinspection ResultOfMethodCallIgnored
                tempFile.delete();
                canCreateFile = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return canCreateFile;
        }
    }
}
