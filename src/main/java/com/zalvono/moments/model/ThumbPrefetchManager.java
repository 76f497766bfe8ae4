/*
 * Queues thumbnail requests for background prefetching and decides whether ThumbPrefetchService
 * may take them. addPrefetchItems turns image items into small-cache requests on a new thread.
 * addImageRequests adds those not already queued and re-checks the conditions. When the app is in
 * the foreground and on Wi-Fi, or cellular prefetch is allowed, it wakes the service. The service
 * takes one request at a time with dequeue; peek returns nothing while paused, so stopPrefetch and
 * pausePrefetch halt it until the conditions pass again.
 */
package com.zalvono.moments.model;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zalvono.moments.App;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.util.NetworkUtil;
import com.zalvono.moments.util.SynoLog;

import java.util.ArrayList;
import java.util.List;

/**
 * manage the request for thumb prefetch.
 */

public class ThumbPrefetchManager {

    private static String LOG_TAG = "ThumbPrefetchManager";
    private static ThumbPrefetchManager sInstance = null;
    /**
     * While true, peek and dequeue return null even if requests are waiting; only resumePrefetch
     * clears it.
     */
    private boolean isPaused = false;

    /**
     * Guarded by locking on the list itself; requests are served first in, first out from index 0.
     */
    private final List<ImageRequest> imageRequestList;

    private ThumbPrefetchManager() {
        isPaused = false;                   // default status
        imageRequestList = new ArrayList<>();
    }

    public static ThumbPrefetchManager getInstance() {
        if (sInstance == null) {
            synchronized (ThumbPrefetchManager.class) {
                if (sInstance == null) {
                    sInstance = new ThumbPrefetchManager();
                }
            }
        }
        return sInstance;
    }

    public boolean isPrefetchUnderCellular() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        return sharedPreferences.getBoolean("prefetch_under_cellular", false);
    }

    /**
     * Returns at once for null or empty input; otherwise it builds the requests on a plain new
     * thread.
     */
    public void addPrefetchItems(List<ImageItem> imageItemList) {
        if (imageItemList == null || imageItemList.size() == 0 ) {
            return;
        }

        new Thread(() -> {
            List<ImageRequest> requestList = new ArrayList<>();
            for (ImageItem item : imageItemList) {
                String smPath = item.getSmPath(false);
                // Skips thumbnails whose path contains "broken" or "converting".
                if (smPath.contains("broken") || smPath.contains("converting")) {
                    continue;
                }
                // The SMALL cache choice and this listener mean that each successful fetch updates
                // ThumbCacheManager's access map, which trimming relies on.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(smPath))
                        .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                        .setRequestListener(ThumbCacheManager.getSmallThumbReqListener())
                        .build();

                requestList.add(imageRequest);
            }

            if (requestList.size() > 0) {
                addImageRequests(requestList);
            }

        }).start();
    }

    public void addImageRequests(List<ImageRequest> requestList) {
        for (ImageRequest item : requestList) {
            synchronized (imageRequestList) {
                // contains uses ImageRequest.equals, so a request equal to one already queued is
                // not added again.
                if (!imageRequestList.contains(item)) {
                    imageRequestList.add(item);
                }
            }
        }
        SynoLog.d(LOG_TAG, " addImageRequests list size: " + imageRequestList.size());
        // Runs even when no new request was added, so each call can wake the service again.
        checkPrefetchConditions();
    }

    /**
     * Needs the app in the foreground and either Wi-Fi or the cellular-prefetch preference.
     */
    private boolean allowPrefetch() {
        return App.getInstance().isForeground() &&
                (isPrefetchUnderCellular() || NetworkUtil.isWifiConnected(App.getContext()));
    }

    /**
     * Unlike pausePrefetch, this also drops every queued request; later additions call
     * checkPrefetchConditions and can resume.
     */
    public void stopPrefetch() {
        synchronized (imageRequestList) {
            imageRequestList.clear();
        }
        isPaused = true;
    }

    public void pausePrefetch() {
        isPaused = true;
    }

    /**
     * Each resume enqueues service work, even if a job is already running.
     */
    private void resumePrefetch() {
        isPaused = false;
        notifyPrefetchService();
    }

    public void checkPrefetchConditions() {
        if (allowPrefetch()) {
            resumePrefetch();
        } else {
            pausePrefetch();
        }
    }

    private void notifyPrefetchService() {
        ThumbPrefetchService.enqueueWork();
    }

    @Nullable
    ImageRequest peek() {
        if (!allowPrefetch()) {
            pausePrefetch();
        }

        synchronized (imageRequestList) {
            if (imageRequestList.size() == 0 || isPaused) {
                return null;
            } else {
                return imageRequestList.get(0);
            }
        }
    }

    @Nullable
    ImageRequest dequeue() {
        synchronized (imageRequestList) {
            ImageRequest imageRequest = peek();
            if (imageRequest != null) {
                imageRequestList.remove(0);
            }

            return imageRequest;
        }
    }
}
