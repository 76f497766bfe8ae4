package com.zalvono.sylib.util;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.Locale;

/**
 * File helpers that fall back to the storage access framework for folders on an external SD card,
 * which plain file access cannot write from Lollipop on. A grant is a persisted tree permission
 * taken on the SD card's root.
 */
public class FileUtils {
    /**
     * The index is the number of divisions by 1024; PB is the last unit.
     */
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    /**
     * Formats a byte count with 1024 steps, e.g. 1536 with 3 significant digits gives "1.50 KB".
     */
    public static String byteCountToDisplaySize(long size, int digits) {
        // Below 1024 the count is shown whole, e.g. 512 gives "512 B".
        if (size < 1024) {
            return size + " " + UNITS[0];
        }
        double value = size;
        int unit = 0;
        // The cap stops the index at PB, so larger sizes show above 1024 PB; Long.MAX_VALUE gives
        // about 8192 PB.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Decimals fill the remaining significant digits. With digits 3: 1536 is 1.5 KB, one
        // integer digit, two decimals, "1.50 KB"; 150 KB has three integer digits and no decimals,
        // "150 KB".
        int integerDigits = value >= 100 ? 3 : value >= 10 ? 2 : 1;
        int decimals = Math.max(0, digits - integerDigits);
        // Locale.US keeps the decimal separator a dot on every device locale.
        return String.format(Locale.US, "%." + decimals + "f %s", value, UNITS[unit]);
    }

    public static boolean isOnExtSdCard(Context context, File file) {
        return getExtSdCardRoot(context, file) != null;
    }

    /**
     * True when the file sits on an external SD card that neither plain file access nor a granted
     * tree permission can write.
     */
    public static boolean isNeedGrantPermission(Context context, File file) {
        // Before Lollipop no tree grant can be taken, so there is nothing to ask for; a file
        // already writable needs none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || file == null || file.canWrite()) {
            return false;
        }
        String root = getExtSdCardRoot(context, file);
        // Only files on an SD card whose card has no persisted write grant need one.
        return root != null && getTreeUri(context, root) == null;
    }

    public static boolean isWritableNormalOrSaf(Context context, File file) {
        if (file == null) {
            return false;
        }
        if (file.canWrite()) {
            return true;
        }
        // getDocumentFile is asked for a directory here, so only an existing folder in the granted
        // tree passes.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getDocumentFile(context, file, true) != null;
    }

    public static boolean mkdir(Context context, File dir) {
        // An existing plain file of that name counts as failure; an existing directory as success.
        if (dir.exists()) {
            return dir.isDirectory();
        }
        // Only the last level is created; the parent must already exist, also through SAF, since
        // getDocumentFile never creates.
        if (dir.mkdir()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DocumentFile parent = getDocumentFile(context, dir.getParentFile(), true);
            return parent != null && parent.createDirectory(dir.getName()) != null;
        }
        return false;
    }

    /**
     * Deletes the folder's contents, and the folder itself when deleteSelf is set. Returns false if
     * anything could not be deleted.
     */
    public static boolean rmDir(Context context, File dir, boolean deleteSelf) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        boolean success = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // &= evaluates both sides, so one failure is remembered while the rest is still
                // deleted. Sub-folders are emptied before their own delete.
                success &= child.isDirectory() ? rmDir(context, child, true) : deleteFile(context, child);
            }
        }
        if (deleteSelf) {
            success &= deleteFile(context, dir);
        }
        return success;
    }

    public static boolean deleteFile(Context context, File file) {
        // A file that is already gone counts as deleted.
        if (file.delete() || !file.exists()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The document must be of the same kind as the file; a mismatch gives null and false.
            DocumentFile document = getDocumentFile(context, file, file.isDirectory());
            return document != null && document.delete();
        }
        return false;
    }

    /**
     * The root path of the external SD card holding the file, or null when the file is not on one.
     */
    private static String getExtSdCardRoot(Context context, File file) {
        // Before KitKat no SD card root is found, so no file is treated as on one.
        if (file == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }
        String path = file.getAbsolutePath();
        for (ExternalStorageUtilsV2.ExternalStorageInfo info : ExternalStorageUtilsV2.getExternalStorageInfoList(context)) {
            String root = info.getStoragePath();
            // Matching root plus "/" stops a root such as /storage/AB from also claiming
            // /storage/ABC/x.
            if (info.isSDcardStorage() && root != null && (path.equals(root) || path.startsWith(root + "/"))) {
                return root;
            }
        }
        return null;
    }

    private static Uri getTreeUri(Context context, String root) {
        // A card's tree document ids start with its volume name, the last part of the root path:
        // root /storage/VOL matches ids "VOL:...".
        String volumeId = new File(root).getName();
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            Uri uri = permission.getUri();
            // Only whole-tree write grants count; read-only or single-document grants are skipped.
            if (permission.isWritePermission() && DocumentsContract.isTreeUri(uri)
                    && DocumentsContract.getTreeDocumentId(uri).startsWith(volumeId + ":")) {
                return uri;
            }
        }
        return null;
    }

    /**
     * Walks from the granted tree root down to the file; null without a grant. Missing parts are
     * only looked up, never created.
     */
    private static DocumentFile getDocumentFile(Context context, File file, boolean isDirectory) {
        String root = getExtSdCardRoot(context, file);
        if (root == null) {
            return null;
        }
        Uri treeUri = getTreeUri(context, root);
        if (treeUri == null) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        // The path below the root, e.g. "/DCIM/a.jpg"; the empty part before the first '/' is
        // skipped. A file equal to the root yields the tree root itself.
        String relative = file.getAbsolutePath().substring(root.length());
        for (String part : relative.split("/")) {
            // Once a part isn't found, document stays null and the remaining parts are skipped.
            if (part.isEmpty() || document == null) {
                continue;
            }
            document = document.findFile(part);
        }
        if (document == null || document.isDirectory() != isDirectory) {
            return null;
        }
        return document;
    }
}
