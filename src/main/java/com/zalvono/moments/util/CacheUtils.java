package com.zalvono.moments.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zalvono.moments.App;
import com.zalvono.sylib.util.FileUtils;

import io.reactivex.Completable;
import io.reactivex.annotations.CheckReturnValue;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class CacheUtils {
    /**
     * Cache folder.
     */
    private static final String CACHE_FOLDER = "/.cache/";
    /**
     * Local thumbnail folder
     */
    private static final String LOCAL_THUMBS_FOLDER = "/.local_thumbs/";

    /**
     * Local image folder
     */
    private static final String LOCAL_IMAGES_FOLDER = "/local_images/";

    /**
     * The key of query parameter which represents the name of file.
     */
    private static final String URL_KEY_NAME = "name=";
    /**
     * The key of query parameter which represents the directory of file.
     */
    private static final String URL_KEY_DIR = "dir=";

    /**
     * The key of query parameter which represents the type of File.
     */
    private static final String URL_KEY_TYPE = "type=";

    public static File getRootDir() {
        return App.getContext().getFilesDir();
    }

    private static File rootDirCache = null;

    /**
     * Return the root directory of {@link com.zalvono.moments.App}, preferring external storage.
     *
     * @return The root directory of the App.
     * @deprecated use {@link CacheUtils#getRootDir()} instead.
     */
    @Deprecated
    public static File getSdRootDir() {
        // The choice of storage is made once per process and kept even if the SD card later fills
        // up or goes away.
        if (rootDirCache != null) return rootDirCache;

        // If the SD card can be used, they return external storage for preference;
        // otherwise, use the internal storage.
        final Context context = App.getContext();
        final File file = Utils.checkSDCard() && !Utils.isSDCardFull() ?
                context.getExternalFilesDir(null) : context.getFilesDir();
        rootDirCache = file;

        return file;
    }

    public static String getCacheFolderPath() {
        return getRootDir().getPath() + CACHE_FOLDER;
    }

    public static String getLocalThumbsFolderName() {
        return LOCAL_THUMBS_FOLDER;
    }

    public static String getLocalThumbsFolderPath() {
        return getRootDir().getPath() + LOCAL_THUMBS_FOLDER;
    }

    public static String getLocalImagesFolderName() {
        return LOCAL_IMAGES_FOLDER;
    }

    public static String getLocalImagesFolderPath() {
        return getRootDir().getPath() + LOCAL_IMAGES_FOLDER;
    }

    /**
     * @param url      The request URL.
     * @param originIP The origin IP.
     * @return The path to store the cache file.
     */
    public static String getCacheFilePath(String url, String originIP) {
        return String.format("%s%s", getCacheFolderPath(), getCacheFileName(url, originIP));
    }

    /**
     * Get the name of the cache file
     *
     * @param url      The URL which represents the cache file.
     * @param originIP The origin IP.
     * @return The cache file name.
     */
    public static String getCacheFileName(final String url, final String originIP) {
        try {
            // A non-empty origin IP is mixed into the hash, so the same URL from two origins maps
            // to two different cache files.
            return StringUtils.isEmpty(originIP) ?
                    getCacheFileName(url) : Utils.getMD5Code(originIP + "::" + getCacheFileName(url));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Without MD5 the origin IP is dropped, so URLs from different origins can share one
            // cache file.
            return getCacheFileName(url);
        }
    }

    /**
     * Get the unique name of the specified cache file.
     *
     * @return The global unique name of the specified cache file.
     */
    private static String getCacheFileName(final String url) {
        // Null or empty URLs give an empty name, which makes the full cache path the cache folder
        // itself.
        if (url == null || url.length() == 0) {
            return "";
        }
        // Make sure the path has existed.
        Utils.createFolderData(getCacheFolderPath());
        String cacheFileName;
        final int indexDir = url.indexOf(URL_KEY_DIR);
        final int indexName = url.indexOf(URL_KEY_NAME);
        final int indexType = url.indexOf(URL_KEY_TYPE);
        // All three of dir=, name= and type= must appear; if any one is missing the URL falls back
        // to its last path segment or its hash.
        if (indexDir >= 0 && indexName >= 0 && indexType >= 0) {
            // The offsets 4 and 5 are the lengths of "dir=" and "name="/"type="; a value runs up
            // to the next '&' or to the end of the URL.
            final int endMarkerDir = url.indexOf("&", indexDir + 4);
            final String dir = endMarkerDir > 0 ?
                    url.substring(indexDir + 4, endMarkerDir) : url.substring(indexDir + 4);
            final int endMarkerName = url.indexOf("&", indexName + 5);
            final String name = endMarkerName > 0 ?
                    url.substring(indexName + 5, endMarkerName) : url.substring(indexName + 5);
            final int endMarkerType = url.indexOf("&", indexType + 5);
            final String type = endMarkerType > 0 ?
                    url.substring(indexType + 5, endMarkerType) : url.substring(indexType + 5);
            String fileName;
            try {
                fileName = Utils.getMD5Code(dir + name);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                fileName = dir + name;
            }
            // The type value is added unhashed as a suffix, e.g. hash("/a" + "b.jpg") + "jpg".
            cacheFileName = String.format(Locale.US, "%s%s", fileName, type);
        } else {
            // Without the required parameters, use the last path segment or the hash of the URL.
            final int index = url.lastIndexOf("/");
            // A slash at index 0 counts as no slash, so "/x" is hashed instead of becoming "x".
            if (index > 0) {
                cacheFileName = url.substring(index + 1);
            } else {
                try {
                    cacheFileName = Utils.getMD5Code(url);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    cacheFileName = url;
                }
            }
        }
        return cacheFileName;
    }

    /**
     * Clear the cache.
     *
     * @param context Indicate how to access global information about the application
     *                environment.
     */
    @CheckReturnValue
    public static Completable clearCache(@NonNull final Context context) {
        // The folder is removed synchronously on the calling thread; the returned Completable only
        // signals completion and does no work when subscribed.
        FileUtils.rmDir(context, new File(getCacheFolderPath()), true);
        return Completable.complete();
    }
}
