/*
 * Tracks whether the app is in the foreground from activity lifecycle counts, and decides on each
 * activity resume whether to open the passcode screen. A single ForegroundBackgroundHelper is
 * registered in onCreate. It counts resumes and pauses, confirms a move to background after a
 * two-second delay, records when that happened, and forwards every lifecycle event to the
 * registered listeners. On resume it combines a background-to-foreground transition, or a
 * launch-flagged activity, with the enable flag and expiration stored through PasscodeCommon.
 * Three flags on the application (pending request, start-for-result, skip) let callers steer the
 * next decision. Per-activity manifest meta-data can mark an activity as a launch point or keep it
 * from opening the passcode screen.
 */
package com.zalvono.sylib.passcode;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.zalvono.sylib.passcode.injectioin.DaggerDefaultApplicationComponent;

import dagger.android.AndroidInjector;
import dagger.android.support.DaggerApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base Application class for apps that have passcode protection.
 */
public class PasscodeApplication extends DaggerApplication {
    private static final String TAG = PasscodeApplication.class.getSimpleName();

    public interface ForegroundBackgroundListener {
        void onForeground();

        void onBackground();
    }

    public interface ActivityLifecycleListener {
        void onActivityCreated(Activity activity, Bundle savedInstanceState);
        void onActivityStarted(Activity activity);
        void onActivityResumed(Activity activity);
        void onActivityPaused(Activity activity);
        void onActivityStopped(Activity activity);
        void onActivitySaveInstanceState(Activity activity, Bundle outState);
        void onActivityDestroyed(Activity activity);
    }

    /**
     * Dispatch iterates a snapshot of this list, so a listener added during a notification is
     * first called on the next event.
     */
    private List<ForegroundBackgroundListener> mForegroundBackgroundListeners = new CopyOnWriteArrayList<>();

    /**
     * Each listener here receives all seven lifecycle events only after the helper has updated its
     * counters and, on resume, its passcode handling.
     */
    private List<ActivityLifecycleListener> mActivityLifecycleListener = new ArrayList<>();

    /**
     * Built during field initialisation, so its Handler is created on the thread that constructs
     * the application and the delayed background check is posted back to that thread.
     */
    private ForegroundBackgroundHelper mForegroundBackgroundHelper = new ForegroundBackgroundHelper(PasscodeApplication.this);

    protected boolean mShouldShowPasscode = false; // keeps the passcode request pending until PasscodeActivity is resumed

    /**
     * Cleared at the end of every resume, so it only affects the next resume the helper handles.
     */
    protected boolean mStartPasscodeForResult = false; // record whether set the flag startForResult to open PasscodeActivity

    /**
     * Also cleared at the end of every resume; while it is set, a due request is dropped instead
     * of being left pending.
     */
    protected boolean mSkipPasscode = false; // set true if there is no need to open PasscodeActivity on returning to foreground

    private static PasscodeApplication sInstance;
    /**
     * Set only by the delayed background check. Until the first confirmed background it stays 0,
     * so any expiration window measured from it has long passed and the first check shows the
     * passcode.
     */
    private long mLastBackgroundTimestamp = 0;

    /**
     * Read from each activity's own manifest meta-data by isLaunchedActivity (default false) and
     * isNeedPasscodeActivity (default true).
     */
    public static final String METADATA_ISLAUNCHED_PASSCODE_ACTIVITY = "com.zalvono.sylib.openpasscode.isLaunchedActivity";
    public static final String METADATA_ISNEED_PASSCODE_ACTIVITY = "com.zalvono.sylib.openpasscode.isNeedPasscodeActivity";

    public PasscodeApplication() {
        sInstance = this;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before any activity can be created, so the resume and pause counts cover
        // every activity from the first one.
        registerActivityLifecycleCallbacks(mForegroundBackgroundHelper);
    }

    public boolean isForeground() {
        // Reports the helper's live count comparison, not its debounced state: it turns false
        // right after the last pause, before the two-second confirmation.
        return mForegroundBackgroundHelper.isForeground();
    }

    /**
     * Registration is synchronized. The foreground/background list is copy-on-write, so it may
     * change while events are dispatched; the lifecycle list is iterated without locking, so
     * registering from a lifecycle callback throws ConcurrentModificationException.
     */
    public synchronized void registerForegroundBackgroundListener(ForegroundBackgroundListener foregroundBackgroundListener) {
        mForegroundBackgroundListeners.add(foregroundBackgroundListener);
    }

    public synchronized void unregisterForegroundBackgroundListener(ForegroundBackgroundListener foregroundBackgroundListener) {
        mForegroundBackgroundListeners.remove(foregroundBackgroundListener);
    }

    public synchronized void registerActivityLifecycleListener(ActivityLifecycleListener activityLifecycleListener) {
        mActivityLifecycleListener.add(activityLifecycleListener);
    }

    public synchronized void unregisterActivityLifecycleListener(ActivityLifecycleListener activityLifecycleListener) {
        mActivityLifecycleListener.remove(activityLifecycleListener);
    }

    @Override
        protected AndroidInjector<? extends DaggerApplication> applicationInjector() {

            return DaggerDefaultApplicationComponent.builder().build();

    }
    public static PasscodeApplication getInstance(){
        return sInstance;
    }

    /**
     * Dereferences sInstance, so it throws NullPointerException if called before the framework has
     * constructed the application.
     */
    public static Context getContext(){
        return sInstance.getApplicationContext();
    }

    /**
     * Keeps the counters and the debounced foreground state, runs the passcode decision on resume,
     * and then forwards each event to the application's lifecycle listeners.
     */
    protected class ForegroundBackgroundHelper implements Application.ActivityLifecycleCallbacks {
        /**
         * Debounced state: becomes true at once on the first resume after background, and becomes
         * false only when the delayed check confirms the move.
         */
        private boolean mIsForeground = false;
        /**
         * Marks a background candidate waiting for the delayed check; that check clears it
         * whatever it decides.
         */
        private boolean mIsPossibleBackground = false;
        private int mResumed;
        private int mPaused;
        private int mStarted;
        private int mStopped;
        private Handler mHandler = new Handler();
        /**
         * Two seconds lets one activity pause and the next resume, as when moving between screens,
         * without counting as a move to background.
         */
        private static final int DELAYED_DURATION_TO_DETERMINE_BACKGROUND = 2 * 1000;
        private PasscodeApplication mPasscodeApplication;

        ForegroundBackgroundHelper(PasscodeApplication passcodeApplication) {
            mPasscodeApplication = passcodeApplication;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            for (ActivityLifecycleListener activityLifecycleListener : mPasscodeApplication.mActivityLifecycleListener) {
                activityLifecycleListener.onActivityCreated(activity, savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mStarted++;
            for (ActivityLifecycleListener activityLifecycleListener : mPasscodeApplication.mActivityLifecycleListener) {
                activityLifecycleListener.onActivityStarted(activity);
            }
        }

        /**
         * Determine if the passcode needs to be displayed
         * @param wasForeground It was in the foreground on the last check
         * @param activity current Activity
         * @return true: need to show Passcode
         */
        protected boolean shouldShowPasscode(boolean wasForeground, Activity activity) {
            // Background -> Foreground
            boolean isFromBackgroundToForeground = mIsForeground && !wasForeground;

            // Coming back to foreground, or a launched activity
            boolean bShouldShowPasscode = isFromBackgroundToForeground || mPasscodeApplication.isLaunchedActivity(activity);
            // PasscodeEnable
            bShouldShowPasscode = bShouldShowPasscode && (PasscodeCommon.getPasscodeEnable(activity));

            // Example: returning from background with the passcode enabled passes this check.
            // Switching activities while in the foreground fails unless the target's meta-data
            // flags it as a launched activity.
            if (!bShouldShowPasscode) {
                return false;
            } else {
                // Check the passcode expiration
                final long currentTime = getCurrentTime();
                // This is 0 for ALWAYS, which makes the comparison below lastBackground > now,
                // always false, so the passcode is shown.
                final long passcodeExpirationMilliSeconds = PasscodeCommon.getPasscodeExpirationMilliSeconds(activity);

                // Example: background confirmed at T with a 5-minute setting gives T + 300000.
                // Resuming at T + 120000 skips the passcode, and resuming at T + 400000 shows it;
                // equal values also show it.
                if (mPasscodeApplication.mLastBackgroundTimestamp + passcodeExpirationMilliSeconds > currentTime) {
                    // Not need to show passcode since the time of the last background has not expired
                    return false;
                }

                return true;
            }
        }

        private long getCurrentTime() {
            return System.currentTimeMillis();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The count is bumped before checkForegroundBackground so this resume already counts
            // in resumed > paused.
            mResumed++;
            // Resuming the passcode screen consumes any pending request, so the check below opens
            // it again only if a new condition applies.
            if (activity instanceof PasscodeActivity) {
                mPasscodeApplication.setShouldShowPasscode(false);
            }

            // Captured before the update so that shouldShowPasscode can see the transition
            // checkForegroundBackground is about to record.
            boolean wasForeground = mIsForeground;
            checkForegroundBackground();

            // A request left pending is honoured on a later resume with no new transition. For
            // example, an activity whose meta-data opts out sets the flag without opening the
            // screen, so the next normal activity opens it.
            if (shouldShowPasscode(wasForeground, activity) || mPasscodeApplication.shouldShowPasscode()) {
                mPasscodeApplication.setShouldShowPasscode(true);

                // Open PasscodeActivity unless this activity opts out or skipping is requested
                if (mPasscodeApplication.isNeedPasscodeActivity(activity) && !mPasscodeApplication.getSkipPasscode()) {
                    PasscodeCommon.openPasscodeActivity(activity, mPasscodeApplication.getStartPasscodeForResult());
                }

                // If it needs to be skip, reset the flag
                if (mPasscodeApplication.getSkipPasscode()) {
                    mPasscodeApplication.setShouldShowPasscode(false);
                }
            }

            // Reset the flag.
            mPasscodeApplication.setStartPasscodeForResult(false);
            mPasscodeApplication.setSkipPasscode(false);

            // Listeners get onActivityResumed only after the passcode screen may already have been
            // started.
            for (ActivityLifecycleListener activityLifecycleListener : mPasscodeApplication.mActivityLifecycleListener) {
                activityLifecycleListener.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            mPaused++;
            // Example: one activity resumed and then paused gives 1 > 1, which is false, so a
            // background candidate is recorded and confirmed after the delay unless another resume
            // follows.
            checkForegroundBackground();
            for (ActivityLifecycleListener activityLifecycleListener : mPasscodeApplication.mActivityLifecycleListener) {
                activityLifecycleListener.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStopped++;
            for (ActivityLifecycleListener activityLifecycleListener : mPasscodeApplication.mActivityLifecycleListener) {
                activityLifecycleListener.onActivityStopped(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            for (ActivityLifecycleListener activityLifecycleListener : mPasscodeApplication.mActivityLifecycleListener) {
                activityLifecycleListener.onActivitySaveInstanceState(activity, outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (ActivityLifecycleListener activityLifecycleListener : mPasscodeApplication.mActivityLifecycleListener) {
                activityLifecycleListener.onActivityDestroyed(activity);
            }
        }

        /**
         * Moves to foreground at once, but for background only marks a candidate and defers the
         * decision. It does nothing when the live count agrees with the current state.
         */
        private void checkForegroundBackground() {
            boolean isForegroundNow = isForeground();
            if (!mIsForeground && isForegroundNow) {
                Log.d(TAG, "background -> foreground");
                mIsForeground = true;
                mIsPossibleBackground = false;
                notifyOnForeground();
            } else if (mIsForeground && !isForegroundNow) {
                mIsPossibleBackground = true;
                delayToDetermineBackground();
            }
        }

        /**
         * Foreground while more activities have been resumed than paused.
         *
         * @return true is foreground.
         */
        boolean isForeground() {
            // Both counters only grow, so this relies on each resume being matched by one later
            // pause. For example, 3 resumes and 2 pauses means one activity is still resumed.
            return mResumed > mPaused;
        }

        void notifyOnForeground() {
            for (ForegroundBackgroundListener foregroundBackgroundListener : mPasscodeApplication.mForegroundBackgroundListeners) {
                foregroundBackgroundListener.onForeground();
            }
        }

        void notifyOnBackground() {
            for (ForegroundBackgroundListener foregroundBackgroundListener : mPasscodeApplication.mForegroundBackgroundListeners) {
                foregroundBackgroundListener.onBackground();
            }
        }


        /**
         * Confirms the move to background after a short delay and records when it happened.
         */
        void delayToDetermineBackground() {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isForegroundNow = isForeground();
                    // Re-reads the live counts when the delay ends, so a resume in the meantime
                    // cancels the move to background.
                    if (mIsPossibleBackground && !isForegroundNow) {
                        Log.d(TAG, "foreground -> background");
                        mIsForeground = false;
                        notifyOnBackground();
                        // Taken after the listeners have run; it starts the expiration window that
                        // shouldShowPasscode checks on the next return.
                        mPasscodeApplication.mLastBackgroundTimestamp = getCurrentTime();
                    }
                    mIsPossibleBackground = false;
                }
            }, DELAYED_DURATION_TO_DETERMINE_BACKGROUND);
        }
    }

    /**
     * An activity is excluded only when its meta-data sets the flag to false. A missing bundle or
     * a failed lookup keeps the default, which opens the passcode screen.
     */
    protected boolean isNeedPasscodeActivity(Activity activity) {
        try {
            final ActivityInfo activityInfo = getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            if (activityInfo != null && activityInfo.metaData != null) {
                return activityInfo.metaData.getBoolean(METADATA_ISNEED_PASSCODE_ACTIVITY, true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same lookup with the opposite default: an activity counts as launched only when its
     * meta-data sets the flag to true.
     */
    protected boolean isLaunchedActivity(Activity activity) {
        try {
            final ActivityInfo activityInfo = getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            if (activityInfo != null && activityInfo.metaData != null) {
                return activityInfo.metaData.getBoolean(METADATA_ISLAUNCHED_PASSCODE_ACTIVITY, false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean shouldShowPasscode() {
        return mShouldShowPasscode;
    }

    public void setShouldShowPasscode(boolean mShouldShowPasscode) {
        this.mShouldShowPasscode = mShouldShowPasscode;
    }

    public boolean getStartPasscodeForResult() {
        return mStartPasscodeForResult;
    }

    public void setStartPasscodeForResult(boolean startPasscodeForResult) {
        mStartPasscodeForResult = startPasscodeForResult;
    }

    public boolean getSkipPasscode() {
        return mSkipPasscode;
    }

    public void setSkipPasscode(boolean mSkipPasscode) {
        this.mSkipPasscode = mSkipPasscode;
    }

    public long getLastBackgroundTimestamp() {
        return mLastBackgroundTimestamp;
    }
}
