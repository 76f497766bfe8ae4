/*
 * Tracks when each small thumbnail was last loaded and keeps the on-disk thumbnail cache under a
 * size limit set in preferences. The listener from getSmallThumbReqListener feeds onThumbAccessed,
 * which records access times in a map. storeData serialises that map to a private file, and the
 * constructor reads it back. trimCache compares disk usage with the limit, stops prefetching and
 * clears the main file cache. It then evicts small-cache entries, oldest access first, until usage
 * falls below a target share of the limit. Static helpers measure the cache directory and move an
 * older cache folder from the sd root into the current root.
 */
package com.zalvono.moments.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.listener.BaseRequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.common.io.Files;
import com.zalvono.moments.App;
import com.zalvono.moments.R;
import com.zalvono.moments.util.CacheUtils;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SynoLog;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The ThumbCacheManager is a singleton class used to manage the thumbnail cache.
 */

public class ThumbCacheManager {
    private static final String MAIN_CACHE_FOLDER = "/main/";
    private static final String SMALL_CACHE_FOLDER = "/small/";
    private static final String CACHE_ROOT = "/.thumb_cache/";

    private static String LOG_TAG = "ThumbCacheManager";
    private static ThumbCacheManager sInstance = null;
    /**
     * Maps a source URI string to its last access time in epoch milliseconds; it is written by
     * request callbacks and read by trimming and serialisation, hence a concurrent map.
     */
    private ConcurrentMap<String, Long> thumbAccTimeMap;
    /**
     * Non-null while a write is in flight; storeData uses it to skip overlapping writes.
     */
    private Disposable storeDataDisposable;

    public static String getThumbCacheRootPath() {
        return CacheUtils.getRootDir().getPath() + CACHE_ROOT;
    }

    /**
     * The pieces carry their own slashes, so the result has doubled separators, such as root +
     * "/.thumb_cache//main/".
     */
    public static String getMainCacheFolderPath() {
        return getThumbCacheRootPath() + MAIN_CACHE_FOLDER;
    }

    public static String getSmallCacheFolderPath() {
        return getThumbCacheRootPath() + SMALL_CACHE_FOLDER;
    }

    public static ThumbCacheManager getInstance() {
        if (sInstance == null) {
            synchronized (ThumbCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new ThumbCacheManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * If no saved file exists yet or it cannot be read, the manager falls back to an empty map to
     * record into.
     */
    private ThumbCacheManager() {
        try {
            restoreData();
        } catch (ClassNotFoundException | IOException e) {
            thumbAccTimeMap = new ConcurrentHashMap<>();
        }
    }

    /**
     * Only requests with the SMALL cache choice are timed, because trimming evicts only URIs found
     * in this map.
     */
    public void onThumbAccessed(ImageRequest request) {
        if (request.getCacheChoice() == ImageRequest.CacheChoice.SMALL) {
            thumbAccTimeMap.put(request.getSourceUri().toString(), System.currentTimeMillis());
        }
    }


    /**
     * If an earlier write has not finished, this call is dropped rather than queued, so recent
     * changes wait for the next call.
     */
    public void storeData() {
        if (storeDataDisposable != null && !storeDataDisposable.isDisposed()) {
            return;
        }

        SynoLog.d(LOG_TAG, "storeData");
        storeDataDisposable = Completable
                .defer(() -> {
                    File f = new File(App.getContext().getDir("thumb_cache", Context.MODE_PRIVATE), "thumb_cache_map");
                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(f));
                    // Serialises the whole map object, which restoreData casts back to
                    // ConcurrentHashMap.
                    objectOutputStream.writeObject(thumbAccTimeMap);
                    objectOutputStream.flush();
                    objectOutputStream.close();
                    return Completable.complete();
                })
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(() -> {
                    // Clears the guard on the ui thread after a successful write so the next
                    // storeData call can run.
                    storeDataDisposable.dispose();
                    storeDataDisposable = null;
                }, e -> e.printStackTrace());
    }

    @SuppressWarnings("unchecked")
    public void restoreData() throws ClassNotFoundException, IOException {
        File f = new File(App.getContext().getDir("thumb_cache", Context.MODE_PRIVATE), "thumb_cache_map");
        ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(f));
        thumbAccTimeMap = (ConcurrentHashMap<String, Long>) objectInputStream.readObject();
        objectInputStream.close();

    }

    /**
     * Measures everything under the thumbnail root, main and small folders together.
     */
    private static long getPreciseCacheUsage() {
        return dirSize(new File(getThumbCacheRootPath()));
    }

    /**
     * The size is computed right away on the calling thread and wrapped in a finished Single, so a
     * scheduler applied to the result does not move the scan.
     */
    public static Single<Long> getPreciseCacheUsageAsync() {
        SynoLog.d(LOG_TAG, Thread.currentThread().getName());
        return Single.just(getPreciseCacheUsage());
    }


    /**
     * Clears the cache at once and returns a finished Completable; the work does not wait for a
     * subscription.
     */
    private Completable clearMainThumbCache() {
        //clear main cache.
        Fresco.getImagePipelineFactory().getMainFileCache().clearAll();
        return Completable.complete();
    }

    /**
     * Example: a 500 MB limit with ratio 0.6 gives a threshold of 314,572,800 bytes; with 320 MB
     * in use, entries are evicted oldest first, and their file sizes are subtracted until the
     * total drops below that.
     */
    private Completable trimSmallThumbCache(double targetRatio) {
        //clear small cache.
        long preciseSmallCacheSize = getPreciseCacheUsage();
        // 1048576 bytes per MB converts the preference value.
        double thresholdSize = getCacheLimit() * 1048576 * targetRatio;
        if (preciseSmallCacheSize <= thresholdSize) {
            return Completable.complete();
        }

        // Sorts a copy of the entries by access time, oldest first; the comparator checks the sign
        // of the long difference rather than casting it to int.
        List<Map.Entry<String, Long>> mapEntryList = new ArrayList<>(thumbAccTimeMap.entrySet());
        Collections.sort(mapEntryList, (o1, o2) -> {
            if (o1.getValue().equals(o2.getValue())) {
                return 0;
            } else {
                return o1.getValue() - o2.getValue() > 0 ? 1 : -1;
            }
        });
        ImagePipeline pipeline = Fresco.getImagePipeline();
        for (Map.Entry<String, Long> mapEntry : mapEntryList) {
            File cacheFile = getCacheFile(mapEntry.getKey());
            // A URI with no file in the small cache counts as 0 bytes but is still evicted and
            // removed from the map.
            long fileSizeByte = cacheFile == null ? 0 : cacheFile.length();

            pipeline.evictFromDiskCache(Uri.parse(mapEntry.getKey()));

            thumbAccTimeMap.remove(mapEntry.getKey());
            // The running total is the first measurement minus evicted file sizes, not a fresh
            // scan.
            preciseSmallCacheSize -= fileSizeByte;
            // The check comes after eviction, so the entry that crosses the threshold is also
            // evicted, and its log line is skipped.
            if (preciseSmallCacheSize < thresholdSize) {
                break;
            }
            SynoLog.d(LOG_TAG, "trimSmallThumbCache, evicted Uri = " + mapEntry.getKey());
        }
        return Completable.complete();
    }

    /**
     * Clears every pipeline disk cache at once; the access-time map is left as it is.
     */
    public Completable clearThumbCache() {
        Fresco.getImagePipeline().clearDiskCaches();
        return Completable.complete();
    }

    public Completable trimCache() {
        // By default, trims to 60 percent of the limit.
        return trimCache(0.6);
    }

    /**
     * Acts only once usage exceeds the full limit, then trims toward targetRatio of it. Queued
     * prefetches are dropped first, so the service stops filling the cache. Every step runs
     * synchronously on the caller's thread, and the Completable returned is already finished.
     */
    public Completable trimCache(double targetRatio) {
        if (!isUsageExceeded(1)) {
            return Completable.complete();
        }

        ThumbPrefetchManager.getInstance().stopPrefetch();
        clearMainThumbCache();
        trimSmallThumbCache(targetRatio);

        // Saves the reduced access map in the background.
        storeData();
        return Completable.complete();
    }

    /**
     * calculate the size of a directory.
     */

    private static long dirSize(File dir) {

        // A missing path counts as 0; listFiles returns null for a non-directory or unreadable
        // path, which also yields 0.
        if (dir.exists()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            if (fileList == null) {
                return 0;
            }
            for (int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory()) {
                    result += dirSize(fileList[i]);
                } else {
                    result += fileList[i].length();
                }
            }
            return result; // return the file size
        }
        return 0;
    }

    /**
     * Rebuilds the encoded cache key for a plain request on this URI and looks it up in the small
     * image file cache; returns null when nothing is stored. The cast expects the disk cache to
     * return file-backed resources.
     */
    private File getCacheFile(String uriString) {
        ImageRequest imageRequest = ImageRequest.fromUri(uriString);
        CacheKey cacheKey = DefaultCacheKeyFactory
                .getInstance()
                .getEncodedCacheKey(imageRequest, null);

        ImagePipelineFactory factory = ImagePipelineFactory.getInstance();
        BinaryResource binaryResource = factory.getSmallImageFileCache().getResource(cacheKey);
        File cacheFile = null;
        if (binaryResource != null) {
            cacheFile = ((FileBinaryResource) binaryResource).getFile();
        }
        return cacheFile;
    }

    /**
     * Package-private so the prefetch service can test a fraction of the limit. For example, a
     * limit of 500 with ratio 0.5 returns true above 262,144,000 bytes. A negative limit means no
     * limit, so it returns false.
     */
    boolean isUsageExceeded(double ratio) {
        int cacheLimit = getCacheLimit();
        if (cacheLimit < 0) {
            return false;
        }

        return getPreciseCacheUsage() > ratio * cacheLimit * 1024 * 1024;
    }

    /**
     * Reads the limit in MB as a string preference, defaulting to the second entry of
     * R.array.cache_limit_value; a value that fails to parse yields 500.
     */
    private static int getCacheLimit() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        String value = sharedPreferences.getString("cache_limit", App.getContext().getResources().getStringArray(R.array.cache_limit_value)[1]);
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 500;
        }
    }


    /**
     * Each call makes a new listener; every successful request it sees updates the shared
     * instance's access map.
     */
    public static BaseRequestListener getSmallThumbReqListener() {
        return new BaseRequestListener() {
            @Override
            public void onRequestSuccess(ImageRequest imageRequest, String requestId, boolean isPrefetch) {
                ThumbCacheManager.getInstance().onThumbAccessed(imageRequest);
            }

        };
    }

    /**
     * True while the old cache folder still exists under the sd root.
     */
    public static boolean needMigrateCache() {
        return getOldCacheRoot() != null;
    }

    /**
     * Moves the old tree into the current root right away on the calling thread, then returns a
     * finished Completable.
     */
    public static Completable migrateOldCacheToNew() {
        File oldCacheRoot = getOldCacheRoot();
        if (oldCacheRoot == null) {
            return Completable.complete();
        }

        File newCacheRoot = new File(getThumbCacheRootPath());

        try {
            moveDirectory(oldCacheRoot, newCacheRoot);
        } catch (IOException e) {
            Completable.error(e);
        }

        return Completable.complete();
    }

    /**
     * Recreates directories at the destination, moves their children recursively and then deletes
     * the emptied source directory; plain files are moved with Guava's Files.move. mkdir creates
     * only one level, so the parent of dst must already exist.
     */
    public static void moveDirectory(File src, File dst) throws IOException {

        if (src.isDirectory()) {

            if (!dst.exists()) {
                dst.mkdir();
            }

            String files[] = src.list();

            for (int i = 0; i < files.length; i++) {
                File srcFile = new File(src, files[i]);
                File dstFile = new File(dst, files[i]);
                moveDirectory(srcFile, dstFile);
            }

            src.delete();

        } else {
            Files.move(src, dst);
        }

    }


    /**
     * Returns the old thumbnail folder only when both the sd root and that folder exist; otherwise
     * it returns null, which needMigrateCache treats as nothing to move.
     */
    public static File getOldCacheRoot() {
        File root = CacheUtils.getSdRootDir();

        if (root == null || !root.exists()) {
            return null;
        }

        File oldCache = new File(root.getPath() + CACHE_ROOT);

        // assume we did the migration if there's no cache folder on sdcard.
        if (!oldCache.exists()) {
            return null;
        }

        return oldCache;

    }

}
