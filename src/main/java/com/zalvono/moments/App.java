/*
 * Application subclass that sets up app-wide services at startup: consent and key store helpers,
 * HTTP context and migrations, relay entries, a Fresco image pipeline on a cookie-carrying HTTP
 * client, the photo backup library, and the cached team-library flag. A foreground/background
 * listener drives shared state: foregrounding, only after GDPR agreement, runs doOnForeground,
 * which sets isReallyForeground and refreshes server-side state when linked; backgrounding clears
 * that flag, drops Fresco memory caches and trims the thumbnail disk cache. The static instance
 * set in the constructor backs getContext, and Fresco request events reach an optional
 * PrefetchListener.
 */
package com.zalvono.moments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.multidex.MultiDex;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.ThumbCacheManager;
import com.zalvono.moments.model.ThumbPrefetchManager;
import com.zalvono.moments.network.AddCookiesInterceptor;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.network.ConnectivityReceiver;
import com.zalvono.moments.photobackup.PBConfig;
import com.zalvono.moments.photobackup.impl.MyBackupCallbackHandler;
import com.zalvono.moments.photobackup.impl.MyBackupDbManager;
import com.zalvono.moments.photobackup.impl.MyBackupSettings;
import com.zalvono.moments.photobackup.impl.MyBackupUploadManager;
import com.zalvono.moments.photobackup.impl.MyNotificationConfig;
import com.zalvono.moments.upload.UploadTaskManager;
import com.zalvono.moments.util.GDPRUtil;
import com.zalvono.moments.util.LanguageCheckUtil;
import com.zalvono.moments.util.MapUtil;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.sylib.passcode.PasscodeApplication;
import com.zalvono.sylib.security.KeyStoreHelper;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylib.trustdevice.TrustDeviceManager;
import com.zalvono.sylib.ui3.util.FileInfoHelper;
import com.zalvono.sylibx.gdprhelper.GDPRHelper;
import com.zalvono.syphotobackup.core.PBServiceManager;
import com.zalvono.syphotobackup.core.PowerStatusHelper;
import com.zalvono.syphotobackup.core.SyPhotoBackup;
import com.zalvono.syphotobackup.trigger.PBBroadcastReceiver;

import io.reactivex.Completable;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class App extends PasscodeApplication {

    static {
        // swallow undeliverable Rx errors
        RxJavaPlugins.setErrorHandler(throwable -> {
        });
    }

    /**
     * Fed to GDPRHelper.setShowDialogAfterUpdate in onCreate; as a compile-time constant it cannot
     * change at runtime.
     */
    private static final boolean GDPR_PROMOTE_AFTER_UPDATE = false;

    /**
     * Receives the start, success and failure callbacks of every Fresco request, forwarded by the
     * RequestListener from initFrescoReqListener; isPrefetch separates prefetch requests from
     * display loads.
     */
    public interface PrefetchListener {
        void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch);

        void onRequestFailure(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch);

        void onRequestStart(ImageRequest request, Object callerContext, String requestId, boolean isPrefetch);
    }

    private static String LOG_TAG = "App";

    /**
     * Assigned in the constructor, so it refers to the live Application before onCreate runs;
     * getContext dereferences it and throws NullPointerException if no App has been constructed
     * yet.
     */
    private static App instance;
    /**
     * In-memory copy of the in_team_lib_mode preference, loaded in onCreate and rewritten by
     * setInTeamLibMode; static so isInTeamLibMode needs no instance.
     */
    private static boolean mIsInTeamLibMode;

    /**
     * Null until setPrefetchListener is called; every forwarding callback checks it first, so
     * Fresco events are dropped while it is unset.
     */
    private PrefetchListener mPrefetchListener;

    public App() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SynoLog.d(LOG_TAG, " onCreate ");

        GDPRHelper.init(this, GDPRUtil.APP_TYPE, false);
        GDPRHelper.setShowDialogAfterUpdate(GDPR_PROMOTE_AFTER_UPDATE);

        // initFresco below builds its HTTP client through ConnectionManager, so the key store,
        // HTTP context and cookie migration are all set up before it runs.
        KeyStoreHelper.initDefaultSingleton(this);
        SyHttpClient.setContext(getApplicationContext());
        ConnectionManager.cookieMigrate(this);

        PBConfig.migrateExternalBackupFolderSet();

        TrustDeviceManager.migrateFromHelper(this);

        AndroidThreeTen.init(this);

        // Relay entries are keyed by this app's package name, one per scheme: http uses the dsm
        // tag and https uses dsm_https, both with the same ping path.
        String browserPkgName = getPackageName();
        RelayUtil.addRelayInfo(browserPkgName, "http",
                new String[] {"dsm"},
                new String[] {"/webman/pingpong.cgi"});

        RelayUtil.addRelayInfo(browserPkgName, "https",
                new String[] {"dsm_https"},
                new String[] {"/webman/pingpong.cgi"});

        // initFresco shuts down any existing pipeline before initialising, so it can be called
        // again later to rebuild Fresco.
        initFresco();
        initPhotoBackup();

        // Defaults to false when the preference was never written, for example on first launch.
        mIsInTeamLibMode =
                getSharedPreferences("setting_pref", MODE_PRIVATE).getBoolean("in_team_lib_mode", false);

        // The return value is discarded; the call just creates the singleton now instead of on
        // first use.
        UploadTaskManager.getInstance();
        MapUtil.initialize(this);
        FileInfoHelper.initInstance(getContext());

        // Foreground work runs only once GDPR terms are agreed; until then isReallyForeground
        // stays false and isForeground keeps reporting background.
        registerForegroundBackgroundListener(new ForegroundBackgroundListener() {
            @Override
            public void onForeground() {
                if (GDPRHelper.getAgreementInfo(getContext()).isAgreed()) {
                    doOnForeground();
                }
            }

            @Override
            public void onBackground() {
                // Cleared on every background event, even if doOnForeground never ran because
                // consent was missing.
                isReallyForeground = false;

                // release out memory cache when in background
                Fresco.getImagePipeline().clearMemoryCaches();

                // trim thumbnail disk cache
                Completable.defer(
                        () -> ThumbCacheManager.getInstance().trimCache()
                )
                        .subscribeOn(SchedulerProvider.io())
                        .subscribe();
            }
        });

        // No reference to the receiver is kept here, so it stays registered for the life of the
        // process.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(new ConnectivityReceiver(), filter);

        startPowerStatusDetector();
    }

    /**
     * True from doOnForeground until the next onBackground; isForeground returns this flag instead
     * of the parent's own state.
     */
    private boolean isReallyForeground = false;

    /**
     * Always marks the app foreground and broadcasts the relay-update action; every other refresh
     * step runs only while ConnectionManager reports a linked server.
     */
    public void doOnForeground() {
        isReallyForeground = true;
        Intent intent = new Intent();
        intent.setAction("com.zalvono.sylib.syhttp3.UPDATE_RELAY");
        sendBroadcast(intent);

        if (ConnectionManager.getInstance().isLinked()) {
            // defer creates the action at subscribe time, so getUserSettings runs on the io
            // scheduler; both outcomes are ignored, so a failure only skips this refresh.
            Completable.defer(
                    () ->
                            Completable.fromAction(() ->
                                    ConnectionManager.getInstance().getUserSettings(0, true))
            )
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(
                            () -> {
                                // get user settings check done
                            }, throwable -> {
                                // get user settings check failed
                            }
                    );

            // Runs on the calling thread, unlike the user-settings request above.
            LanguageCheckUtil.checkLanguageAndGetPhotoAddress(getContext());

            // The backup service is force-started only when both the app's own preference and the
            // backup library's settings say backup is activated.
            if (PBConfig.getBackupActivatedpref() && SyPhotoBackup.getBackupSettings().isBackupActivated()) {
                PBServiceManager.forceStartService();
            }

            // Re-evaluated on each foreground so prefetching can react to conditions that changed
            // while the app was in the background.
            ThumbPrefetchManager.getInstance().checkPrefetchConditions();

            // When the current locale differs from the one AlbumModel holds, the new one is stored
            // and the auto albums are flagged dirty.
            Locale currentLocale = getResources().getConfiguration().locale;
            if (AlbumModel.getInstance().locale != currentLocale) {
                AlbumModel.getInstance().locale = currentLocale;
                AlbumModel.getInstance().mIsAutoAlbumDirty = true;
            }

            // Guarded so that foregrounding never creates ImageModel just to refresh it; diffs are
            // requested only for an existing instance.
            if (ImageModel.isInitialized()) {
                ImageModel.getInstance().updateDiff(ConnectionManager.DiffTarget.BOTH, false, null);
            }
        }
    }

    /**
     * Rebuilds the pipeline from scratch on a ConnectionManager client with AddCookiesInterceptor
     * added, so image downloads send the session cookies.
     */
    public void initFresco() {

        if (Fresco.hasBeenInitialized()) {
            Fresco.shutDown();
        }

        // custom OkHttpClient
        SyHttpClient syHttpClient = ConnectionManager.createStandardHttpClient(
                30, null);
        syHttpClient.addInterceptor(new AddCookiesInterceptor());

        // A single listener is installed; it forwards to whatever mPrefetchListener is set at
        // event time, so the listener can change after Fresco is initialised.
        Set<RequestListener> req = new HashSet<>();
        req.add(initFrescoReqListener());

        // All three size limits are Long.MAX_VALUE, so size-based eviction never fires even on low
        // disk; trimming is left to ThumbCacheManager.trimCache on background.
        DiskCacheConfig mainCacheConfig = DiskCacheConfig.newBuilder(this)
                .setMaxCacheSize(Long.MAX_VALUE)
                .setMaxCacheSizeOnLowDiskSpace(Long.MAX_VALUE)
                .setMaxCacheSizeOnVeryLowDiskSpace(Long.MAX_VALUE)
                .setBaseDirectoryPath(new File(ThumbCacheManager.getMainCacheFolderPath()))
                .build();

        // Same unbounded limits for the small-image cache, stored in its own folder from
        // ThumbCacheManager.
        DiskCacheConfig smallCacheConfig = DiskCacheConfig.newBuilder(this)
                .setMaxCacheSize(Long.MAX_VALUE)
                .setMaxCacheSizeOnLowDiskSpace(Long.MAX_VALUE)
                .setMaxCacheSizeOnVeryLowDiskSpace(Long.MAX_VALUE)
                .setBaseDirectoryPath(new File(ThumbCacheManager.getSmallCacheFolderPath()))
                .build();

        // create pipeline config with OkHttpClient
        ImagePipelineConfig draweeConfig = OkHttpImagePipelineConfigFactory.newBuilder(this, syHttpClient.getClient())
                .setRequestListeners(req)
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(mainCacheConfig)
                .setSmallImageDiskCacheConfig(smallCacheConfig)
                .build();

        // init Fresco
        Fresco.initialize(this, draweeConfig);
    }

    /**
     * Supplies the backup library with its app-specific settings, callback handler, database and
     * upload managers; the threshold of 0 is passed through as given.
     */
    private void initPhotoBackup() {
        MyNotificationConfig notificationConfig = new MyNotificationConfig(this);
        SyPhotoBackup.init(new SyPhotoBackup.Config.Builder(getApplicationContext(), notificationConfig)
                .backupSettings(new MyBackupSettings())
                .callbackHandler(new MyBackupCallbackHandler())
                .databaseManager(new MyBackupDbManager(getApplicationContext()))
                .uploadManager(new MyBackupUploadManager())
                .foregroundBackupThreshold(0)
                .build()
        );
    }

    /**
     * Reports the GDPR-gated flag rather than raw activity visibility, so the app counts as
     * background until doOnForeground has run.
     */
    @Override
    public boolean isForeground() {
        return isReallyForeground;
    }

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can be loaded
     * by the startup code.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Returns the application context of the single instance; throws NullPointerException if
     * called before an App is constructed.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static boolean isInTeamLibMode() {
        return mIsInTeamLibMode;
    }

    /**
     * Returns false and writes nothing when the mode is already set; otherwise updates the cached
     * flag, persists it asynchronously with apply, and returns true. For example, calling with
     * true while already true returns false.
     */
    public static boolean setInTeamLibMode(boolean set) {
        if (mIsInTeamLibMode == set) return false;

        mIsInTeamLibMode = set;
        App.getInstance().getSharedPreferences("setting_pref", MODE_PRIVATE)
                .edit().putBoolean("in_team_lib_mode", set).apply();
        return true;
    }

    /**
     * Only start, success and failure are forwarded; cancellation and producer events are dropped,
     * and requiresExtraMap returns false, so Fresco need not build extra maps for this listener.
     */
    private RequestListener initFrescoReqListener() {
        return new RequestListener() {
            @Override
            public void onRequestStart(ImageRequest request, Object callerContext, String requestId, boolean isPrefetch) {
                if (mPrefetchListener != null) {
                    mPrefetchListener.onRequestStart(request, callerContext, requestId, isPrefetch);
                }
            }

            @Override
            public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
                if (mPrefetchListener != null) {
                    mPrefetchListener.onRequestSuccess(request, requestId, isPrefetch);
                }
            }

            @Override
            public void onRequestFailure(final ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch) {
                if (mPrefetchListener != null) {
                    mPrefetchListener.onRequestFailure(request, requestId, throwable, isPrefetch);
                }
            }

            @Override
            public void onRequestCancellation(String requestId) {
            }

            @Override
            public void onProducerStart(String requestId, String producerName) {
            }

            @Override
            public void onProducerEvent(String requestId, String producerName, String eventName) {
            }

            @Override
            public void onProducerFinishWithSuccess(String requestId, String producerName, Map<String, String> extraMap) {
            }

            @Override
            public void onProducerFinishWithFailure(String requestId, String producerName, Throwable t, Map<String, String> extraMap) {
            }

            @Override
            public void onProducerFinishWithCancellation(String requestId, String producerName, Map<String, String> extraMap) {
            }

            @Override
            public boolean requiresExtraMap(String requestId) {
                return false;
            }

            @Override
            public void onUltimateProducerReached(String requestId, String producerName, boolean successful) {
            }
        };
    }

    /**
     * The callback acts only when isCharged is true, broadcasting the backup library's
     * charge-available intent; no reference to the detector is kept here.
     */
    private void startPowerStatusDetector() {
        PowerStatusHelper detector = new PowerStatusHelper(isCharged -> {
            if (isCharged) {
                sendBroadcast(PBBroadcastReceiver.Companion.getChargeAvailableIntent(App.this));
            }
        });
        detector.register(App.this);
    }

    /**
     * Replaces any earlier listener, since only one is held; passing null stops forwarding.
     */
    public void setPrefetchListener(PrefetchListener l) {
        mPrefetchListener = l;
    }
}
