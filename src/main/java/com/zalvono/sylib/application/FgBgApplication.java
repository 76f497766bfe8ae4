/*
 * Tracks whether any of the app's activities is showing by counting resume and pause callbacks,
 * and tells registered listeners when the app changes between foreground and background. onCreate
 * registers the inner helper for activity lifecycle callbacks. Each resume or pause then runs a
 * check that reports foreground at once. Background is reported only if no activity has resumed
 * two seconds after a pause. The listener list is shared by the register methods and the helper,
 * guarded by the application's monitor, and each notification walks a snapshot of it.
 */
package com.zalvono.sylib.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FgBgApplication extends Application {
    private static final String TAG = "FgBgApplication";

    public interface ForegroundBackgroundListener {
        void onForeground();
        void onBackground();
    }

    private ForegroundBackgroundHelper mForegroundBackgroundHelper = new ForegroundBackgroundHelper();

    private List<ForegroundBackgroundListener> mForegroundBackgroundListeners = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // Without this registration the counters never change, so isForeground stays false and no
        // listener is ever called.
        registerActivityLifecycleCallbacks(mForegroundBackgroundHelper);
    }

    public boolean isForeground() {
        return mForegroundBackgroundHelper.isForeground();
    }

    /**
     * Listeners are notified on the main thread by iterating a copy of this list, so adding or
     * removing from a callback does not affect the notification in progress.
     */
    public synchronized void registerForegroundBackgroundListener(ForegroundBackgroundListener listener) {
        mForegroundBackgroundListeners.add(listener);
    }

    public synchronized void unregisterForegroundBackgroundListener(ForegroundBackgroundListener listener) {
        mForegroundBackgroundListeners.remove(listener);
    }

    private class ForegroundBackgroundHelper implements ActivityLifecycleCallbacks {
        /**
         * Milliseconds, as passed to postDelayed.
         */
        private static final int DELAYED_DURATION_TO_DETERMINE_BACKGROUND = 2000; // 2 seconds

        private boolean mIsForeground = false;
        private boolean mIsPossibleBackground = false;
        private int mStarted;
        private int mResumed;
        private int mPaused;
        private int mStopped;
        private Handler mHandler;

        public ForegroundBackgroundHelper() {
            // This Handler is bound to the Looper of the thread that builds the application's
            // fields, and the delayed background check runs on that Looper.
            mHandler = new Handler();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ++mStarted;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ++mResumed;
            checkForegroundBackground();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            ++mPaused;
            checkForegroundBackground();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            ++mStopped;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        /**
         * Example of switching screens: A pauses (resumed 1, paused 1) and a background check is
         * scheduled; B then resumes (resumed 2, paused 1), but mIsForeground is still true, so no
         * second foreground notification is sent.
         */
        private void checkForegroundBackground() {
            boolean isForeground = isForeground();
            if (!mIsForeground && isForeground) {
                Log.d(TAG, "background -> foreground");
                mIsForeground = true;
                mIsPossibleBackground = false;
                notifyOnForeground();
            } else if (mIsForeground && !isForeground) {
                mIsPossibleBackground = true;
                delayToDetermineBackground();
            }
        }

        private boolean isForeground() {
            // Both counters only grow, so their difference is the number of activities resumed and
            // not yet paused; for example resumed 3 and paused 2 means foreground.
            return mResumed > mPaused;
        }

        private void notifyOnForeground() {
            for (ForegroundBackgroundListener listener : copyListeners()) {
                listener.onForeground();
            }
        }

        private void notifyOnBackground() {
            for (ForegroundBackgroundListener listener : copyListeners()) {
                listener.onBackground();
            }
        }

        private List<ForegroundBackgroundListener> copyListeners() {
            synchronized (FgBgApplication.this) {
                return new ArrayList<>(mForegroundBackgroundListeners);
            }
        }

        // A pause may be followed by another activity's resume, so wait before reporting background
        private void delayToDetermineBackground() {
            // Drops any earlier pending check so that only the timer from the latest pause fires.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isForeground = isForeground();
                    // Counts are read again when the timer fires, so a resume during the wait
                    // makes this false and no background is reported.
                    if (mIsPossibleBackground && !isForeground) {
                        Log.d(TAG, "foreground -> background");
                        mIsForeground = false;
                        notifyOnBackground();
                    }
                    // Cleared in both outcomes, so a stale flag cannot cause a later background
                    // report.
                    mIsPossibleBackground = false;
                }
            }, DELAYED_DURATION_TO_DETERMINE_BACKGROUND);
        }
    }
}
