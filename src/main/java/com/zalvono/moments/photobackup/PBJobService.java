/*
 * Backs up device photos and videos as a JobIntentService. Each work intent goes through
 * onHandleWork into prepareBackup, which saves any folder choice made from a notification, loads
 * pending tasks from the media store into the task manager and, when queue, charge, network and
 * status allow, runs proceedUpload's blocking loop on the work thread. Status, error code, paused
 * flag and progress are static so static getters can read them, and every status change is
 * announced on EventBus. Receivers, media observers and the preference listener run on other
 * threads; they pause or resume through that shared state and wake the waiting loop with notify on
 * token. Reconnection runs as mHandler messages: startReconnect, doReconnect, then doLoginAction,
 * which posts FINISH on success or retries until failCount exceeds TEST_COUNT_MAX.
 */
package com.zalvono.moments.photobackup;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zalvono.moments.App;
import com.zalvono.moments.Common;
import com.zalvono.moments.R;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.network.ApiException;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.NetworkUtil;
import com.zalvono.moments.util.PermissionUtil;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.util.Utils;
import com.zalvono.moments.view.MainActivity;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PBJobService extends JobIntentService {
    private static final String LOG_TAG = PBJobService.class.getSimpleName();
    /**
     * Sent as arg1 of every RECONNECT message and handed to doReconnect and doLoginAction as their
     * delay argument.
     */
    public static final int RETRY_DELAY_START = 2000;
    /**
     * Every intent is enqueued under this single job id, so the JobIntentService handles them one
     * after another on its worker thread.
     */
    private static final int JOB_ID = 1002;
    public static final String PB_ACTION_ADD_SOURCE = "pb_action_add_source";
    public static final String PB_ACTION_IGNORE_SOURCE = "pb_action_ignore_source";
    public static final String PB_ACTION_ENTER_VIEW = "pb_action_enter_view";
    public static final String PB_ACTION_RETRY = "pb_action_retry";
    private static final String INTENT_KEY_FOLDER_PATH = "intent_key_folder_path";
    private static final String NOTIFICATION_CHANNEL_ID = "PBJobService";
    /**
     * getUploadItem checks a zero-length file again up to this many times, WAIT_FILE_TIME apart:
     * ten sleeps of 100 ms, about one second, before it gives up.
     */
    private static final int WAIT_FILE_COUNT = 10;
    private static final int WAIT_FILE_TIME = 100;

    /**
     * What codes for mHandler: RECONNECT carries delay in arg1 and fail count in arg2, and FINISH
     * marks a successful session check or login.
     */
    private static final int RECONNECT = 0;
    private static final int FINISH = 1;

    /**
     * startReconnect(1) begins at failCount 1, so login is tried with counts 1, 2 and 3; the call
     * with 4 exceeds this limit and sets ERROR_LOGIN_FAILED.
     */
    private static final int TEST_COUNT_MAX = 3;
    /**
     * Used twice: as the debounce delay of the media observers and as the sleep before
     * proceedUpload starts its loop.
     */
    private static final int DELAY_LOAD_JOBS_DURATION = 6000;

    private NotificationManager mNotiMgr;

    /**
     * Monitor the upload loop waits on while the status is RECONNECTING; mergeJob, resume and
     * doLoginAction's give-up path notify it.
     */
    private final Object token = new Object();

    /**
     * These statics outlive any one service instance, so the static getters below still report the
     * last state after the service is destroyed.
     */
    private static Common.ServiceStatus status = Common.ServiceStatus.STOP;
    private static int errorCode = -1;
    private static boolean isPaused;

    private PBTask currentTask;
    private PBTaskManager taskMgr;

    /**
     * One lock per media source; loadJobs uses tryLock, so a second load of the same source
     * returns at once instead of waiting or running twice.
     */
    private Map<PBUtils.MediaStoreSource, Lock> addJobLocks = new HashMap<>();

    private Disposable loginDisposable = null;

    /**
     * EXTRA_PLUGGED from the battery intent; validateChargeCondition treats only 0 as not
     * charging, so the -1 default for a missing extra counts as charging.
     */
    private int chargePlug;

    private static int progress = 0;
    /**
     * Counts successful uploads; after PERIOD_UPDATE_DIFF of them while the app is in the
     * foreground, checkUploadResult triggers an item diff and resets it.
     */
    private int taskCount = 0;
    private static int PERIOD_UPDATE_DIFF = 10;

    /**
     * Set once login retries are used up, which makes needRetryLogin false; prepareBackup clears
     * it again when it decides not to upload.
     */
    private static Boolean hadTriedRecoverFromLoginFail = false;

    /**
     * Acts only while a file is uploading: a failed wifi-only or charge-only check already pauses
     * through checkNetwork or checkCharge, and cancelPhotoBackup stops the running transfer too.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onPBConfigChangeListener = (sharedPreferences, key) -> {
        if (PBJobService.isUploading()) {
            ConnectionManager connectionManager = ConnectionManager.getInstance();
            switch (key) {
                case "upload_wifi_only":
                    if (!checkNetwork()) {
                        connectionManager.cancelPhotoBackup();
                    }
                    break;
                case "upload_photo_only":
                    checkPhotoOnly();
                    break;
                case "upload_charge_only":
                    if (!checkCharge()) {
                        connectionManager.cancelPhotoBackup();
                    }
                    break;
            }
        }
    };

    private ContentObserver externalImageObserver;
    private ContentObserver externalVideoObserver;
    private Handler mObserveMediaChangeHandler;
    /**
     * Its looper runs the debounced loadJobs calls from MediaObserver; onCreate starts the thread
     * before the Handler asks for its looper.
     */
    private final HandlerThread mObserveMediaChangeThread = new HandlerThread("ObserveMediaChange");

    /**
     * A null or empty action leaves the intent without one, and prepareBackup treats that as a
     * plain upload run.
     */
    public static Intent getStartIntent(Context context, @Nullable String action) {
        Intent intent = new Intent(context, PBJobService.class);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        return intent;
    }

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, PBJobService.class, JOB_ID, work);
    }

    /**
     * Runs on the JobIntentService worker thread; prepareBackup may block here in proceedUpload
     * for the whole upload, so later intents wait until it returns.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        prepareBackup(intent);
    }

    /**
     * A login failure still counts as retryable until doLoginAction marks retries as exhausted;
     * this lets such a status start or continue the upload loop.
     */
    private boolean needRetryLogin() {
        return status == Common.ServiceStatus.ERROR_LOGIN_FAILED && !triedFromLoginFail();
    }

    private Boolean triedFromLoginFail() {
        synchronized (hadTriedRecoverFromLoginFail) {
            return hadTriedRecoverFromLoginFail;
        }
    }

    private void setTriedRecoverFromLoginFail(boolean tryRecover) {
        synchronized (hadTriedRecoverFromLoginFail) {
            hadTriedRecoverFromLoginFail = tryRecover;
        }
    }

    public void prepareBackup(Intent intent) {
        // A null intent yields action "" and null extras, which match none of the branches below.
        String action = intent == null ? "" : intent.getAction();
        Bundle extras = intent == null ? null : intent.getExtras();

        // With backup switched off, the alarm is cancelled and nothing is loaded, so no upload
        // starts.
        if (!PBConfig.getBackupActivatedpref()) {
            updateStatus(Common.ServiceStatus.STOP);
            PBServiceAlarm.cancelServiceAlarm();
            stopSelf();
            return;
        }

        // All three notification actions record the path in the set of every external source; only
        // the add action also puts it in the backup folder and custom folder sets. Notification id
        // 0 is the one askToAddNewSource posts.
        if (PB_ACTION_ADD_SOURCE.equals(action) ||
                PB_ACTION_IGNORE_SOURCE.equals(action) ||
                PB_ACTION_ENTER_VIEW.equals(action)) {
            mNotiMgr.cancel(0);
            String path = extras.getString(INTENT_KEY_FOLDER_PATH);
            boolean isAdding = PB_ACTION_ADD_SOURCE.equals(action);

            // Each set is read, changed and written back through its setter.
            Set<String> backupSetPref = PBConfig.getAllExternalSourceSet();
            backupSetPref.add(path);
            PBConfig.setAllExternalSourceSet(backupSetPref);

            if (isAdding) {
                backupSetPref = PBConfig.getBackupFolderSetExternal();
                backupSetPref.add(path);
                PBConfig.setBackupFolderSetExternal(backupSetPref);

                backupSetPref = PBConfig.getBackupCustomFolderSetExternal();
                backupSetPref.add(path);
                PBConfig.setBackupCustomFolderSetExternal(backupSetPref);
            }
        } else if (PB_ACTION_RETRY.equals(action)) {
            updateStatus(Common.ServiceStatus.STARTED);
        }

        // Loading comes before the check so the queue size reflects the media store now;
        // loadAllJobs skips a source whose lock a debounced load already holds.
        loadAllJobs();
        PBServiceAlarm.resetServiceAlarm();

        // checkCharge and checkNetwork have side effects: they resume when met and pause
        // (checkNetwork also stops) when not, and short-circuiting runs them only for a non-empty
        // queue. Example: status ERROR_LOGIN_FAILED with retries not yet exhausted makes isError
        // true but needRetryLogin true, so the upload starts.
        if (taskMgr.getQueueSize() > 0 && checkCharge() && checkNetwork() && !isUploading() && !(isError() && !needRetryLogin())) {
            updateStatus(Common.ServiceStatus.STARTED);
            proceedUpload();
        } else {
            // Clearing the exhausted flag and the paused flag makes needRetryLogin true again, so
            // a later intent can retry a failed login.
            if (triedFromLoginFail()) {
                setTriedRecoverFromLoginFail(false);
                isPaused = false;
            }
            stopSelf();
        }
    }

    /**
     * Registration order matters: the handler thread must run before the observers can post to it,
     * and getBatteryStatus seeds chargePlug before the power receiver can call checkCharge.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mObserveMediaChangeThread.start();
        mObserveMediaChangeHandler = new Handler(mObserveMediaChangeThread.getLooper());

        externalImageObserver = new MediaObserver(PBUtils.MediaStoreSource.EXTERNAL_IMAGE);
        externalVideoObserver = new MediaObserver(PBUtils.MediaStoreSource.EXTERNAL_VIDEO);

        addJobLocks.put(PBUtils.MediaStoreSource.EXTERNAL_IMAGE, new ReentrantLock());
        addJobLocks.put(PBUtils.MediaStoreSource.EXTERNAL_VIDEO, new ReentrantLock());

        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, externalImageObserver);
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, externalVideoObserver);

        registerReceiver(mConnectionStatusListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        getBatteryStatus();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(mPowerStatusListener, filter);
        taskMgr = PBTaskManager.getInstance(PBJobService.this);
        PBConfig.getDefaultSharedPreferences().registerOnSharedPreferenceChangeListener(onPBConfigChangeListener);

        mNotiMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and later a notification must name an existing channel, so askToAddNewSource
        // relies on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            mNotiMgr.createNotificationChannel(channel);
        }

        EventBusHelper.register(this);
    }

    /**
     * Disposing the pending login keeps its callbacks from posting reconnect or finish messages
     * after teardown; quitting the thread drops any debounced loadJobs still pending.
     */
    @Override
    public void onDestroy() {
        if (loginDisposable != null && !loginDisposable.isDisposed()) {
            loginDisposable.dispose();
            loginDisposable = null;
        }

        unregisterReceiver(mConnectionStatusListener);
        unregisterReceiver(mPowerStatusListener);

        getContentResolver().unregisterContentObserver(externalImageObserver);
        getContentResolver().unregisterContentObserver(externalVideoObserver);
        mObserveMediaChangeThread.quit();

        PBConfig.getDefaultSharedPreferences().unregisterOnSharedPreferenceChangeListener(onPBConfigChangeListener);

        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    /**
     * Each PBServiceEvent carries its own work in action(); with ThreadMode.BACKGROUND, EventBus
     * runs it off the main thread when posted from there, otherwise on the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPBServiceEvent(PBServiceEvent event) {
        event.action();
    }

    /**
     * Wakes the loop waiting on token only when the task manager reports new tasks merged.
     */
    private int mergeJob(List<PBTask> jobList) {
        int count = taskMgr.mergeJob(jobList);
        if (count > 0) {
            synchronized (token) {
                token.notify();
            }
        }
        return count;
    }

    private void updateStatus(Common.ServiceStatus _status) {
        updateStatus(_status, -1);
    }

    /**
     * An error code of -1 means none; getStatusDescription shows a code only when it is above 0.
     */
    private void updateStatus(Common.ServiceStatus _status, int _errorCode) {
        PBJobService.status = _status;
        PBJobService.errorCode = _errorCode;
        taskMgr.updateStatus(_status);
        EventBus.getDefault().post(PBServiceEvent.upadateStatus());
    }

    private void setProgressZero() {
        EventBus.getDefault().post(PBServiceEvent.upadateProgress(0));
    }

    /**
     * resume is skipped while reconnecting or in error so it can't overwrite those statuses with
     * STARTED; a failed check pauses with NO_CHARGE.
     */
    private boolean checkCharge() {
        if (validateChargeCondition()) {
            if (!(status == Common.ServiceStatus.RECONNECTING || status.isError())) {
                resume();
            }
            return true;
        } else {
            pausePhotoBackup(Common.ServiceStatus.NO_CHARGE);
            return false;
        }
    }

    /**
     * Only a case-insensitive "heic" extension is refused, and only when the server reports no
     * HEIC support.
     */
    private boolean checkSupportsHEICFile(String path) {
        if (ConnectionManager.getInstance().supportsUploadHEICFile()) {
            // DSM support upload HEIC file
            return true;
        }

        String extension = Utils.getNameAndExtension(path)[1];
        return !extension.toLowerCase().equals("heic");
    }

    /**
     * Example: charge-only on and chargePlug 0 gives isNeedCharge true, so the result is false.
     */
    private boolean validateChargeCondition() {
        boolean isNeedCharge = PBConfig.getUploadChargeOnlyPref() && chargePlug == 0;
        return !isNeedCharge;
    }

    /**
     * Reads the plug state from the sticky BATTERY_CHANGED intent.
     */
    private void getBatteryStatus() {
        // registerReceiver with a null receiver just returns the sticky battery intent; chargePlug
        // keeps its old value if none is returned.
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus != null) {
            chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        }
    }

    /**
     * A null network status means the settings are met; otherwise the service pauses with
     * NO_NETWORK or NO_WIFI and stops.
     */
    private boolean checkNetwork() {
        Common.ServiceStatus networkStatus = getNetworkStatus();
        if (networkStatus == null) {
            if (!(status == Common.ServiceStatus.RECONNECTING || status.isError())) {
                resume();
            }
            return true;
        } else {
            pausePhotoBackup(networkStatus);
            stopSelf();
            return false;
        }
    }

    private boolean validateNetworkConditions() {
        return getNetworkStatus() == null;
    }

    /**
     * Returns null when usable. Example: wifi-only on mobile data gives connected but not wifi, so
     * NO_WIFI; without wifi-only and with no connection it gives NO_NETWORK.
     */
    @Nullable
    private Common.ServiceStatus getNetworkStatus() {
        boolean isNetworkConnected = NetworkUtil.isNetworkConnected(this);
        boolean isWifiOnly = PBConfig.getUploadWifipref();
        boolean isWifiConnected = NetworkUtil.isWifiConnected(this);
        boolean isNetworkSatisfied = isWifiOnly ? isWifiConnected : isNetworkConnected;

        if (!isNetworkSatisfied) {
            if (!isNetworkConnected) {
                return Common.ServiceStatus.NO_NETWORK;
            } else {
                return Common.ServiceStatus.NO_WIFI;
            }
        } else {
            return null;
        }
    }

    /**
     * Stops only the running transfer; a queued video is dropped later by the photo-only check in
     * proceedUpload.
     */
    private void checkPhotoOnly() {
        boolean photoOnly = PBConfig.getUploadPhotoOnlyPref();
        ConnectionManager manager = ConnectionManager.getInstance();
        ConnectionManager.PBTaskInfo info = manager.getCurrentPBTaskInfo();
        if (photoOnly && info.isForVideo()) {
            // cancel if photo only and now is video
            manager.cancelPhotoBackup();
        }
    }

    private final BroadcastReceiver mConnectionStatusListener = new BroadcastReceiver() {

        // CONNECTIVITY_ACTION is sticky, so registering delivers the last broadcast at once; that
        // first delivery is skipped and later ones re-run checkNetwork.
        private boolean hadIgnoredSticky = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (hadIgnoredSticky) {
                checkNetwork();
            } else {
                hadIgnoredSticky = true;
            }
        }
    };

    /**
     * Power connect and disconnect broadcasts don't carry the plug type, so it is read again from
     * the sticky battery intent first.
     */
    private final BroadcastReceiver mPowerStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getBatteryStatus();
            checkCharge();
        }
    };

    /**
     * The message is obtained before removeMessages, so only older queued RECONNECT messages are
     * dropped and this one is then sent.
     */
    private void startReconnect(int failCount) {
        updateStatus(Common.ServiceStatus.RECONNECTING);
        Message msg = mHandler.obtainMessage(RECONNECT);
        mHandler.removeMessages(RECONNECT);
        msg.arg1 = RETRY_DELAY_START;
        msg.arg2 = failCount;
        mHandler.sendMessage(msg);
    }

    /**
     * Created with the thread that builds the service, so messages run on the main looper. A
     * RECONNECT that arrives after the status has left RECONNECTING is ignored.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECONNECT:
                    if (status != Common.ServiceStatus.RECONNECTING) return;
                    int delay = msg.arg1;
                    int failCount = msg.arg2;
                    doReconnect(delay, failCount);
                    break;
                case FINISH:
                    updateStatus(Common.ServiceStatus.STARTED);
                    resume();
                    break;
            }
        }
    };

    /**
     * Sets the flag the upload loop checks, pauses the task manager and cancels any transfer in
     * progress.
     */
    private void pause() {
        isPaused = true;
        taskMgr.pause();
        ConnectionManager connectionManager = ConnectionManager.getInstance();
        connectionManager.cancelPhotoBackup();
    }

    /**
     * Only acts when paused: it restores STARTED and notifies token so a loop waiting in
     * RECONNECTING moves on.
     */
    private void resume() {
        if (isPaused()) {
            isPaused = false;
            taskMgr.resume();
            updateStatus(Common.ServiceStatus.STARTED);
            synchronized (token) {
                token.notify();
            }
        }
    }

    /**
     * With a null handler, onChange comes on a binder thread; the load itself is posted to
     * mObserveMediaChangeHandler.
     */
    private class MediaObserver extends ContentObserver {

        private final PBUtils.MediaStoreSource mSource;

        public MediaObserver(PBUtils.MediaStoreSource source) {
            super(null);
            mSource = source;
        }

        private final Runnable mLoadJobsRunnable = new Runnable() {
            @Override
            public void run() {
                loadJobs(mSource);
            }
        };

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Wait 6 sec. and check queue.
            mObserveMediaChangeHandler.removeCallbacks(mLoadJobsRunnable);
            // Removing and reposting makes a burst of changes produce one loadJobs call,
            // DELAY_LOAD_JOBS_DURATION after the last change.
            mObserveMediaChangeHandler.postDelayed(mLoadJobsRunnable, DELAY_LOAD_JOBS_DURATION);
        }
    }

    /**
     * Does nothing if another load of the same source holds the lock. Tasks for every backup
     * folder are merged; with backup source mode 3, each non-DCIM folder from the refreshed source
     * list that has pending tasks also gets an ask-to-add notification.
     */
    protected void loadJobs(PBUtils.MediaStoreSource source) {
        if (addJobLocks.get(source).tryLock()) {
            try {
                Set<String> folderSet = PBConfig.updateUploadSourceList(source);
                List<PBTask> jobList;
                Set<String> folderPref = PBConfig.getBackupFolderSetExternal();
                for (String path : folderPref) {
                    jobList = taskMgr.getUploadJobListForFolder(path, this, source);
                    mergeJob(jobList);
                }
                if (PBConfig.getBackupSourceMode() == 3) {
                    for (String path : folderSet) {
                        if (!PBUtils.isDCIMPath(path)) {
                            jobList = taskMgr.getUploadJobListForFolder(path, this, source);
                            if (jobList.size() > 0) {
                                askToAddNewSource(path);
                            }
                        }
                    }
                }
            } catch (SecurityException e) {
                // No external storage permission.
                pausePhotoBackup(Common.ServiceStatus.ERROR_NO_STORAGE_PERMISSION);
            } finally {
                // Unlock happens only in the branch where tryLock succeeded, so it always matches
                // a held lock.
                addJobLocks.get(source).unlock();
            }
        }
    }

    /**
     * Turning backup off during reconnection ends it with STOP; when the network doesn't meet the
     * settings, no login is tried and no further RECONNECT is posted here.
     */
    private void doReconnect(int delay, int failCount) {
        if (!PBConfig.getBackupActivatedpref()) {
            updateStatus(Common.ServiceStatus.STOP);
        } else {
            if (validateNetworkConditions()) {
                doLoginAction(delay, failCount);
            }
        }
    }

    /**
     * The session is checked on the io scheduler and a login runs only if it is dead; results come
     * back on the main thread. Success posts FINISH, failure posts RECONNECT with failCount plus
     * one, and past the limit the status becomes ERROR_LOGIN_FAILED and token is notified so the
     * loop wakes and then breaks.
     */
    private void doLoginAction(int delay, int failCount) {
        if (failCount > TEST_COUNT_MAX) {
            updateStatus(Common.ServiceStatus.ERROR_LOGIN_FAILED);
            setTriedRecoverFromLoginFail(true);
            synchronized (token) {
                token.notify();
            }
            return;
        }

        loginDisposable = ConnectionManager.getInstance().testSession()
                .flatMapCompletable(alive -> {
                    if (!alive) {
                        return ConnectionManager.getInstance().login();
                    } else {
                        return Completable.complete();
                    }
                })
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(() -> {
                    Message msg = mHandler.obtainMessage(FINISH);
                    mHandler.removeMessages(FINISH);
                    mHandler.sendMessage(msg);
                }, throwable -> {
                    startReconnect(failCount + 1);
                });
    }

    private void loadAllJobs() {
        loadJobs(PBUtils.MediaStoreSource.EXTERNAL_IMAGE);
        loadJobs(PBUtils.MediaStoreSource.EXTERNAL_VIDEO);
    }

    /**
     * Without an error code, -1 is stored, meaning none.
     */
    private void pausePhotoBackup(Common.ServiceStatus _status) {
        pausePhotoBackup(_status, -1);
    }

    /**
     * pause comes first so the running transfer is cancelled before the new status is posted and
     * the service asked to stop.
     */
    private void pausePhotoBackup(Common.ServiceStatus _status, int errorCode) {
        pause();
        updateStatus(_status, errorCode);
        stopSelf();

        SynoLog.i(LOG_TAG, "Backup paused, status = " + _status.name());
    }

    /**
     * The three PendingIntents share request code 0 but differ in action, so they stay distinct,
     * and FLAG_UPDATE_CURRENT puts this folder's path into their extras. Notification id 0 is
     * reused, so a new folder replaces the previous prompt.
     */
    private void askToAddNewSource(String path) {
        Intent intent = new Intent(this, PBBroadcastReceiver.class);
        intent.setAction(PB_ACTION_IGNORE_SOURCE);
        intent.putExtra(INTENT_KEY_FOLDER_PATH, path);
        PendingIntent pendingIgnore = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        intent = new Intent(this, PBBroadcastReceiver.class);
        intent.setAction(PB_ACTION_ADD_SOURCE);
        intent.putExtra(INTENT_KEY_FOLDER_PATH, path);
        PendingIntent pendingAdd = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        intent = Intent.makeRestartActivityTask(new ComponentName(this, MainActivity.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(PB_ACTION_ENTER_VIEW).putExtra(INTENT_KEY_FOLDER_PATH, path);
        PendingIntent pendingEnterView = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String folderName = PBUtils.getFolderNameOfFolderPath(path);
        // "{0}" in the string resource is replaced by the folder's name.
        String contentText = getString(R.string.str_ask_to_add_source).replace("{0}", folderName);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(getResources().getColor(R.color.primary_color))
                .setContentTitle(getString(R.string.str_photo_backup))
                .setContentText(getString(R.string.str_found_new_source))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .addAction(R.drawable.bt_no, getString(R.string.str_no), pendingIgnore)
                .addAction(R.drawable.bt_yes, getString(R.string.str_yes), pendingAdd)
                .setContentIntent(pendingEnterView)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);

        mNotiMgr.notify(0, builder.build());
    }

    /**
     * Reads the two columns by position in the order they were added to the projection. The media
     * store gives seconds, converted to milliseconds, and DATE_ADDED is used when DATE_MODIFIED is
     * -1; example: -1 and 1000 give 1,000,000 ms.
     */
    private long getFileModifiedTimeStamp(String _path, PBUtils.MediaStoreSource source) {
        List<String> projections = new ArrayList<>();
        projections.add(MediaStore.MediaColumns.DATE_MODIFIED);
        projections.add(MediaStore.MediaColumns.DATE_ADDED);

        List<String> clValues = PBUtils.loadDBDataByPath(this, source, _path, projections);
        long mTime = Long.parseLong(clValues.get(0));
        long aTime = Long.parseLong(clValues.get(1));

        return (mTime != -1) ? (mTime * 1000) : (aTime * 1000);
    }

    /**
     * Runs on the work thread until the queue is empty or the backup pauses, errors or stops.
     * STOP, NO_NETWORK and NO_CHARGE return without stopSelf; a pause or non-retryable error
     * breaks out to stopSelf; an empty queue leaves WAITING.
     */
    public void proceedUpload() {
        if (status == Common.ServiceStatus.UPLOADING) {
            return;
        }

        // Wait before starting the uploads.
        try {
            // An interrupt just shortens the wait; the loop starts anyway.
            Thread.sleep(DELAY_LOAD_JOBS_DURATION);
        } catch (InterruptedException e) {
        }

        while (true) {
            if (status == Common.ServiceStatus.STOP || status == Common.ServiceStatus.NO_NETWORK || status == Common.ServiceStatus.NO_CHARGE) {
                return;
            }

            // Blocks until mergeJob, resume or doLoginAction notifies token.
            if (status == Common.ServiceStatus.RECONNECTING) {
                synchronized (token) {
                    try {
                        token.wait();
                    } catch (InterruptedException e) {

                    }
                }
            }

            // NO_WIFI isn't in the return list above, but pausePhotoBackup sets isPaused along
            // with that status, so the loop ends here.
            if (isPaused || (isError() && !needRetryLogin())) {
                break;
            }

            // peek leaves the task at the head of the queue; the branches below take it off with
            // poll or report it through hasDoneUpload.
            currentTask = taskMgr.peek();

            if (!PermissionUtil.hasPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                pausePhotoBackup(Common.ServiceStatus.ERROR_NO_STORAGE_PERMISSION);
                // pausePhotoBackup sets isPaused, so the next pass breaks out of the loop.
                continue;
            }

            if (currentTask != null) {
                if(!PBConfig.getBackupActivatedpref()){
                    taskMgr.clear();
                    updateStatus(Common.ServiceStatus.STOP);
                    stopSelf();
                    return;
                }
                // A failed check has already paused with its status, so the next pass returns or
                // breaks.
                if (!checkNetwork() || !checkCharge())
                    continue;
            } else {
                updateStatus(Common.ServiceStatus.WAITING);
                progress = 0;
                return;
            }

            BackupItem item = null;

            String path = currentTask.getPath();
            PBUtils.MediaStoreSource source = currentTask.getSource();
            File file = new File(path);
            if (file.exists()) {
                // Get file mTime
                long mTime = getFileModifiedTimeStamp(path, source);

                // UPLOADING is set before the wait in getUploadItem, so the preference listener
                // treats this file as being uploaded.
                updateStatus(Common.ServiceStatus.UPLOADING);
                setProgressZero();

                // Create BackupItem and BackupResult
                item = getUploadItem(path, source, mTime);

                // A file that stays empty, or vanishes while waiting, is polled from the queue so
                // the loop moves on to the next task.
                if (item == null || item.getFileBody().getFileSize() == 0) {
                    taskMgr.poll();
                    continue;
                }

                boolean uploadPhotosOnly = PBConfig.getUploadPhotoOnlyPref();
                boolean isVideo = !source.isImage();

                String md5Value;
                try {
                    // When the hash can't be read, "FILE_DELETED" takes its place, which also
                    // keeps the record lookup below from matching it.
                    md5Value = PBUtils.readFileMD5(new File(path), true);
                } catch (IOException | NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    md5Value = "FILE_DELETED";
                }

                // Photo-only mode records the video as not uploaded and drops it from the queue.
                if (uploadPhotosOnly && isVideo) {
                    updateLastUploadTimeStamp(currentTask, md5Value, false);
                    taskMgr.poll();
                    continue;
                }
                if (!checkSupportsHEICFile(path)) {
                    updateLastUploadTimeStamp(currentTask, md5Value, false);
                    taskMgr.poll();
                    continue;
                }
                // A pause from another thread since the checks above makes the next pass break
                // without uploading.
                if (isPaused) {
                    continue;
                }

                // Do photo backup
                BackupResult result = null;
                // A known MD5 in the backup records gives result code 6 without a transfer, which
                // checkUploadResult records as uploaded.
                if (!"FILE_DELETED".equals(md5Value) && BackupRecordsUtil.getInstance().queryMD5Exist(md5Value)) {
                    result = new BackupResult(6, null);
                } else {
                    // DCIM files go under "DCIM"; any other file goes under the name of its
                    // folder.
                    if (PBUtils.isDCIMPath(path)) {
                        result = ConnectionManager.getInstance().doPhotoBackup("DCIM", item);
                    } else {
                        result = ConnectionManager.getInstance().doPhotoBackup(PBUtils.getFolderNameOfFilePath(path), item);
                    }
                }

                // Error handling
                if (!isPaused && currentTask != null) {
                    // A pause during the transfer skips result handling, so the task stays at the
                    // head of the queue for the next run.
                    checkUploadResult(result, item, md5Value);
                }
                currentTask = null;
            } else {
                // deleted file
                taskMgr.hasDoneUpload(currentTask, 3);
                // A file that no longer exists is reported with code 3 and recorded with
                // "FILE_DELETED".
                updateLastUploadTimeStamp(currentTask, "FILE_DELETED", false);
            }
        }
        stopSelf();
    }


    /**
     * Code 0 and code 6 finish the task and record it as uploaded; 0 also adds the local path to
     * ImageModel. Codes 10 and 12 drop the task as not uploaded, 12 also noting it as skipped, and
     * code 2 pauses and starts reconnecting from count 1. The other listed codes pause with their
     * matching error status.
     */
    private void checkUploadResult(BackupResult result, BackupItem item, String md5Value) {
        if (result.getResultCode() == 0) {
            taskMgr.hasDoneUpload(currentTask, 0);
            updateLastUploadTimeStamp(currentTask, md5Value, true);

            // The time is read again from the media store, not taken from the earlier value.
            ImageModel.getInstance().addLocalPath(item.getImageId(), item.getUnitId(), currentTask.getPath(), getFileModifiedTimeStamp(currentTask.getPath(), currentTask.getSource()));
            taskCount++;
            if (App.getInstance().isForeground() && taskCount >= PERIOD_UPDATE_DIFF) {
                taskCount = 0;
                ImageModel.getInstance().updateDiff(ConnectionManager.DiffTarget.ITEM_ONLY, false, null);
            }
        } else {
            if (result.getResultCode() == 6) {
                taskMgr.hasDoneUpload(currentTask, 6);
                updateLastUploadTimeStamp(currentTask, md5Value, true);
            } else if (result.getResultCode() == 3) {
                // Pause all backup at once when path error happens
                pausePhotoBackup(Common.ServiceStatus.ERROR_BAD_PATH);
            } else if (result.getResultCode() == 4) {
                // Code 4 and the codes after it each map to one error status; a code matching no
                // branch just falls through to the exception and event updates below.
                pausePhotoBackup(Common.ServiceStatus.ERROR_NO_PERMISSION);
            } else if (result.getResultCode() == 2) {
                if (!isPaused) {
                    pause();
                    startReconnect(1);
                }
            } else if (result.getResultCode() == 11) {
                pausePhotoBackup(Common.ServiceStatus.ERROR_NO_SUCH_API);
            } else if (result.getResultCode() == 1) {
                Exception exception = result.getException();
                if (exception instanceof ApiException) {
                    // The ApiException code is kept so getStatusDescription can show it.
                    pausePhotoBackup(Common.ServiceStatus.ERROR_UNKNOWN, ((ApiException) exception).getErrorCode());
                } else {
                    pausePhotoBackup(Common.ServiceStatus.ERROR_UNKNOWN);
                }
            } else if (result.getResultCode() == 5) {
                pausePhotoBackup(Common.ServiceStatus.ERROR_EXCEED_QUOTA);
            } else if (result.getResultCode() == 7) {
                pausePhotoBackup(Common.ServiceStatus.ERROR_SUBPATH_NO_PERMISSION);
            } else if (result.getResultCode() == 10) {
                // video not support, skip it
                updateLastUploadTimeStamp(currentTask, md5Value, false);
                // The task is dropped without a pause, so the loop moves on to the next file.
                taskMgr.poll();
            } else if (result.getResultCode() == 12) {
                BackupRecordsUtil.getInstance().insertSkippedFile(this, currentTask.getPath());
                updateLastUploadTimeStamp(currentTask, md5Value, false);
                taskMgr.poll();
            }

            if (result.getException() != null) {
                // Only the exception's class name is stored; getStatusDescription appends it for
                // ERROR_UNKNOWN when there is no error code.
                PBConfig.setLastBackupException(result.getException().getClass().getSimpleName());
            } else {
                PBConfig.clearLastBackupException();
            }

            EventBus.getDefault().post(PBServiceEvent.upadateProgress(0));
            EventBus.getDefault().post(PBServiceEvent.upadateStatus());
        }
    }

    /**
     * Reads the modified, added and changed times from PBUtils.loadATMtime by position and records
     * them with the MD5 and whether the file was uploaded.
     */
    private void updateLastUploadTimeStamp(PBTask task, String md5Value, boolean hasUploaded) {
        List<String> values = PBUtils.loadATMtime(PBJobService.this, task.getPath(), task.getSource());
        long mTime = Long.parseLong(values.get(0));
        long aTime = Long.parseLong(values.get(1));
        long cTime = Long.parseLong(values.get(2));
        BackupRecordsUtil.getInstance().addEntry(task.getPath(), mTime, aTime, cTime, md5Value,
                PBUtils.MediaStoreSourceToInt(task.getSource()), hasUploaded);
    }

    /**
     * Returns null when the file is missing or still empty after about one second of polling, and
     * a file that disappears while being polled ends the loop with size 0. The extension is the
     * text after the last dot, or "" when there is none, and the progress callback updates both
     * the static progress and the UI event.
     */
    @Nullable
    private BackupItem getUploadItem(String path, PBUtils.MediaStoreSource source, long mTime) {
        BackupItem item = null;
        File file = new File(path);
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            String filename = PBUtils.getFileNameNoExtensionFromPath(path);
            long fileSize = file.length();
            int counter = 1;
            while (fileSize == 0) {
                if (counter > WAIT_FILE_COUNT) {
                    return null;
                }
                counter++;
                try {
                    Thread.sleep(WAIT_FILE_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (file.exists()) {
                    fileSize = file.length();
                } else {
                    break;
                }
            }
            if (fileSize == 0) {
                return null;
            }
            int extensionStarPos = path.lastIndexOf(".");
            String extension = (extensionStarPos >= 0) ? path.substring(extensionStarPos + 1) : "";

            BackupFileBody fileBody = new BackupFileBody(file, uri.toString(), fileSize, path, value -> {
                EventBus.getDefault().post(PBServiceEvent.upadateProgress(value));
                progress = value;
            });

            item = new BackupItem(fileBody, filename, extension, source.getMediaType() == PBUtils.MediaType.VIDEO);
        }
        return item;
    }

    public static Common.ServiceStatus getStatus() {
        return status;
    }

    /**
     * Only ERROR_UNKNOWN gets extra detail: a positive error code fills the error_with_code
     * string; otherwise a stored exception name is appended in parentheses, for example "
     * (IOException)". Every other status returns its plain string.
     */
    public static String getStatusDescription() {
        String statusStr = status.getStatusStr();
        if (status.equals(Common.ServiceStatus.ERROR_UNKNOWN)) {
            if (errorCode > 0) {
                statusStr = App.getContext().getString(R.string.error_with_code, errorCode);
            } else {
                String extraErrorMsg = PBConfig.getLastBackupException();
                if (!extraErrorMsg.isEmpty()) {
                    statusStr = statusStr + String.format(" (%s)", extraErrorMsg);
                }
            }
            return statusStr;
        }
        return status.getStatusStr();
    }

    public static boolean isError() {
        return status.isError();
    }

    public static boolean isPathError() {
        return status.isPathError();
    }

    public static boolean hasStoragePermissionError() {
        return status.hasStoragePermissionError();
    }

    /**
     * Read by the upload loop and the static callers; pause and resume are the only writers
     * besides prepareBackup's reset.
     */
    public static boolean isPaused() {
        return isPaused;
    }

    public static boolean isStatusNoWifi() {
        return status.isStatusNoWifi();
    }

    public static boolean isStatusNoNetwork() {
        return status.isStatusNoNetwork();
    }

    public static boolean isStatusNoCharge() {
        return status.isStatusNoCharge();
    }

    public static boolean isUploading() {
        return status == Common.ServiceStatus.UPLOADING;
    }

    public static int getProgress() {
        return progress;
    }

    /**
     * Resets only the status; the error code, paused flag and progress keep their values.
     */
    public static void clearStatus() {
        status = Common.ServiceStatus.STOP;
    }
}
