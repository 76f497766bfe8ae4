/*
 * Runs the prefetch loop as a JobIntentService. Each job installs an app-wide request listener and
 * prefetches one queued request into the disk cache. The success or failure callback for that
 * exact request then pulls the next one. After every 500 successes it checks disk usage and stops
 * the whole queue if usage passes half the limit. The job thread waits on a latch until terminate
 * removes the listener and releases it; onDestroy saves the access-time map.
 */
package com.zalvono.moments.model;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zalvono.moments.App;
import com.zalvono.moments.util.SynoLog;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.CountDownLatch;

/**
 * Prefetch service for  thumbnail caches.
 */

public class ThumbPrefetchService extends JobIntentService {
    private static String LOG_TAG = "ThumbPrefetchService";
    /**
     * A fixed id used for every enqueueWork call of this service.
     */
    private static final int JOB_ID = 1003;
    /**
     * The request in flight; callbacks compare it by identity, so completions of other image loads
     * are ignored.
     */
    private ImageRequest mCurrentRequest = null;
    /**
     * Counts successful prefetches since the last usage check; failures are not counted.
     */
    private int consumedReqCount = 0;


    private Disposable checkContinueDisposable = null;

    /**
     * volatile because it is set on the job thread and counted down from whatever thread runs
     * terminate.
     */
    private volatile CountDownLatch mWorkDone = null;

    /**
     * Does nothing if App has no context yet.
     */
    public static void enqueueWork() {
        Context context = App.getContext();
        if (context != null) {
            JobIntentService.enqueueWork(context, ThumbPrefetchService.class, JOB_ID, new Intent(context, ThumbPrefetchService.class));
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Work is routed through onStartCommand, which installs the listener and starts consuming;
        // the job then waits until the chain terminates.
        CountDownLatch done = new CountDownLatch(1);
        mWorkDone = done;
        onStartCommand(intent, 0, 0);
        try {
            // Blocks the job thread until terminate counts down; an interrupt ends the wait and
            // restores the interrupt flag.
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SynoLog.d(LOG_TAG, " onStartCommand ");

        ((App)App.getInstance()).setPrefetchListener(new App.PrefetchListener() {
            @Override
            public void onRequestStart(ImageRequest request,Object callerContext, String requestId, boolean isPrefetch) {
            }

            @Override
            public void onRequestSuccess(ImageRequest request,String requestId, boolean isPrefetch) {
                // Compares by identity with the object consume took from the queue.
                if (request == mCurrentRequest) {
                    consumedReqCount++;

                    // For example, after the 500th success usage is checked: below half the limit
                    // the count restarts at 0 and the next request is taken, otherwise the queue
                    // is stopped.
                    if (consumedReqCount >= 500) {
                        if (checkContinuePrefetch()) {
                            consume();
                        }
                    } else {
                        consume();
                    }
                }
            }

            @Override
            public void onRequestFailure(ImageRequest request,String requestId, Throwable throwable, boolean isPrefetch) {
                if (request == mCurrentRequest) {
                    SynoLog.i(LOG_TAG, "  RequestFailure, url = " + mCurrentRequest.getSourceUri().toString());
                    // The failed request is dropped, and the next one is taken.
                    consume();
                }
            }
        });

        // Starts consuming only when idle, so a repeat start while a request is in flight only
        // replaces the listener; checkContinuePrefetch here also resets the counter and may end
        // the job.
        if (mCurrentRequest == null && checkContinueDisposable == null && checkContinuePrefetch()) {
            consume();
        }

        // 2 is START_NOT_STICKY.
        return 2;  // START_NOT_STICKY 3:START_REDELIVER_INTENT
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SynoLog.d(LOG_TAG, " onCreate ");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SynoLog.d(LOG_TAG, " onDestroy ");
        // Persists the access times gathered while prefetching.
        ThumbCacheManager.getInstance().storeData();
    }

    /**
     * Takes the next request; an empty or paused queue ends the job.
     */
    private void consume() {
        checkContinueDisposable = null;
        mCurrentRequest = ThumbPrefetchManager.getInstance().dequeue();
        if (mCurrentRequest != null) {

            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // Completion comes back through the listener installed in onStartCommand, which calls
            // consume again.
            imagePipeline.prefetchToDiskCache(mCurrentRequest, null);
        } else {
            SynoLog.i(LOG_TAG, "Prefetch completed.");
            terminate();

        }
    }

    /**
     * Resets the counter whether or not prefetching goes on; with a 500 MB limit it stops once
     * usage exceeds 250 MB.
     */
    private boolean checkContinuePrefetch() {
        consumedReqCount = 0;
        if (ThumbCacheManager.getInstance().isUsageExceeded(0.5)) {
            ThumbPrefetchManager.getInstance().stopPrefetch();
            terminate();
            SynoLog.i(LOG_TAG, "Reach prefetch limit.");
            return false;
        }
        return true;
    }


    /**
     * The listener is removed before the latch is released, so no later callback calls consume
     * after onHandleWork returns.
     */
    private void terminate() {
        ((App)App.getInstance()).setPrefetchListener(null);
        mCurrentRequest = null;
        stopSelf();
        CountDownLatch done = mWorkDone;
        if (done != null) {
            done.countDown();
        }
    }

}
