/*
 * Manages small JPEG previews for upload items in a folder under the app's cache root. Each file
 * name comes from the item's URI through Utils.getMD5Code, with the raw URI as fallback, so the
 * same URI always maps to the same file and creation, existence checks and deletion need only the
 * URI. An instance makes sure the folder exists and reads the target thumbnail size; saveThumb
 * decodes images at reduced size and writes them as JPEG, while static helpers delete one file or
 * every file in the folder.
 */
package com.zalvono.moments.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zalvono.moments.App;
import com.zalvono.moments.Common;
import com.zalvono.moments.R;
import com.zalvono.moments.util.CacheUtils;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.util.Utils;
import com.zalvono.sylib.util.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

public class UploadTaskThumb {

    private static final String UPLOAD_TASK_THUMB_FOLDER_NAME = "uploadTaskThumb";
    private static String LOG_TAG = UploadTaskThumb.class.getSimpleName();

    /**
     * Target edge in pixels from a dimension resource, used for both width and height.
     */
    private int thumbSize;

    public UploadTaskThumb() {
        final File uploadTaskThumbDir = new File(UploadTaskThumb.getUploadTaskThumbFolderPath());
        if (!uploadTaskThumbDir.exists()) {
            // mkdir creates only the last folder level, and its result is not checked.
            uploadTaskThumbDir.mkdir();
        }

        thumbSize = App.getContext().getResources().getDimensionPixelOffset(R.dimen.upload_item_thumb_size);
    }

    /**
     * Absolute path the service uses to test whether a thumbnail already exists.
     */
    static String getUploadTaskThumbPath(String uri) {
        return getUploadTaskThumbFile(uri).getAbsolutePath();
    }

    public static File getUploadTaskThumbFile(String uri) {
        String fullFilename = getUploadTaskThumbFilename(uri);
        return new File(getUploadTaskThumbFolderPath(), fullFilename);
    }

    private static String getUploadTaskThumbFilename(String uri) {
        // If the digest algorithm is unavailable, the URI string itself becomes the file name.
        String fullFilename = uri;
        try {
            fullFilename = Utils.getMD5Code(uri);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return fullFilename;
    }

    private static String getUploadTaskThumbFolderPath() {
        return CacheUtils.getRootDir().getPath() + File.separator + UPLOAD_TASK_THUMB_FOLDER_NAME;
    }

    /**
     * Uses the media type from the URI, falling back to the file extension; when neither is known
     * it returns null. Only images produce a thumbnail; other types return null without writing
     * anything.
     */
    public Bitmap saveThumb(UploadItem task, Context context) {

        ContentResolver cr = context.getContentResolver();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        Bitmap bitmap = null;

        final Uri imgUri = Uri.parse(task.getUri());
        Common.MediaType mediaType = Common.getMediaTypeThroughUri(imgUri);
        if (mediaType == null) {
            mediaType = Common.getMediaTypeThroughExtentsion(task.getExt());
        }

        if (mediaType == null) {
            SynoLog.w(LOG_TAG, " saveThumb mediaType null , uri: " + imgUri);
            return null;
        }

        switch (mediaType) {
            case IMAGE:
                try {
                    // First pass reads only the dimensions into opts without allocating pixels;
                    // the stream is then used up, so a second one is opened for the real decode.
                    opts.inJustDecodeBounds = true;
                    InputStream boundsIn = cr.openInputStream(imgUri);
                    try {
                        BitmapFactory.decodeStream(boundsIn, null, opts);
                    } finally {
                        IOUtils.closeSilently(boundsIn);
                    }
                    // With a sample size of 4, for instance, a 4000x3000 image decodes as
                    // 1000x750, which keeps memory use near the thumbnail size.
                    opts.inSampleSize = UploadUtil.getScaleFactor(opts, thumbSize, thumbSize);
                    opts.inJustDecodeBounds = false;
                    InputStream decodeIn = cr.openInputStream(imgUri);
                    try {
                        bitmap = BitmapFactory.decodeStream(decodeIn, null, opts);
                    } finally {
                        IOUtils.closeSilently(decodeIn);
                    }
                    if (bitmap != null) {
                        try {
                            File file = getUploadTaskThumbFile(imgUri.toString());
                            SynoLog.d(LOG_TAG, " saveThumb: " + file.getAbsolutePath());
                            // Any old file is replaced, so a regenerated thumbnail overwrites the
                            // previous one.
                            if (file.exists()) {
                                file.delete();
                            }
                            file.createNewFile();
                            OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                            // JPEG at quality 90.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                            os.flush();
                            os.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (OutOfMemoryError e) {
                    System.gc();
                    return null;
                }
                break;
            default:
                break;
        }

        return bitmap;
    }

    /**
     * Finds the file through the same URI-to-name mapping used when saving; a missing file is only
     * logged.
     */
    static void deleteThumb(UploadItem task) {
        File file = getUploadTaskThumbFile(task.getUri());
        SynoLog.d(LOG_TAG, " deleteThumb: " + file.getAbsolutePath());
        if (file.exists()) {
            boolean delete = file.delete();
            SynoLog.d(LOG_TAG, " deleteThumb: , success: " + delete);
        } else {
            SynoLog.d(LOG_TAG, " deleteThumb: , not exist ");
        }
    }

    /**
     * Deletes every entry directly inside the folder but keeps the folder; if the folder does not
     * exist nothing happens.
     */
    public static void deleteAllThumbs(){
        File uploadTaskThumbDir = new File(UploadTaskThumb.getUploadTaskThumbFolderPath());

        SynoLog.d(LOG_TAG, " deleteAllThumbs: " + uploadTaskThumbDir);
        if (uploadTaskThumbDir.isDirectory()) {
            String[] children = uploadTaskThumbDir.list();

            for (String child : children) {
                // remove file
                File temp = new File(uploadTaskThumbDir, child);
                temp.delete();
            }
        }
    }
}
