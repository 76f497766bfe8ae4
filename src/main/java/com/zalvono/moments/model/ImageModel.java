package com.zalvono.moments.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;

import com.zalvono.moments.App;
import com.zalvono.moments.Common;
import com.zalvono.moments.R;
import com.zalvono.moments.database.GeneralDbHelper;
import com.zalvono.moments.model.item.DateItem;
import com.zalvono.moments.model.item.ImageInfoItem;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.model.item.LocalPathItem;
import com.zalvono.moments.model.item.SearchHistoryItem;
import com.zalvono.moments.network.ApiException;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.network.vo.DiffVo;
import com.zalvono.moments.network.vo.EnhancementData;
import com.zalvono.moments.network.vo.ImageVo;
import com.zalvono.moments.network.vo.ListFaceVo;
import com.zalvono.moments.network.vo.TimelineVo;
import com.zalvono.moments.upload.UploadUtil;
import com.zalvono.moments.util.CacheUtils;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SimpleAlertDialog;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.util.Utils;
import com.zalvono.moments.viewmodel.SmartToggleHelper;
import com.zalvono.moments.viewmodel.ToggleRecord;
import com.zalvono.moments.viewmodel.event.RefreshForYouTabEvent;
import com.zalvono.moments.viewmodel.event.SearchHistoryEvent;
import com.zalvono.moments.viewmodel.event.ShowWizardEvent;
import com.zalvono.moments.viewmodel.event.TimelineEvent;
import com.zalvono.sylib.util.IOUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class ImageModel {

    /**
     * Guards the merge and re-index work in toTimelineItems, timeline clearing, id-based removal
     * and position lookups; toTimelineItems takes it for whatever list it is given, so smart and
     * search merges wait on it as well.
     */
    public static final Object timelineLock = new Object();

    /**
     * Granularity codes passed to calculateLocation as timelineType (LEVEL_1 year, LEVEL_2 month,
     * LEVEL_3 day) and also used as address depth levels there; LEVEL_4 and LEVEL_6 serve only as
     * depth limits.
     */
    private final int LEVEL_1 = 1;
    private final int LEVEL_2 = 2;
    private final int LEVEL_3 = 3;
    private final int LEVEL_4 = 4;
    private final int LEVEL_5 = 5;
    private final int LEVEL_6 = 6;

    /**
     * List identifiers for callers; inside this class only LIST_SUBJECT_SHARED_WITH_ME is tested,
     * by isListSharedWithMe.
     */
    public static final int LIST_SUBJECT_TIMELINE = 0;
    public static final int LIST_SUBJECT_SMART = 1;
    public static final int LIST_SUBJECT_NORMAL = 2;
    public static final int LIST_SUBJECT_SEARCH = 3;
    public static final int LIST_SUBJECT_VIDEO = 4;
    public static final int LIST_SUBJECT_SHARED_WITH_ME = 5;
    public static final int LIST_SUBJECT_RECENTLY_ADDED = 6;
    public static final int LIST_SUBJECT_FILTER_ITEM = 7;

    /**
     * Set when a timeline load or item diff starts and cleared by fetchComplete, a successful full
     * fetch or a local-only load; listTimelineImage and updateDiff refuse to start while it is
     * set.
     */
    private boolean bIsRefreshingTimelineImageItems = false;
    /**
     * True only while a batch is merged or a server page is written, so
     * isRefreshingTimelineImageItems also covers that short window after the main flag is cleared.
     */
    private boolean bIsHandlingTimelineImageItems = false;
    /**
     * Becomes true when the first batch reaches the timeline subscriber; a freeze only takes
     * effect once it is set, and clearPhotoLists resets it.
     */
    private boolean bFirstTimelineImageDataReady = false;
    /**
     * The ranges built in getLocation use GMT, so a day runs from midnight to midnight GMT
     * whatever the device zone is.
     */
    private final TimeZone DEFAULT_TIMEZONE = TimeZone.getTimeZone("GMT");

    private static final String LOG_TAG = ImageModel.class.getSimpleName();

    /**
     * Authority passed to FileProvider.getUriForFile in getGrantedPermissionFileUri; it has to
     * match a provider declared for the app or that call throws.
     */
    public static final String AUTHORITY = "com.zalvono.moments.cn.fileprovider";
    /**
     * Set by getInstance, cleared by dropInstance.
     */
    private static ImageModel instance = null;

    private GeneralDbHelper dbHelper;

    public static final int TIMELINE_VIEWMODE_NONE = 0;
    public static final int TIMELINE_VIEWMODE_YEAR = 1;
    public static final int TIMELINE_VIEWMODE_MONTH = 2;
    public static final int TIMELINE_VIEWMODE_DAY = 3;
    public static final int TIMELINE_VIEWMODE_DEFAULT = TIMELINE_VIEWMODE_DAY;

    /**
     * Category and id of the smart list now shown; -1 means none, which makes the next
     * listSmartContent skip its cached shortcut. Server pages for any other category or id are
     * ignored.
     */
    private int mCurrentViewingCategory = -1;
    private int mCurrentViewingCategoryId = -1;
    /**
     * Album whose contents listManualContent is loading; pages for other album ids are not merged
     * into the list.
     */
    private int mCurrentViewingAlbumId = -1;
    /**
     * The list timeline subscribers receive; when a freeze ends it is replaced by mTempTimeline.
     */
    private List<ImageItem> mTimelineImageItems;

    /**
     * Requested freeze state; it only takes effect together with bFirstTimelineImageDataReady, see
     * isFreeze.
     */
    private boolean mIsTimelineFreezedWithData = false;
    /**
     * While frozen, every timeline write goes here instead of mTimelineImageItems; it is created
     * as a copy when the freeze starts.
     */
    private List<ImageItem> mTempTimeline = null;

    /**
     * Server items subject used to retrieve data from server
     */
    final Subject<List<ImageItem>> serverTimelineItemsObservable = PublishSubject.create();

    /**
     * Subscription to the connection manager's paged timeline subject, made once in
     * fetchTimelineList when the local DB has no rows.
     */
    private Disposable mTimelineLoadMoreDisposable;
    /**
     * Subscription to serverTimelineItemsObservable made by the first listTimelineImage call; it
     * lives until unSubscribeAll or clearPhotoLists disposes it.
     */
    private Disposable mTimelineFromServerDisposable;
    /**
     * Pending wait for a valid session after a permission error; any older wait is disposed before
     * a new one is stored, so only one retry is queued.
     */
    private Disposable sessionValidDisposible = null;

    private Disposable mAlbumContentLoadMoreDisposable;

    private Disposable mVideoLoadMoreDisposable;
    private Disposable mSmartContentLoadMoreDisposable;
    private Disposable mSharedWithMeLoadMoreDisposable;
    private Disposable mListRecentlyAddedDisposable;

    /**
     * Backing lists for the other views; several are replaced wholesale by setters or load
     * results, so a reference taken from a getter can go stale after the next load.
     */
    private List<ImageItem> mManualImageItems;
    private List<ImageItem> mSmartImageItems;
    private List<ImageItem> mSearchImageItems;
    private List<ImageItem> mSharedWithMeImageItems;
    private List<ImageItem> mRecentlyAddedImageItems;
    private List<ImageItem> mFilteredItems;
    /**
     * Records which days of the smart or search list are expanded to their full timeline content;
     * several removal paths use it without a null check, so getSmartToggleHelper must have created
     * it first.
     */
    private SmartToggleHelper mSmartToggleHelper;

    /**
     * Subject used to notify/update the data in Timeline/Smart Category list
     */
    private final Subject<List<ImageItem>> mSubjectTimelineImageItems;
    /**
     * All subjects are PublishSubjects, so a late subscriber gets the current list only through
     * the startWith in the matching getter.
     */
    private final Subject<List<ImageItem>> mSubjectManualImageItems;
    private final Subject<List<ImageItem>> mSubjectSmartCategoryImageItems;
    private final Subject<List<ImageItem>> mSubjectSearchImageItems;
    private final Subject<List<ImageItem>> mSubjectVideoImageItems;
    private final Subject<List<ImageItem>> mSubjectSharedWithMeImageItems;
    private final Subject<List<ImageItem>> mSubjectRecentlyAddedImageItems;

    /**
     * mSearchContentObservableDisposable listens for result pages and mSearchContentDisposable
     * runs the request; disposeSearchContent cancels both before a new search starts.
     */
    private Disposable mSearchContentDisposable;
    private Disposable mSearchContentObservableDisposable;

    /**
     * Disposes the subscriptions, drops the instance and returns the DB wipe, which the caller's
     * chain runs. The wipe empties the album table too, so the album model starts over as well.
     */
    public static Completable clearData() {
        dropInstance();
        // A model made while the wipe is pending has read the old items, so it is dropped again.
        return new GeneralDbHelper().removeAllItems().andThen(Completable.fromAction(ImageModel::dropInstance));
    }

    /**
     * Besides unsubscribing the instance, it always clears AlbumModel, even when no instance
     * exists.
     */
    private static void dropInstance() {
        if (instance != null) {
            instance.unSubscribeAll();
            instance = null;
        }
        AlbumModel.clearData();
    }

    /**
     * Double-checked creation under the class lock; the first call also starts the timeline load,
     * because the constructor calls initTimelineDataset.
     */
    public static ImageModel getInstance() {
        if (instance == null) {
            synchronized (ImageModel.class) {
                if (instance == null) {
                    instance = new ImageModel();
                }
            }
        }
        return instance;
    }

    /**
     * Lets callers test for the singleton without creating it, which getInstance would do and
     * thereby start a load.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    private ImageModel() {
        SynoLog.i(LOG_TAG, " construct");
        dbHelper = new GeneralDbHelper();

        mTimelineImageItems = new ArrayList<>();

        mManualImageItems = new ArrayList<>();
        mSmartImageItems = new ArrayList<>();
        mSearchImageItems = new ArrayList<>();
        mSharedWithMeImageItems = new ArrayList<>();
        mRecentlyAddedImageItems = new ArrayList<>();
        mFilteredItems = new ArrayList<>();

        mSubjectTimelineImageItems = PublishSubject.create();
        mSubjectManualImageItems = PublishSubject.create();
        mSubjectSmartCategoryImageItems = PublishSubject.create();
        mSubjectSearchImageItems = PublishSubject.create();
        mSubjectVideoImageItems = PublishSubject.create();
        mSubjectSharedWithMeImageItems = PublishSubject.create();
        mSubjectRecentlyAddedImageItems = PublishSubject.create();

        // Must stay last: it notifies the timeline subject and reads the writable list, so every
        // list and subject above has to exist already.
        initTimelineDataset();
    }

    /**
     * Disposes the load subscriptions held in the timeline, album, smart, search and
     * shared-with-me fields and nulls them, so a later load builds fresh ones; the video,
     * recently-added and session-wait subscriptions are not touched here.
     */
    private void unSubscribeAll() {
        if (mTimelineLoadMoreDisposable != null) {
            mTimelineLoadMoreDisposable.dispose();
            mTimelineLoadMoreDisposable = null;
        }
        if (mTimelineFromServerDisposable != null) {
            mTimelineFromServerDisposable.dispose();
            mTimelineFromServerDisposable = null;
        }
        if (mAlbumContentLoadMoreDisposable != null) {
            mAlbumContentLoadMoreDisposable.dispose();
            mAlbumContentLoadMoreDisposable = null;
        }
        if (mSmartContentLoadMoreDisposable != null) {
            mSmartContentLoadMoreDisposable.dispose();
            mSmartContentLoadMoreDisposable = null;
        }
        if (mSearchContentObservableDisposable != null) {
            mSearchContentObservableDisposable.dispose();
            mSearchContentObservableDisposable = null;
        }
        if (mSearchContentDisposable != null) {
            mSearchContentDisposable.dispose();
            mSearchContentDisposable = null;
        }
        if (mSharedWithMeLoadMoreDisposable != null) {
            mSharedWithMeLoadMoreDisposable.dispose();
            mSharedWithMeLoadMoreDisposable = null;
        }
    }

    /**
     * PublishSubject does not replay, so startWith hands each new subscriber the list referenced
     * at this call before any later emission.
     */
    public Observable<List<ImageItem>> getObservableTimelineList() {
        return mSubjectTimelineImageItems.startWith(mTimelineImageItems);
    }

    /**
     * Suppressed while frozen; updateFreezeData sends one notification when the freeze ends.
     */
    public void notifyTimelineListChanged() {
        if (!isFreeze()) {
            mSubjectTimelineImageItems.onNext(mTimelineImageItems);
        }
    }

    /**
     * Only a real change is acted on; before the first data arrives the flag is just stored, and
     * the listTimelineImage subscriber applies it when that data comes.
     */
    public void setFreezeTimeline(boolean freeze) {
        if (mIsTimelineFreezedWithData != freeze) {
            mIsTimelineFreezedWithData = freeze;
            if (bFirstTimelineImageDataReady) {
                updateFreezeData();
            }
        }
    }

    /**
     * A freeze counts only after first data is ready, so the initial load always reaches
     * subscribers.
     */
    private boolean isFreeze() {
        return mIsTimelineFreezedWithData && bFirstTimelineImageDataReady;
    }

    /**
     * Freezing copies the live list so later writes go to the copy; unfreezing swaps the copy in
     * and notifies once with everything written in between.
     */
    private void updateFreezeData() {
        if (isFreeze()) {
            mTempTimeline = new ArrayList<>(mTimelineImageItems);
        } else {
            mTimelineImageItems = mTempTimeline;
            notifyTimelineListChanged();
        }
    }

    /**
     * Every merge and removal writes through here, so while frozen updates pile up in
     * mTempTimeline and subscribers keep the list they already have.
     */
    private List<ImageItem> getWritableTimelineList() {
        if (isFreeze()) {
            return mTempTimeline;
        } else {
            return mTimelineImageItems;
        }
    }

    public boolean isFirstTimelineImageDataReady() {
        return bFirstTimelineImageDataReady;
    }

    /**
     * True while a refresh is running or a batch is being merged.
     */
    public boolean isRefreshingTimelineImageItems() {
        SynoLog.i(LOG_TAG, " isRefreshingTimelineImageItems, bIsRefreshingTimelineImageItems: " + bIsRefreshingTimelineImageItems + " , bIsHandlingTimelineImageItems:" + bIsHandlingTimelineImageItems);
        return bIsRefreshingTimelineImageItems || bIsHandlingTimelineImageItems;
    }

    /**
     * Short form in which a forced refresh also forces an adapter update.
     */
    public void listTimelineImage(boolean forceRefresh, final boolean notifyOnErr, final OnCompleteListener completeListener) {
        listTimelineImage(forceRefresh, forceRefresh, notifyOnErr, completeListener);
    }

    /**
     * Starts or refreshes the timeline. The library mode is captured first so batches arriving
     * after a library switch are dropped. If a refresh is already running the listener is
     * completed at once; if nothing forces work and the list already has items, the call returns
     * without calling the listener.
     */
    public void listTimelineImage(boolean updateAdapter, final boolean forceRefresh, final boolean notifyOnErr, final OnCompleteListener completeListener) {
        SynoLog.i(LOG_TAG, " listTimelineImage , forceRefresh = " + forceRefresh);
        final boolean currentMode = App.isInTeamLibMode();
        if (bIsRefreshingTimelineImageItems) {
            SynoLog.d(LOG_TAG, " isRefreshingTimelineImageItems, just return");
            handleComplete(completeListener);
            return;
        }

        // Starts the one-time 360 and live fetches on the io scheduler; this call does not wait
        // for them.
        updateItems();

        // Example: updateAdapter and forceRefresh both false with 500 items in the writable list
        // returns here; the same call on an empty list sets the flag and loads.
        if (updateAdapter || forceRefresh || getWritableTimelineList().size() <= 0 ) {
            bIsRefreshingTimelineImageItems = true;
        } else {
            return;
        }
        // Created once; the listener and mode captured here belong to the call that made the
        // subscription, and later calls reuse it with those values.
        if (mTimelineFromServerDisposable == null) {
            mTimelineFromServerDisposable = serverTimelineItemsObservable.subscribeOn(SchedulerProvider.io()).observeOn(SchedulerProvider.io())
                    .subscribe(imageItems -> {
                        bIsHandlingTimelineImageItems = true;

                        // A batch produced for the other library is discarded, but it still ends
                        // the refresh.
                        if (App.isInTeamLibMode() != currentMode) {
                            fetchComplete(completeListener);
                            bIsHandlingTimelineImageItems = false;
                            return;
                        }

                        SynoLog.i(LOG_TAG, " Observable listTimelineImage accept item size = " + imageItems.size() + " , first item id = " + ((imageItems.size() > 0) ? imageItems.get(0).getId() : "null"));

                        // Merges into whichever list is writable, so while frozen the batch lands
                        // in mTempTimeline.
                        toTimelineItems(getWritableTimelineList(), imageItems, false);
                        bIsHandlingTimelineImageItems = false;

                        // First data while a freeze is already requested: notify with it before
                        // marking ready, because afterwards isFreeze would suppress the
                        // notification, then start the freeze copy.
                        if (mIsTimelineFreezedWithData && !bFirstTimelineImageDataReady) {
                            notifyTimelineListChanged();
                            bFirstTimelineImageDataReady = true;
                            updateFreezeData();
                        } else {
                            bFirstTimelineImageDataReady = true;
                            notifyTimelineListChanged();
                        }
                        // An empty batch is the end-of-load signal sent by fetchTimelineList and
                        // by the server page error path.
                        if (imageItems.size() <= 0) {
                            fetchComplete(completeListener);
                        }
                        ThumbPrefetchManager.getInstance().addPrefetchItems(imageItems);
                    });
        }

        // Produces the batches the subscription above consumes.
        fetchTimelineList(forceRefresh, notifyOnErr, completeListener);
    }

    /**
     * Per-library flag, default true. It is false only while a full server fetch is running, so a
     * fetch that never finished leaves it false and the next initTimelineDataset wipes the partial
     * image rows.
     */
    public boolean isDatabaseReady() {
        return App.getContext().getSharedPreferences("setting_pref", 0).getBoolean((App.isInTeamLibMode() ? "pref_team_item_database_ready" : "pref_item_database_ready"), true);
    }

    private void setDatabaseReady(boolean ready) {
        App.getContext().getSharedPreferences("setting_pref", 0).edit().putBoolean((App.isInTeamLibMode() ? "pref_team_item_database_ready" : "pref_item_database_ready"), ready).apply();
    }

    /**
     * Wipes image rows and the in-memory timeline when the last full fetch did not finish, then
     * loads with an adapter update, no forced refresh, no error display and no listener.
     */
    public void initTimelineDataset() {

        if (!isDatabaseReady()) {
            dbHelper.removeImageItems();
            setDatabaseReady(true);
            synchronized (timelineLock) {
                mTimelineImageItems.clear();
                notifyTimelineListChanged();
            }
        }

        listTimelineImage(true, false, null);
    }

    /**
     * Fetch timeline list from local DB or Server
     *
     * @param forceRefresh      Whether to force refresh from server or not
     * @param completeListener  Callback when refresh terminates locally
     */
    private void fetchTimelineList(boolean forceRefresh, final boolean showError, OnCompleteListener completeListener) {
        SynoLog.d(LOG_TAG, " fetchTimelineList");

        // While a full fetch is running the DB is partial, so nothing is read from it.
        if (!isDatabaseReady()) {
            return;
        }

        // The local row count picks the path: none means a full server fetch; some means show them
        // and, when forced, fetch only the item diff.
        Single.defer((Callable<Single<List<ImageItem>>>) () -> dbHelper.queryTimelinePhotos(Common.isShowDriveItem(App.getContext()))).subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.io())
                .subscribe(localTimelineItems -> {
                    if (localTimelineItems.size() == 0) {
                        // Subscribed only once; the pages of every later full fetch arrive through
                        // this same subscription.
                        if (mTimelineLoadMoreDisposable == null) {
                            SynoLog.d(LOG_TAG, " subscribe newItemsFromServerObservable ");
                            mTimelineLoadMoreDisposable = ConnectionManager.getInstance().getFetchTimelineListSubject().observeOn(SchedulerProvider.io()).subscribe(imageVos -> {
                                bIsHandlingTimelineImageItems = true;
                                SynoLog.d(LOG_TAG, String.format("Received load more items, offset = %d", imageVos.getOffset()));

                                // Offset 0 starts a new full listing, so the list, the simple
                                // header data and the image rows are cleared before the first page
                                // is stored.
                                if (imageVos.getOffset() == 0) {
                                    getWritableTimelineList().clear();
                                    SimpleTimelineHeaderModel.clearData();
                                    dbHelper.removeImageItems();
                                }
                                addItemsToDb(imageVos.getList());

                                List<ImageItem> newServerItems = ImageItem.voListToImageList(imageVos.getList(), false, Common.isShowDriveItem(App.getContext()));
                                bIsHandlingTimelineImageItems = false;

                                SynoLog.i(LOG_TAG, " send server items to observer, size: " + newServerItems.size());
                                // The page is merged by the listTimelineImage subscriber, not
                                // here.
                                serverTimelineItemsObservable.onNext(newServerItems);
                            }, throwable -> {
                                SynoLog.e(LOG_TAG, "err", throwable);
                                bIsHandlingTimelineImageItems = false;
                                fetchComplete(completeListener);
                                // The empty batch also reaches the merge subscriber, which treats
                                // it as end of load.
                                serverTimelineItemsObservable.onNext(new ArrayList<>());
                            });
                        }

                        // Called after the page subscription above is in place, so pages are
                        // requested only once something listens for them.
                        fetchTimelineListFromServer(completeListener);
                    } else {
                        // Clearing first makes toTimelineItems take the local rows as a fresh set
                        // instead of merging them into the old list.
                        getWritableTimelineList().clear();
                        SynoLog.i(LOG_TAG, " send local timeline list to observer");
                        serverTimelineItemsObservable.onNext(localTimelineItems);

                        SynoLog.i(LOG_TAG, " local items count =  " + localTimelineItems.size() + " , forceRefresh: " + forceRefresh);
                        // The flag is cleared before updateDiff because updateDiff returns at once
                        // while it is set; updateDiff sets it again for the item diff.
                        if (forceRefresh) {
                            bIsRefreshingTimelineImageItems = false;
                            updateDiff(ConnectionManager.DiffTarget.ITEM_ONLY, showError, completeListener);
                        } else {
                            bIsRefreshingTimelineImageItems = false;
                            SynoLog.i(LOG_TAG, " send empty timeline list to observer");
                            // An empty batch tells the merge subscriber the load is done.
                            serverTimelineItemsObservable.onNext(Collections.emptyList());
                        }
                    }
                }, throwable -> {
                    SynoLog.w(LOG_TAG, " db queryTimelinePhotos fail: " + throwable);
                    throwable.printStackTrace();
                    fetchComplete(completeListener);
                });
    }

    /**
     * Fetches the 360 and live item sets once each, for every option the server supports, and
     * feeds them through updateImageItems. Steps are chained with andThen so they run one after
     * another; the done flag is committed on the ui scheduler only after its fetch succeeds, so a
     * failed fetch is tried again on the next call.
     */
    private void updateItems() {
        final String options[] = {"360", "live"};
        final String keys[] = {"key_360_fetched", "key_live_fetched"};
        final boolean supported[] = {ConnectionManager.getInstance().supports360(), ConnectionManager.getInstance().supportsUnits()};
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        Completable completable = Completable.complete();
        // Example: 360 supported and not yet fetched, live unsupported: only the 360 step is
        // chained. With both already fetched nothing is chained and the complete Completable
        // finishes at once.
        for (int i = 0; i < keys.length; ++i) {
            final String key = keys[i];
            final String option = options[i];
            if (supported[i] && !pref.getBoolean(key, false)) {
                completable = completable.andThen(Completable.complete().observeOn(SchedulerProvider.io()).andThen(Completable.fromAction(() -> {
                    List<ImageVo> imageVos = ConnectionManager.getInstance().getItems(option);
                    ImageModel.getInstance().updateImageItems(imageVos);
                }))
                        .observeOn(SchedulerProvider.ui())
                        .andThen(Completable.fromAction(() -> pref.edit().putBoolean(key, true).commit())));
            }
        }

        completable.subscribe(
                () -> {
                },
                t -> Log.e(LOG_TAG, "error", t)
        );
    }

    /**
     * Full download of the timeline. The DB is marked not ready for the whole run; pages reach the
     * list through the subject subscribed in fetchTimelineList, and this chain only reports
     * overall success or failure.
     */
    private void fetchTimelineListFromServer(OnCompleteListener completeListener) {
        SynoLog.d(LOG_TAG, " fetchTimelineListFromServer");
        setDatabaseReady(false);

        // Drops a retry wait left from an earlier failure, so only one is active.
        if (sessionValidDisposible != null) {
            sessionValidDisposible.dispose();
            sessionValidDisposible = null;
        }

        // Runs on io in this order: user settings, item diff version, then the timeline listing.
        Completable.defer(() ->
                Completable.fromAction(() -> ConnectionManager.getInstance().getUserSettings(0, false))
                        .andThen(ConnectionManager.getInstance().updateDiffVersion(ConnectionManager.DiffTarget.ITEM_ONLY))
                        .andThen(ConnectionManager.getInstance().fetchTimelineList()))
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(() -> {
                    SynoLog.i(LOG_TAG, "Fetch timeline list from server complete.");
                    // Success clears the refresh flag and marks the DB ready; the listener is not
                    // called here.
                    bIsRefreshingTimelineImageItems = false;
                    setDatabaseReady(true);
                }, throwable -> {

                    if (throwable instanceof ApiException) {
                        ApiException ex = (ApiException) throwable;
                        // Permission error: wait for the session to be valid again and rerun the
                        // whole fetch. The refresh flag stays set and the listener is not
                        // completed meanwhile; every true emission of the session observable
                        // starts a rerun.
                        if (ApiException.isNoPermissionError(ex.getErrorCode())) {
                            if (sessionValidDisposible != null) {
                                sessionValidDisposible.dispose();
                                sessionValidDisposible = null;
                            }
                            sessionValidDisposible = ConnectionManager.getInstance().getSessionValidObservable().subscribe(sessionValid -> {
                                if (sessionValid) {
                                    fetchTimelineListFromServer(completeListener);
                                }
                            });
                        } else {
                            SnackbarHelper.showError(App.getContext(), ex);
                            fetchComplete(completeListener);
                        }

                    } else {
                        SnackbarHelper.showError(App.getContext(), throwable);
                        fetchComplete(completeListener);
                    }
                });
    }

    /**
     * Stored item diff version for the current library, default 0.
     */
    static long getItemDiffVer() {
        return App.getContext().getSharedPreferences("setting_pref", 0).getLong((App.isInTeamLibMode() ? "pref_team_item_diff_version" : "pref_item_diff_version"), 0);
    }

    static long getItemVerTime() {
        return App.getContext().getSharedPreferences("setting_pref", 0).getLong((App.isInTeamLibMode() ? "pref_team_item_diff_version_time" : "pref_item_diff_version_time"), 0);
    }

    /**
     * Writes the version and its time together in one apply.
     */
    public static void setItemDiffVer(long diffVer, long verTime) {
        App.getContext().getSharedPreferences("setting_pref", 0)
                .edit()
                .putLong((App.isInTeamLibMode() ? "pref_team_item_diff_version" : "pref_item_diff_version"), diffVer)
                .putLong((App.isInTeamLibMode() ? "pref_team_item_diff_version_time" : "pref_item_diff_version_time"), verTime)
                .apply();
    }

    /**
     * Asks the server for changes since the stored version and applies them. When the DB is not
     * ready or a refresh is running it returns at once, calling the listener directly on the
     * caller's thread.
     */
    public void updateDiff(final ConnectionManager.DiffTarget target, final boolean showError, final OnCompleteListener completeListener) {
        if (!isDatabaseReady() || bIsRefreshingTimelineImageItems) {
            if (completeListener != null) {
                completeListener.onComplete();
            }
            return;
        }

        SynoLog.i(LOG_TAG, " updateDiff target: " + target);

        long itemDiffVer = getItemDiffVer();
        long itemVerTime = getItemVerTime();
        long albumDiffVer = AlbumModel.getAlbumDiffVer();
        long albumVerTime = AlbumModel.getAlbumVerTime();
        // ALBUM_ONLY uses the album version and ITEM_ONLY the item version; BOTH uses the older of
        // the two so neither side misses changes. Example: item version 120, album version 95
        // gives 95 with the album time.
        if (target == ConnectionManager.DiffTarget.ALBUM_ONLY) {
            itemDiffVer = albumDiffVer;
            itemVerTime = albumVerTime;
        } else if (target == ConnectionManager.DiffTarget.ITEM_ONLY) {
            bIsRefreshingTimelineImageItems = true;
        } else {   // ConnectionManager.DiffTarget.BOTH
            bIsRefreshingTimelineImageItems = true;
            if (albumDiffVer < itemDiffVer) {
                itemDiffVer = albumDiffVer;
                itemVerTime = albumVerTime;
            }
        }

        final long diffVersion = itemDiffVer;
        final long diffVersionTime = itemVerTime;
        // User settings are loaded before the diff request, both on io.
        Single.defer(() -> Completable.fromAction(() -> ConnectionManager.getInstance().getUserSettings(0, false))
                .andThen(ConnectionManager.getInstance().fetchDiff(diffVersion, diffVersionTime)))
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(diffVo -> {
                    // Album changes seen during an album-only diff trigger a full BOTH diff with
                    // no listener.
                    if (target == ConnectionManager.DiffTarget.ALBUM_ONLY && diffVo.getAlbumDiff().getModifiedList().size() > 0) {
                        updateDiff(ConnectionManager.DiffTarget.BOTH, showError, null);
                    }

                    if (target != ConnectionManager.DiffTarget.ALBUM_ONLY) {
                        // Item changes are applied before the stored item version moves on;
                        // fetchComplete then clears the refresh flag and completes the listener.
                        updateImageDiff(diffVo.getImageDiff()).subscribeOn(SchedulerProvider.io())
                                .observeOn(SchedulerProvider.ui()).subscribe(() -> {
                            ImageModel.setItemDiffVer(diffVo.getDiffVersion(), diffVo.getVersionTime());
                            SynoLog.i(LOG_TAG, " updateDiff complete, set bIsRefreshingTimelineImageItems false");
                            fetchComplete(completeListener);
                        });
                    }
                    if (target != ConnectionManager.DiffTarget.ITEM_ONLY) {
                        // Album changes go to AlbumModel; only an album-only diff completes the
                        // listener here, other targets complete through the item branch.
                        AlbumModel.getInstance().updateAlbumDiff(diffVo.getAlbumDiff()).subscribeOn(SchedulerProvider.io()).observeOn(SchedulerProvider.ui()).subscribe(
                                () -> {
                                    AlbumModel.setAlbumDiffVer(diffVo.getDiffVersion(), diffVo.getVersionTime());
                                    if (target == ConnectionManager.DiffTarget.ALBUM_ONLY) {
                                        handleComplete(completeListener);
                                    }
                                }
                        );
                    }
                }, throwable -> {
                    if (throwable instanceof ApiException) {
                        final ApiException ex = (ApiException) throwable;
                        if (ApiException.isNoPermissionError(ex.getErrorCode())) {
                            if (sessionValidDisposible != null) {
                                sessionValidDisposible.dispose();
                                sessionValidDisposible = null;
                            }
                            // Cleared so the retried updateDiff passes the refresh guard.
                            bIsRefreshingTimelineImageItems = false;
                            sessionValidDisposible = ConnectionManager.getInstance().getSessionValidObservable().subscribe(sessionValid -> {
                                if (sessionValid) {
                                    updateDiff(target, showError, completeListener);
                                }
                            });
                        } else if (ex.getErrorCode() == 600) {
                            fetchComplete(completeListener);
                        } else if (ex.getErrorCode() == 700) {
                            EventBus.getDefault().post(TimelineEvent.diffOutOfSync());
                            fetchComplete(completeListener);
                        } else {
                            if (showError) {
                                SnackbarHelper.showError(App.getContext(), ex);
                            }
                            fetchComplete(completeListener);
                        }
                    } else {
                        if (showError) {
                            SnackbarHelper.showError(App.getContext(), throwable);
                        }
                        fetchComplete(completeListener);
                    }
                });

    }

    /**
     * Applies an item diff in the background and returns an already complete Completable, so the
     * caller moves on without waiting. The concatWith arguments are evaluated while the chain is
     * built, so the timeline merge and id removal run on the calling thread first; the DB add, DB
     * removal and local-path refresh then run in order on io.
     */
    private Completable updateImageDiff(DiffVo.ImageDiff imageDiff) throws IOException {
        if (imageDiff == null) {
            return Completable.complete();
        }
        List<ImageVo> modifiedList = imageDiff.getModifiedList();
        List<Integer> deletedTimelineId = imageDiff.getDeletedList();
        // Nothing modified or deleted: no work at all.
        if (modifiedList.size() == 0 && deletedTimelineId.size() == 0) {
            return Completable.complete();
        }
        SynoLog.i(LOG_TAG, " updateImageDiff start: modifiedList: " + modifiedList.size() + " , deletedIdList: " + deletedTimelineId.size());

        Single.defer(() -> dbHelper.addImages(modifiedList))
                .flatMapCompletable(imageVos1 -> dbHelper.removeImages(deletedTimelineId))
                .concatWith(addOrUpdateImagesInTimelineFromAdapter(modifiedList))
                .concatWith(removeItemsByIdsFromAdapter(deletedTimelineId))
                .concatWith(Completable.fromAction(() -> updateLocalMapping(modifiedList, deletedTimelineId)))
                .subscribeOn(SchedulerProvider.io())
                .subscribe();

        SynoLog.i(LOG_TAG, " updateImageDiff end: ");
        return Completable.complete();
    }

    /**
     * Type 4 items that already have a local mapping get their unit data fetched again from the
     * server with a blocking call; mappings for deleted ids are dropped.
     */
    private void updateLocalMapping(List<ImageVo> modifiedList, List<Integer> deletedTimelineId) throws IOException {
        for (ImageVo vo : filterByType(modifiedList, 4)) {
            if (dbHelper.hasLocalPath(vo.getId())) {
                dbHelper.updateLocalPath(vo.getId(), ConnectionManager.getInstance().getUnits(vo.getId(), null));
            }
        }
        dbHelper.deleteLocalPaths(deletedTimelineId);
    }

    /**
     * Keeps input order; an empty input gives an empty list.
     */
    private List<ImageVo> filterByType(List<ImageVo> vos, int type) {
        List<ImageVo> filterVos = new ArrayList<>();
        for (ImageVo vo : vos) {
            if (vo.getType() == type) {
                filterVos.add(vo);
            }
        }
        return filterVos;
    }

    /**
     * Converts and pushes into the timeline funnel when called; the returned Completable is
     * already complete. With no merge subscriber yet, the PublishSubject drops the batch.
     */
    private Completable addOrUpdateImagesInTimelineFromAdapter(List<ImageVo> modifiedList) {
        List<ImageItem> items = ImageItem.voListToImageList(modifiedList, false, Common.isShowDriveItem(App.getContext()));
        serverTimelineItemsObservable.onNext(items);
        return Completable.complete();
    }

    /**
     * Common end of a timeline load: clear the flag, post the ready event, then complete the
     * listener on the ui scheduler.
     */
    private void fetchComplete(OnCompleteListener completeListener) {
        bIsRefreshingTimelineImageItems = false;
        EventBus.getDefault().post(TimelineEvent.ready());
        handleComplete(completeListener);
    }

    /**
     * Merges responseItems into itemList, or into a new list when it is null, sorts it and
     * rebuilds its group data. An empty or null response returns the list unchanged.
     */
    private List<ImageItem> toTimelineItems(final List<ImageItem> itemList, final List<ImageItem> responseItems, final boolean bSmartList) {
        long before = System.currentTimeMillis();
        SynoLog.d(LOG_TAG, " toTimelineItems start ");

        List<ImageItem> items = itemList;
        if (itemList == null) {
            items = new ArrayList<>();
        }

        if (responseItems == null || responseItems.size() == 0) {
            return items;
        }

        final List<ImageItem> tNewItems = items;

        // The set removes duplicates by ImageItem equality; when the list is empty the response is
        // taken as it is.
        synchronized (timelineLock) {
            Set<ImageItem> idSet = new HashSet<>(tNewItems);
            if (idSet.isEmpty()) {
                idSet.addAll(responseItems);
            } else {
                /** toggle mechanism */
                if (bSmartList && mSmartToggleHelper != null) {

                    // drop the items that are not for the smart view
                    Iterator<ImageItem> iterator = idSet.iterator();
                    while (iterator.hasNext()) {
                        if (!iterator.next().isForSmart()) {
                            iterator.remove();
                        }
                    }

                    // re-add the original items
                    idSet.addAll(mSmartToggleHelper.getAllOrigItems());

                    // clear the toggle records
                    mSmartToggleHelper.clearToggleRecord();
                }


                // HashSet.add keeps an existing equal element, so the old one is removed first to
                // let the newer object win.
                for (int i = 0; i < responseItems.size(); i++) {
                    ImageItem imageItem = responseItems.get(i);
                    if (idSet.contains(imageItem)) {
                        idSet.remove(imageItem); // remove old item
                    }
                    idSet.add(imageItem); // add or replace item
                }
            }

            // A response from the other library leaves the list untouched; only the first item is
            // checked.
            if (App.isInTeamLibMode() != responseItems.get(0).isInTeamLib()) {
                return tNewItems;//we have switched the lib.
            }

            // The list is refilled in place, so callers holding the reference see the merge.
            tNewItems.clear();
            tNewItems.addAll(idSet);

            // Newest first by date added; equal times fall back to ascending id, so the order is
            // stable across merges. Example: (time 200, id 9), (300, 4), (300, 2) sort as (300,
            // 2), (300, 4), (200, 9).
            Collections.sort(tNewItems, (lhs, rhs) -> {
                long diff = lhs.getDateAddedLong() - rhs.getDateAddedLong();
                return diff > 0 ? -1 : (diff < 0 ? 1 : Integer.compare(lhs.getId(), rhs.getId()));
            });

            // One pass writes each item's index in its year, month and day group and counts items
            // on the first item of each year and day group. Example dates 2021-03-05, 2021-03-05,
            // 2021-03-04, 2020-12-31: year indices 0,1,2,0 and day indices 0,1,0,0; item 0 gets
            // year count 3 and day count 2, item 2 day count 1, item 3 year and day count 1.
            int lastQueriedYear = -1;
            int lastQueriedMonth = -1;
            int lastQueriedDay = -1;

            int indexInTimeline = 0;
            int indexInYearGroup = 0;
            int indexInMonthGroup = 0;
            int indexInDayGroup = 0;
            int idx = 0;
            // lastSearchedPartition is the first index of the current year and idx the first index
            // of the current day; the counters are incremented on those items.
            int lastSearchedPartition = 0;
            int lastTogglableIndex = 0;

            for (ImageItem item : tNewItems) {
                int year = item.getDateAddedItem().getYear();
                int month = item.getDateAddedItem().getMonth();
                int day = item.getDateAddedItem().getDay();

                // Counts are reset as each item is reached; a group's first item is reset before
                // any increment lands on it.
                item.setItemCountByYear(0);
                item.setItemCountByDay(0);

                if (year != lastQueriedYear) {
                    lastSearchedPartition = indexInTimeline;
                    idx = indexInTimeline;
                    indexInYearGroup = 0;
                    indexInMonthGroup = 0;
                    indexInDayGroup = 0;
                }

                // A month change also starts a new day group, even when the day number repeats, as
                // with 5 March followed by 5 February.
                if (month != lastQueriedMonth) {
                    idx = indexInTimeline;
                    indexInMonthGroup = 0;
                    indexInDayGroup = 0;
                }

                if (day != lastQueriedDay) {
                    idx = indexInTimeline;
                    indexInDayGroup = 0;
                }

                item.setIndexInYearGroup(indexInYearGroup);
                item.setIndexInMonthGroup(indexInMonthGroup);
                item.setIndexInDayGroup(indexInDayGroup);

                tNewItems.get(lastSearchedPartition).incItemCountByYear();
                tNewItems.get(idx).incItemCountByDay();

                if (bSmartList) {

                    // check togglability
                    if (indexInDayGroup == 0 && indexInTimeline > 0) {
                        // At the first item of each new day, the previous day's first item is
                        // checked against the full timeline.
                        int lastDayIndex = indexInTimeline - 1;
                        ImageItem firstItemInLastDay = tNewItems.get(lastDayIndex - tNewItems.get(lastDayIndex).getIndexInDayGroup());
                        lastTogglableIndex = checkTogglable(lastTogglableIndex, firstItemInLastDay);
                    }

                    // The last day has no following day to trigger the check, so it is checked
                    // here.
                    if (indexInTimeline == tNewItems.size() - 1) {
                        ImageItem firstItemInLastDay = tNewItems.get(indexInTimeline - item.getIndexInDayGroup());
                        lastTogglableIndex = checkTogglable(lastTogglableIndex, firstItemInLastDay);
                    }

                }

                lastQueriedYear = year;
                lastQueriedMonth = month;
                lastQueriedDay = day;
                ++indexInTimeline;
                ++indexInYearGroup;
                ++indexInMonthGroup;
                ++indexInDayGroup;
            }
            // Checked again after the merge, since the old set may have held items from the other
            // library; such a result is emptied.
            if (App.isInTeamLibMode() != tNewItems.get(0).isInTeamLib()) {
                tNewItems.clear();
            }
        }

        long after = System.currentTimeMillis();
        long used = after - before;
        SynoLog.d(LOG_TAG, " toTimelineItems end in " + used + " ms");
        return tNewItems;

    }

    /**
     * Update timeline index in the specific year
     *
     * @param items Refer to mTimelineImageItems
     * @param Y     Specific year.
     * @return The updated list
     */
    private List<ImageItem> updateTimelineIndexInYear(final List<ImageItem> items, final int Y) {
        if (items == null) {
            return new ArrayList<>();
        }

        if (items.size() == 0) {
            return items;
        }

        // search any first item in specific year
        int idx = searchFirstItemInYear(items, Y);
        // No item of that year is left, for example after its last item was removed: nothing to
        // re-index.
        if (idx < 0) {
            return items;
        }

        // Only the given year is rebuilt; other years keep their indices, which are relative to
        // their own groups. The year index never resets because the walk stays inside one year.
        int idx_y = 0;
        int idx_m = 0;
        int idx_d = 0;
        int ls_m = -1;
        int ls_d = -1;
        int ls_dp = idx; // last searched day partition
        // The year's first item holds the year count, restarted at zero here.
        items.get(idx).setItemCountByYear(0);
        items.get(idx).setItemCountByDay(0);
        for (int i = idx; i < items.size(); i++) {
            ImageItem item = items.get(i);
            int year = item.getDateAddedItem().getYear();
            int month = item.getDateAddedItem().getMonth();
            int day = item.getDateAddedItem().getDay();

            /* Only items of the specific year are updated */
            if (year == Y) {
                // A new month starts a new day group even if the day number repeats.
                if (month != ls_m) {
                    items.get(i).setItemCountByDay(0);

                    idx_m = 0;
                    idx_d = 0;
                    ls_dp = i;
                }
                if (day != ls_d) {
                    items.get(i).setItemCountByDay(0);

                    idx_d = 0;
                    ls_dp = i;
                }

                item.setIndexInYearGroup(idx_y);
                item.setIndexInMonthGroup(idx_m);
                item.setIndexInDayGroup(idx_d);

                // Example: a year with items on days 5, 5, 4 ends with year count 3 on the first
                // item and day counts 2 and 1 on the first item of each day.
                items.get(idx).incItemCountByYear();
                items.get(ls_dp).incItemCountByDay();

                ++idx_y;
                ++idx_m;
                ++idx_d;

                ls_m = month;
                ls_d = day;
            } else {
                /**
                 * Since the data is sorted chronologically, it can break
                 * out of the loop directly.
                 */
                break;
            }
        }
        return items;
    }

    /**
     * Search timeline index with base on specific time
     *
     * @param time Time based on
     * @return Timeline index. If not found, return -1.
     */
    public int searchTimelineWithTime(final long time) {
        // Searches the live timeline list; the index returned may be any item with that exact
        // time, not the first one.
        return searchListWithTime(getTimelineList(), time);
    }

    /**
     * Binary search on a list sorted by date-added descending. It returns an index with exactly
     * that time, or -1; an empty list gives -1.
     */
    private int searchListWithTime(final List<ImageItem> arr, final long time) {
        if (arr.isEmpty()) {
            return -1;
        }
        int s = 0;
        int e = arr.size();

        /** binary search */
        while (s != e) {
            // s only moves to m, not m+1, so the loop stops when s equals m. Example: times 50,
            // 40, 30, 20 and time 20 probe 30, then 20, and return 3; time 35 probes 30, then 40,
            // stops at s=1 and the check below fails, giving -1.
            int m = (s + e) / 2;

            long diff = arr.get(m).getDateAddedLong() - time;
            if (diff > 0) {
                if (s == m) break;
                s = m;
            } else if (diff < 0) {
                e = m;
            } else {
                return m;
            }
        }

        /**
         * If not directly found, check the last probed position.
         */
        if (arr.get(s).getDateAddedLong() - time == 0) {
            return s;
        }

        return -1;
    }

    /**
     * Search first timeline index in the specific year
     *
     * @param arr Refer to getTimelineList()
     * @param Y   Specific year
     * @return Timeline index referred to getTimelineList() of the specific year
     */
    private int searchFirstItemInYear(final List<ImageItem> arr, final int Y) {
        int s = 0;

        // Years fall along the list because it is newest first, so a first item already older than
        // Y or a last item still newer than Y means Y is absent.
        if (arr.get(0).getDateAddedItem().getYear() == Y) {
            return 0;
        } else if (arr.get(0).getDateAddedItem().getYear() < Y) {
            return -1;
        }

        if (arr.get(arr.size() - 1).getDateAddedItem().getYear() > Y) {
            return -1;
        }

        int e = arr.size();
        while (s != e) {
            int m = (s + e) / 2;

            long diff = arr.get(m).getDateAddedItem().getYear() - Y;
            if (diff > 0) {
                if (s == m) break;
                s = m;
            } else if (diff < 0) {
                e = m;
            } else {
                // A match preceded by the same year is not the first, so the search continues to
                // the left. Example: years 2022, 2022, 2021, 2021, 2020 and Y 2021: index 2
                // matches and index 1 is 2022, so 2 is returned.
                if (m - 1 >= 0 && arr.get(m - 1).getDateAddedItem().getYear() == Y) {
                    e = m;
                } else {
                    return m; // this is first index
                }
            }
        }
        // The loop can end with s on the last item newer than Y; the next item is then the first
        // of Y if Y exists.
        s += 1;
        if (arr.get(s).getDateAddedItem().getYear() == Y) {
            return s;
        }

        return -1;
    }

    /**
     * Marks whether the given day has more items in the timeline than in this list.
     *
     * @return The timeline index to resume searching from.
     */
    private int checkTogglable(final int lastSearchedTimelineIndex, final ImageItem firstItemInLastDay) {
        int index = lastSearchedTimelineIndex;
        // The scan position is past the timeline's end: no more days to compare.
        if (index >= getTimelineList().size()) {
            firstItemInLastDay.setTogglable(false);
            return index;
        }
        if (firstItemInLastDay != null) {
            int i = index;
            // Both lists are newest first, so the scan resumes from the last matched position
            // instead of from 0.
            for (i = index; i < getTimelineList().size(); i++) {
                DateItem di = getTimelineList().get(i).getDateAddedItem();
                if (di.getDay() == firstItemInLastDay.getDateAddedItem().getDay() && di.getMonth() == firstItemInLastDay.getDateAddedItem().getMonth() && di.getYear() == firstItemInLastDay.getDateAddedItem().getYear()) {
                    // Togglable when the full timeline has more items on that day than this list.
                    // Example: timeline day count 8 against a smart day count of 3 gives true.
                    if (getTimelineList().get(i).getItemCountByDay() > firstItemInLastDay.getItemCountByDay()) {
                        firstItemInLastDay.setTogglable(true);
                    } else {
                        firstItemInLastDay.setTogglable(false);
                    }
                    break;
                }
            }
            // With no match i runs to the end; it is clamped to the last index.
            if (i >= getTimelineList().size()) {
                i = getTimelineList().size() - 1;
            }

            // Reaching the last timeline item counts as not togglable and keeps the old resume
            // position.
            if (i == getTimelineList().size() - 1) {
                firstItemInLastDay.setTogglable(false);
                return index;
            }

            // The next search starts at this day's first timeline item.
            index = i;
            return index;
        }

        return index;
    }

    public List<Integer> photoIdListWithoutLanguage(String targetLanguage) {
        return dbHelper.photoIdListWithoutLanguage(targetLanguage);
    }

    /**
     * A null item list means all items in the range are considered.
     */
    public String getLocation(int year) {
        return getLocation(year, (ArrayList<ImageItem>) null);
    }

    /**
     * Range from midnight 1 January GMT of that year to the next 1 January, passed as from and to.
     */
    public String getLocation(int year, ArrayList<ImageItem> smartViewItems) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.setTimeZone(DEFAULT_TIMEZONE);
        long from = calendar.getTimeInMillis();
        calendar.add(Calendar.YEAR, 1);
        long to = calendar.getTimeInMillis();

        return calculateLocation(LEVEL_1, from, to, smartViewItems);
    }

    public String getLocation(int year, int month) {
        return getLocation(year, month, null);
    }

    /**
     * month is 1-based while Calendar months are 0-based, hence month - 1; for December,
     * add(MONTH, 1) rolls into January of the next year.
     */
    public String getLocation(int year, int month, ArrayList<ImageItem> smartViewItems) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.setTimeZone(DEFAULT_TIMEZONE);
        long from = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, 1);
        long to = calendar.getTimeInMillis();

        return calculateLocation(LEVEL_2, from, to, smartViewItems);
    }

    public String getLocation(int year, int month, int day) {
        return getLocation(year, month, day, null);
    }

    public String getLocation(int year, int month, int day, List<ImageItem> smartViewItems) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);
        calendar.setTimeZone(DEFAULT_TIMEZONE);
        long from = calendar.getTimeInMillis();
        // add rolls over month and year ends, so 31 December gives 1 January of the next year as
        // the end.
        calendar.add(Calendar.DATE, 1);
        long to = calendar.getTimeInMillis();

        return calculateLocation(LEVEL_3, from, to, smartViewItems);
    }

    /**
     * Picks a place label for the range by walking address levels from the top while every item
     * shares one value, stopping at the first level that splits into several values or passes the
     * depth limit for the view: 1 for year, 4 for month, 6 for day.
     */
    private String calculateLocation(int timelineType, long from, long to, List<ImageItem> smartViewItems) {
        int targetLevel = LEVEL_6;
        List<String> areaList = null;
        List<String> countryList = null;
        switch (timelineType) {
            case LEVEL_2:
                targetLevel = LEVEL_4;
                break;
            case LEVEL_1:
                targetLevel = LEVEL_1;
                break;
            default:
                break;
        }

        int level = LEVEL_1;
        while (true) {
            // Distinct address values at this level for items in the range, limited to
            // smartViewItems when given.
            List<String> addressList = dbHelper.distinctItemAddressLevel(from, to, level, timelineType, smartViewItems);
            // A level that is empty or holds one empty string ends the walk; the values kept from
            // earlier levels are the result.
            if (addressList.size() > 0 && !(addressList.size() == 1 && TextUtils.isEmpty(addressList.get(0)))) {
                ++level;
                // Example, month view: level 1 gives [A], one value within limit 4, so the walk
                // goes on; level 2 gives [B1, B2], so it stops with countryList [A] and areaList
                // [B1, B2], which gives "A - B1, B2". In year view the walk always stops after
                // level 1.
                if (addressList.size() > 1 || level > targetLevel) {
                    countryList = areaList;
                    areaList = addressList;
                    break;
                }
                countryList = areaList;
                areaList = addressList;
            } else {
                break;
            }
        }

        String locationText = "";
        // Level 1 already empty: no label.
        if (areaList == null) {
            return locationText;
        }
        int cnt = 0;
        // At most the first four values are looked at and at most three non-empty ones joined; for
        // example [X, "", Y, Z] gives "X, Y, Z".
        int items = Math.min(areaList.size(), 4);
        boolean bEmpty = true;
        for (int i = 0; i < items; i++) {
            String area = areaList.get(i);
            if (!TextUtils.isEmpty(area)) {
                if (cnt < 3) {
                    if (bEmpty) {
                        locationText += area;
                        ++cnt;
                        bEmpty = false;
                    } else {
                        locationText += ", " + area;
                        ++cnt;
                    }
                }
            }
        }

        // Prefixes the first value of the level above when there is one.
        if (countryList != null && countryList.size() > 0) {
            String country = countryList.get(0);
            return String.format("%s - %s", country, locationText);
        }
        return locationText;
    }

    /**
     * Returns the live list, not the frozen copy, so while frozen it matches what subscribers see.
     */
    public List<ImageItem> getTimelineList() {
        return mTimelineImageItems;
    }

    public List<ImageItem> getManualAlbumList() {
        return mManualImageItems;
    }

    /**
     * Deletes on the server, then in the DB and local-path table. removeItemsFromAdapter does its
     * work when called, so the timeline removal and notification happen while this chain is built,
     * before the server delete runs.
     */
    public Completable removeItemsProcess(final List<ImageItem> items, final List<Integer> itemIdList) throws IOException {
        return ConnectionManager.getInstance().deleteImages(itemIdList)
                .concatWith(removeItemsInDb(itemIdList))
                .concatWith(removeItemsFromAdapter(items))
                .concatWith(deleteLocalPath(itemIdList));

    }

    /**
     * Team and personal libraries use different wording; size 1 picks the single-item text.
     */
    public static String getDeleteConfirmMessage(int size) {
        int resId;
        if (App.isInTeamLibMode()) {
            resId = (size == 1 ? R.string.delete_one_share_confirm : R.string.delete_multi_share_confirm);
        } else {
            resId = (size == 1 ? R.string.delete_one_confirm : R.string.delete_multi_confirm);
        }
        return App.getContext().getString(resId);
    }

    /**
     * Remove items according to list of item ids
     *
     * @param items Ids of the items to remove
     */
    private Completable removeItemsByIdsFromAdapter(final List<Integer> items) {
        Set<Integer> year_set = new HashSet<>();
        // Taken before the lock, so it is the list that was writable at call time.
        List<ImageItem> mList = getWritableTimelineList();
        synchronized (timelineLock) {
            for (Integer id : items) {
                ImageItem findItem = null;
                // Scans the whole list and keeps the last match for the id.
                for (ImageItem k : mList) {
                    if (k.getId() == id) {
                        findItem = k;
                    }
                }

                if (findItem != null) {
                    final ImageItem item = findItem;
                    // A year is recorded only for a real removal, so only changed years are
                    // re-indexed.
                    if (mList.remove(item)) {
                        year_set.add(item.getDateAddedItem().getYear());
                    }
                }
            }
        }

        updateTimelineIndexInYear(year_set);
        return Completable.complete();
    }

    /**
     * Remove items according to item objects
     *
     * @param items Items to remove
     */
    private Completable removeItemsFromAdapter(final List<ImageItem> items) {
        Set<Integer> year_set = new HashSet<>();

        // Removes by equality from the writable list; the years of removed items are re-indexed
        // and one notification is sent.
        for (ImageItem item : items) {
            if (getWritableTimelineList().remove(item)) {
                year_set.add(item.getDateAddedItem().getYear());
            }
        }
        updateTimelineIndexInYear(year_set);
        return Completable.complete();
    }

    /**
     * @param changedYear The changed year set
     */
    private void updateTimelineIndexInYear(Set<Integer> changedYear) {

        for (int year : changedYear) {
            updateTimelineIndexInYear(getWritableTimelineList(), year);
        }

        notifyTimelineListChanged();

    }

    public Completable removeItemsInDb(final List<Integer> itemIdList) {
        return dbHelper.removeImages(itemIdList);
    }

    /**
     * Wraps the DB add's Single as a Completable, dropping its value.
     */
    public Completable addItemsToDb(final List<ImageVo> itemList) {
        return dbHelper.addImages(itemList).toCompletable();
    }

    // Video smart album
    public void listVideos(final boolean forceRefresh, final boolean notifyOnErr, final OnCompleteListener completeListener) {
        // Loads videos into the list shared with smart categories. A non-empty smart list without
        // force completes at once, whatever category filled it.
        if (mSmartImageItems.size() != 0 && !forceRefresh) {
            handleComplete(completeListener);
        } else {
            if (mVideoLoadMoreDisposable != null) {
                mVideoLoadMoreDisposable.dispose();
                mVideoLoadMoreDisposable = null;
            }

            // Resubscribed on each load: offset 0 starts over, pages merge in smart mode, and the
            // listener is completed for each page.
            mVideoLoadMoreDisposable = ConnectionManager.getInstance().getFetchVideoListSubject()
                    .observeOn(SchedulerProvider.io())
                    .subscribe(imageVos -> {
                        long timeBefore = System.currentTimeMillis();
                        SynoLog.d(LOG_TAG, " mVideoLoadMoreDisposable start ");
                        if (imageVos.getOffset() == 0) {
                            mSmartImageItems.clear();
                        }
                        // Video pages are converted with the same flag as smart content and
                        // grouped by date.
                        toTimelineItems(mSmartImageItems, ImageItem.voListToImageList(imageVos.getList(), true), true);
                        notifySmartListChanged();
                        long timeAfter = System.currentTimeMillis();
                        long used = timeAfter - timeBefore;
                        SynoLog.d(LOG_TAG, " mVideoLoadMoreDisposable end in " + used + " ms");
                        handleComplete(completeListener);
                    });

            // Pages arrive through the subject above; this chain only reports errors.
            Completable.defer(() -> ConnectionManager.getInstance().fetchVideoList())
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(() -> {
                    }, throwable -> {
                        if (notifyOnErr)
                            SnackbarHelper.showError(App.getContext(), throwable);
                        handleComplete(completeListener);
                    });
        }
    }

    public Observable<List<ImageItem>> getSmartContentObservable() {
        return mSubjectSmartCategoryImageItems.startWith(mSmartImageItems);
    }

    /**
     * Replaces the list reference without notifying; notifySmartListChanged publishes it.
     */
    public void setSmartImageItems(int category, int categoryId, final List<ImageItem> items) {
        mCurrentViewingCategory = category;
        mCurrentViewingCategoryId = categoryId;
        mSmartImageItems = items;
    }

    public void notifySmartListChanged() {
        mSubjectSmartCategoryImageItems.onNext(mSmartImageItems);
    }

    /**
     * Resetting the ids makes the next listSmartContent load even for the same category.
     */
    public void clearSmartList() {

        mCurrentViewingCategory = -1;
        mCurrentViewingCategoryId = -1;

        if (mSmartImageItems != null) {
            mSmartImageItems.clear();
        }
    }

    /**
     * Only category 0 is handled; others return without any call. It looks up the face records of
     * the given items in categoryId and deletes them on the server with blocking calls.
     */
    public void hideResultsFromCategory(int category, int categoryId, List<Integer> items) throws IOException {
        // Non-people items
        if (category != 0) {
            return;
        }

        // List face IDs of the given items
        List<ListFaceVo.Face> faces = ConnectionManager.getInstance().listFaces(categoryId, items);

        // Delete found face IDs
        List<Integer> faceIds = new ArrayList<>();
        for (ListFaceVo.Face face : faces) {
            faceIds.add(face.getId());
        }
        ConnectionManager.getInstance().deleteFace(categoryId, faceIds);
    }


    public Completable removeItemsFromSmartAlbumInDb(final int category, final int categoryId, final List<Integer> itemIdList) {
        return dbHelper.removeSmartAlbumContents(category, categoryId, itemIdList);
    }

    /**
     * Removes items from the smart list, keeping expanded days consistent, then re-indexes each
     * touched day and notifies. The toggle helper must exist, since it is used without a null
     * check.
     */
    public Completable removeItemsFromSmartAlbum(final List<ImageItem> itemList) {
        if (itemList == null || itemList.size() == 0) return Completable.complete();
        synchronized(mSmartImageItems) {
            Set<Integer> dayIdSet = new HashSet<>();
            for (int i = itemList.size() - 1; i >= 0; i--) {
                ImageItem item = itemList.get(i);
                int idx = mSmartImageItems.indexOf(item);
                ImageItem rmItem = null;
                if (idx >= 0) {
                    rmItem = mSmartImageItems.remove(idx);
                }
                if (rmItem != null) {
                    dayIdSet.add(item.getDayId());
                    // For an expanded day, the record's full length drops by one and the item
                    // leaves its record.
                    if (mSmartToggleHelper.isToggled(item.getDayId())) {
                        ToggleRecord record = mSmartToggleHelper.getToggleRecord(item.getDayId());
                        int fullDayLength = record.getFullDayLength();
                        record.setFullDayLength(fullDayLength - 1);
                        record.removeItem(item);
                        // Once the full day is no longer than the original sub-list, or the
                        // sub-list is empty, the day collapses back. Example: full length 4 with 3
                        // original items; removing an item outside the sub-list gives 3, equal to
                        // the sub-list, so it reverts. positionSubOpenDay is the day's first
                        // index, found from the item's index in its day group.
                        if (record.getFullDayLength() == record.getOrigSubList().size() || record.getOrigSubList().size() == 0) {
                            int positionSubOpenDay = idx - item.getIndexInDayGroup();
                            mSmartImageItems = mSmartToggleHelper.getOrigImages(mSmartImageItems, positionSubOpenDay);
                        }
                    }
                }
            }
            for (int dayIdSmart : dayIdSet) {
                updateTimelineIndexInDay(mSmartImageItems, dayIdSmart, false);
            }

            notifySmartListChanged();
        }

        return Completable.complete();
    }

    /**
     * Same as removeItemsFromSmartAlbum for collapsed days. For expanded days the item stays in
     * the list and only leaves the toggle record; the day collapses once the record's original
     * sub-list is empty.
     */
    public Completable removeItemsSmartTagFromSmartAlbum(final List<ImageItem> itemList) {
        if (itemList == null || itemList.size() == 0) return Completable.complete();
        synchronized(mSmartImageItems) {
            Set<Integer> dayIdSet = new HashSet<>();
            for (int i = itemList.size() - 1; i >= 0; i--) {
                ImageItem item = itemList.get(i);
                int idx = mSmartImageItems.indexOf(item);
                if (!mSmartToggleHelper.isToggled(item.getDayId())) {
                    ImageItem rmItem = null;
                    if (idx >= 0) {
                        rmItem = mSmartImageItems.remove(idx);
                    }
                    if (rmItem != null) {
                        dayIdSet.add(item.getDayId());
                    }
                } else {
                    ToggleRecord record = mSmartToggleHelper.getToggleRecord(item.getDayId());
                    record.removeItem(item);
                    if (record.getOrigSubList().size() == 0) {
                        int positionSubOpenDay = idx - item.getIndexInDayGroup();
                        mSmartImageItems = mSmartToggleHelper.getOrigImages(mSmartImageItems, positionSubOpenDay);
                    }

                }
            }
            for (int dayIdSmart : dayIdSet) {
                updateTimelineIndexInDay(mSmartImageItems, dayIdSmart, false);
            }
        }
        return Completable.complete();
    }

    /**
     * Rebuilds index-in-day and the day count for one day; useDateAdded picks which day id
     * getDayId compares.
     */
    private void updateTimelineIndexInDay(List<ImageItem> itemList, int dayId, boolean useDateAdded) {
        if (itemList.size() == 0) {
            return;
        }

        int idx = searchFirstItemInDay(itemList, dayId, useDateAdded);
        if (idx < 0) {
            return;
        }

        int idx_d = 0;
        // The count restarts on the day's first item and grows once per item of that day.
        itemList.get(idx).setItemCountByDay(0);
        for (int i = idx; i < itemList.size(); i++) {
            ImageItem item = itemList.get(i);
            if (item.getDayId(useDateAdded) != dayId) break;
            item.setIndexInDayGroup(idx_d);
            itemList.get(idx).incItemCountByDay();
            ++idx_d;
        }
        int openDayId = itemList.get(idx).getDayId(useDateAdded);
        // For an expanded smart or search day, the stored original sub-list is re-indexed too, and
        // its first item holds the sub-list size.
        if (!useDateAdded && mSmartToggleHelper != null && mSmartToggleHelper.isToggled(openDayId)) {
            ToggleRecord record = mSmartToggleHelper.getToggleRecord(openDayId);
            List<ImageItem> subList = record.getOrigSubList();
            for (int i = 0; i < subList.size(); i++) {
                subList.get(i).setIndexInDayGroup(i);
            }
            subList.get(0).setItemCountByDay(subList.size());
        }
    }

    /**
     * Same search as searchFirstItemInYear but on day ids; the list must be ordered so day ids
     * fall along it.
     */
    private int searchFirstItemInDay(final List<ImageItem> arr, final int dayId, boolean isDateAdded) {
        int s = 0;

        if (arr.get(0).getDayId(isDateAdded) == dayId) {
            return 0;
        } else if (arr.get(0).getDayId(isDateAdded) < dayId) {
            return -1;
        }

        if (arr.get(arr.size() - 1).getDayId(isDateAdded) > dayId) {
            return -1;
        }

        int e = arr.size();
        while (s != e) {
            int m = (s + e) / 2;

            long diff = arr.get(m).getDayId(isDateAdded) - dayId;
            if (diff > 0) {
                if (s == m) break;
                s = m;
            } else if (diff < 0) {
                e = m;
            } else {
                if (m - 1 >= 0 && arr.get(m - 1).getDayId(isDateAdded) == dayId) {
                    e = m;
                } else {
                    return m;
                }
            }
        }
        s += 1;
        if (arr.get(s).getDayId(isDateAdded) == dayId) {
            return s;
        }

        return -1;
    }

    /**
     * Fetch category list from local DB or Server
     *
     * @param category         Category
     * @param forceRefresh     Whether to force refresh from server or not
     * @param completeListener Callback when refresh terminates locally
     */
    public void listSmartContent(int category, final int categoryId, boolean forceRefresh, final boolean notifyOnErr, final OnCompleteListener completeListener) {

        // Loads a smart category: DB first, then the server when the DB has no rows or a refresh
        // is forced. The same category and id with items already shown and no force does nothing
        // and does not call the listener.
        if (!forceRefresh && (category == mCurrentViewingCategory) && (categoryId == mCurrentViewingCategoryId) && mSmartImageItems.size() > 0) {
            return;
        }

        mCurrentViewingCategory = category;
        mCurrentViewingCategoryId = categoryId;

        Single.defer((Callable<Single<List<ImageItem>>>) () -> dbHelper.querySmartImageContents(category, categoryId)).subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.io())
                .subscribe(localSmartContents -> {
                    // Local rows become a fresh grouped list that replaces the current smart list.
                    mSmartImageItems = toTimelineItems(null, localSmartContents, true);
                    notifySmartListChanged();
                    if (localSmartContents.size() == 0 || forceRefresh) {

                        if (mSmartContentLoadMoreDisposable != null) {
                            mSmartContentLoadMoreDisposable.dispose();
                            mSmartContentLoadMoreDisposable = null;
                        }
                        // Each page is a pair of list and error. Pages for another category or id,
                        // or whose offset is neither 0 nor the current size, are skipped, so stale
                        // or out-of-order pages are not appended.
                        mSmartContentLoadMoreDisposable = ConnectionManager.getInstance().getFetchSmartAlbumContentObservable()
                                .observeOn(SchedulerProvider.io())
                                .subscribe(p -> {
                                    long timeBefore = System.currentTimeMillis();
                                    SynoLog.d(LOG_TAG, " mSmartContentLoadMoreDisposable start ");
                                    final TimelineVo.TimelineList timelineList = (TimelineVo.TimelineList) p.first;
                                    final Throwable throwable = (Throwable) p.second;
                                    if (throwable != null) {
                                        handleError(notifyOnErr, completeListener, throwable);
                                    } else if (timelineList.getId() == mCurrentViewingCategoryId && timelineList.getCategory() == mCurrentViewingCategory) {
                                        if ((timelineList.getOffset() == 0 || timelineList.getOffset() == mSmartImageItems.size())) {
                                            if (timelineList.getOffset() == 0) {
                                                mSmartImageItems.clear();
                                                dbHelper.clearSmartImageContents(timelineList.getCategory(), timelineList.getId());
                                                // Offset 0 restarts: the list, stored contents and
                                                // toggle records are cleared; the toggle helper must
                                                // exist here.
                                                mSmartToggleHelper.clearToggleRecord();
                                            }
                                            toTimelineItems(mSmartImageItems, ImageItem.voListToImageList(timelineList.getList(), true), true);
                                            notifySmartListChanged();
                                            handleComplete(completeListener);
                                            long timeAfter = System.currentTimeMillis();
                                            long used = timeAfter - timeBefore;
                                            SynoLog.d(LOG_TAG, " mSmartContentLoadMoreDisposable end in " + used + " ms");

                                            // Stores the page in the DB in the background; the
                                            // result is not awaited.
                                            Single.defer(() -> dbHelper.addSmartImageContents(timelineList.getCategory(), timelineList.getId(), timelineList.getList()))
                                                    .subscribeOn(SchedulerProvider.io())
                                                    .subscribe();

                                            // A full page means more may follow. Example: with
                                            // limit N, a page of N items at offset 0 requests
                                            // offset N; a shorter page ends paging.
                                            if (timelineList.getList().size() == ConnectionManager.TIMELINE_LIST_LIMIT) {
                                                ConnectionManager.getInstance().fetchAlbumContentByOffset(timelineList.getCategory(), timelineList.getId(), timelineList.getOffset() + ConnectionManager.TIMELINE_LIST_LIMIT);
                                            }
                                        }
                                    }
                                }, throwable -> {
                                    handleError(notifyOnErr, completeListener, throwable);
                                });

                        // The first page is requested only after the page subscription above
                        // exists.
                        ConnectionManager.getInstance().fetchAlbumContentByOffset(category, categoryId, 0);
                    } else {
                        handleComplete(completeListener);
                    }
                });
    }

    public Observable<List<ImageItem>> getObservableManualList() {
        return mSubjectManualImageItems.startWith(mManualImageItems);
    }

    public void notifyManualListChanged() {
        mSubjectManualImageItems.onNext(mManualImageItems);
    }

    public void clearManualList() {
        mManualImageItems.clear();
    }

    /**
     * Server removal, then DB, then the in-memory list. removeItemsFromManualAlbum does its work
     * when called, so the list changes and notifies while this chain is built.
     */
    public Completable removeItemsFromAlbumProcess(final int albumId, final List<ImageItem> items, final List<Integer> itemIdList) throws IOException {
        return ConnectionManager.getInstance().removeImageFromAlbum(albumId, itemIdList)
                .concatWith(removeItemsFromManualAlbumInDb(albumId, itemIdList))
                .concatWith(removeItemsFromManualAlbum(items));

    }

    public Completable removeItemsFromManualAlbumInDb(final int albumId, final List<Integer> itemIdList) {
        return dbHelper.removeNormalAlbumContents(albumId, itemIdList);
    }

    /**
     * Removes by equality and notifies at once; the Completable is already complete.
     */
    public Completable removeItemsFromManualAlbum(final List<ImageItem> items) {
        mManualImageItems.removeAll(items);
        notifyManualListChanged();
        return Completable.complete();
    }

    public Completable clearManualContentInDb(final int albumId) {
        return dbHelper.clearNormalAlbumContent(albumId);
    }

    /**
     * Loads an album's items: DB first, then the server when the DB has no rows, a refresh is
     * forced or AlbumModel marks the album dirty. Unlike smart content, items are appended in
     * server order with no date grouping.
     */
    public void listManualContent(final int albumId, boolean forceRefresh, final boolean notifyOnErr, final OnCompleteListener completeListener) {

        mCurrentViewingAlbumId = albumId;

        Single.defer((Callable<Single<List<ImageItem>>>) () -> dbHelper.queryNormalAlbumContents(albumId)).subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(localAlbumContents -> {
                    // The DB result replaces the list on the ui scheduler.
                    mManualImageItems = localAlbumContents;
                    notifyManualListChanged();
                    if (localAlbumContents.size() == 0 || forceRefresh || AlbumModel.getInstance().isAlbumDirty(String.valueOf(albumId))) {

                        if (mAlbumContentLoadMoreDisposable != null) {
                            mAlbumContentLoadMoreDisposable.dispose();
                            mAlbumContentLoadMoreDisposable = null;
                        }
                        mAlbumContentLoadMoreDisposable = ConnectionManager.getInstance().getFetchAlbumContentObservable()
                                .observeOn(SchedulerProvider.io())
                                .subscribe(p -> {
                                    long timeBefore = System.currentTimeMillis();
                                    SynoLog.d(LOG_TAG, " mAlbumContentLoadMoreDisposable start ");
                                    final TimelineVo.TimelineList timelineList = (TimelineVo.TimelineList) p.first;
                                    final Throwable throwable = (Throwable) p.second;
                                    if (throwable != null) {
                                        handleError(notifyOnErr, completeListener, throwable);
                                        return;
                                    }
                                    // Only pages for the current album at offset 0 or the current
                                    // size are merged; offset 0 clears the list and the album's
                                    // stored contents first.
                                    if (mCurrentViewingAlbumId == timelineList.getId() && (timelineList.getOffset() == 0 || timelineList.getOffset() == mManualImageItems.size())) {
                                        if (timelineList.getOffset() == 0) {
                                            mManualImageItems.clear();
                                            clearManualContentInDb(timelineList.getId());
                                        }

                                        List<ImageItem> itemList = ImageItem.voListToImageList(timelineList.getList(), false);
                                        mManualImageItems.addAll(itemList);
                                        notifyManualListChanged();
                                        handleComplete(completeListener);
                                    }
                                    long timeAfter = System.currentTimeMillis();
                                    long used = timeAfter - timeBefore;
                                    SynoLog.d(LOG_TAG, " mAlbumContentLoadMoreDisposable end in " + used + " ms");

                                    // The DB write and the next-page request below run for every
                                    // page received, including ones the check above skipped.
                                    Single.defer(() -> dbHelper.addNormalAlbumContents(timelineList.getId(), timelineList.getList()))
                                            .subscribeOn(SchedulerProvider.io())
                                            .subscribe();

                                    if (timelineList.getList().size() == ConnectionManager.TIMELINE_LIST_LIMIT) {
                                        ConnectionManager.getInstance().fetchAlbumContentByOffset(timelineList.getId(), timelineList.getOffset() + ConnectionManager.TIMELINE_LIST_LIMIT);
                                    }
                                }, throwable -> {
                                    handleError(notifyOnErr, completeListener, throwable);
                                });

                        ConnectionManager.getInstance().fetchAlbumContentByOffset(albumId, 0);
                    } else {
                        handleComplete(completeListener);
                    }
                });
    }

    private void handleError(boolean notifyOnErr, OnCompleteListener completeListener, Throwable throwable) {
        if (notifyOnErr && throwable != null) {
            SnackbarHelper.showError(App.getContext(), throwable);
        }

        handleComplete(completeListener);
    }

    /**
     * The listener runs on the ui scheduler even when called from io; a null listener is allowed.
     */
    private void handleComplete(OnCompleteListener completeListener) {
        Completable.complete().subscribeOn(SchedulerProvider.ui()).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                if (completeListener != null) {
                    completeListener.onComplete();
                }
            }
        });
    }

    /**
     * Fetches full info, hands the item to addItemsToDb and wraps it with no passphrase.
     */
    public Single<ImageInfoItem> getImageInfoFromServer(final int id) throws IOException {
        return ConnectionManager.getInstance().getImageFullInfoAsync(id, null)
                .subscribeOn(SchedulerProvider.io())
                .flatMap(new Function<ImageVo, SingleSource<? extends ImageInfoItem>>() {
                    @Override
                    public SingleSource<? extends ImageInfoItem> apply(ImageVo imageVo) throws Exception {
                        List<ImageVo> voList = new ArrayList<>();
                        voList.add(imageVo);
                        addItemsToDb(voList);
                        return Single.just(new ImageInfoItem(imageVo, null));
                    }
                });
    }

    /**
     * Shared-with-me items carry their passphrase and are not written to the DB.
     */
    public Single<ImageInfoItem> getSharedWithMeImageInfoFromServer(final int id, final String passphrase) throws IOException {
        return ConnectionManager.getInstance().getImageFullInfoAsync(id, passphrase)
                .subscribeOn(SchedulerProvider.io())
                .flatMap(new Function<ImageVo, SingleSource<? extends ImageInfoItem>>() {
                    @Override
                    public SingleSource<? extends ImageInfoItem> apply(ImageVo imageVo) throws Exception {
                        return Single.just(new ImageInfoItem(imageVo, passphrase));
                    }
                });
    }

    public Single<ImageInfoItem> getImageInfoFromDb(final int id) {
        return dbHelper.getImageInfo(id);
    }

    /**
     * Emits a shareable content URI per item, in order, once subscribed. A device copy recorded in
     * the DB is used first, otherwise the item is downloaded; both paths copy into the cache
     * folder under the item's file name and return a FileProvider URI with read access. Downloads
     * block, so subscribe off the main thread.
     */
    public Observable<Uri> getSharePhotoUris(final List<ImageItem> items) {
        return Observable.defer(() -> {
            return Observable.fromIterable(items).map(imageItem -> {
                // Type passed to the download and cache-path helpers: 2 for video, 1 otherwise.
                final int type = imageItem.isVideo() ? 2 : 1;

                LocalPathItem localPathItem = dbHelper.queryLocalPath(imageItem.getId());
                String uri = localPathItem.getUri();
                if (!TextUtils.isEmpty(uri)) {
                    Log.d("dev", "local path: " + uri);
                    uri = Utils.toLowerCaseExt(uri);
                    Uri shareUri = null;
                    // Stored paths are either URIs with a scheme or plain file paths; a plain path
                    // is used only when the file exists.
                    if (uri.contains("://")) {
                        shareUri = Uri.parse(uri);
                    } else {
                        File shareFile = new File(uri);
                        if (shareFile.exists()) {
                            shareUri = Uri.fromFile(shareFile);
                        }
                    }
                    if (shareUri != null && Utils.isFileExists(String.valueOf(shareUri))) {
                        String filePath = CacheUtils.getCacheFolderPath() + toCacheFileName(imageItem.getFileName());
                        if (copyImageByContentResolver(shareUri, filePath)) {
                            return getGrantedPermissionFileUri(filePath);
                        }
                    }
                }

                // A failed download deletes any partial cache file, then rethrows the error, which
                // ends the stream.
                Throwable err = ConnectionManager.getInstance().downloadFileCompletable(imageItem, type).blockingGet();
                if (err != null) {
                    String filePath = imageItem.getCacheFilePath(type, ConnectionManager.getInstance().getAddress());
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    throw Exceptions.propagate(err);
                }
                String filePath = imageItem.getCacheFilePath(type, ConnectionManager.getInstance().getAddress());
                String dest = CacheUtils.getCacheFolderPath() + toCacheFileName(imageItem.getFileName());
                // If copying to the share name fails, the downloaded cache file itself is shared.
                try {
                    Utils.copyFile(filePath, dest);
                    filePath = dest;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return getGrantedPermissionFileUri(filePath);
            });
        });
    }

    /**
     * Passes the name through Utils.toLowerCaseExt and keeps only the last path segment, for
     * example a/b/c.ext gives c.ext.
     */
    private static String toCacheFileName(String fileName) {
        return new File(Utils.toLowerCaseExt(fileName)).getName();
    }

    /**
     * Grants read access on the URI to the app's own package.
     */
    private Uri getGrantedPermissionFileUri(String cachePath) {
        File thumbFile = new File(cachePath);
        Uri photoUri = FileProvider.getUriForFile(App.getContext(), ImageModel.AUTHORITY, thumbFile);
        App.getContext().grantUriPermission(App.getContext().getPackageName(), photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        SynoLog.d(LOG_TAG, " share photoUri: " + photoUri);
        return photoUri;
    }

    /**
     * Copies a content or file URI into filePath, overwriting it, in 1 KB chunks. Any exception,
     * including the one from a null stream, returns false; both streams are closed either way.
     */
    private boolean copyImageByContentResolver(Uri shareUri, String filePath) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = App.getContext().getContentResolver().openInputStream(shareUri);
            File destFile = new File(filePath);
            if (!destFile.exists()) {
                destFile.createNewFile();
            }
            fos = new FileOutputStream(destFile, false);
            // copy the source in 1K chunks
            byte[] b = new byte[1024];
            int count = is.read(b);
            while (count != -1) {
                fos.write(b, 0, count);
                count = is.read(b);
            }
        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeSilently(is);
            IOUtils.closeSilently(fos);
        }
        return true;
    }

    /**
     * Once the server add completes, updates the storage place of those images in the DB in the
     * background without waiting.
     */
    public Completable addImageToAlbumCompletable(final int albumId, final List<Integer> imageIdList) throws IOException {
        return ConnectionManager.getInstance().addImageToAlbum(albumId, imageIdList)
                .doOnComplete(() -> {
                    Completable.defer(() -> dbHelper.updateImageStoragePlace(imageIdList))
                            .subscribeOn(SchedulerProvider.io())
                            .subscribe();
                });
    }

    public Completable addLocalPath(final int itemId, final int unitId, final String uri, final long thumbMTime) {
        return dbHelper.addLocalPath(itemId, unitId, uri, thumbMTime);
    }

    /**
     * Deferred so the DB read happens on subscribe, on the subscriber's scheduler.
     */
    public Single<LocalPathItem> queryLocalPath(final int itemId) {
        return Single.defer((Callable<Single<LocalPathItem>>) () -> Single.just(dbHelper.queryLocalPath(itemId)));
    }

    /**
     * Lazy: nothing is deleted until the Completable is subscribed.
     */
    public Completable deleteLocalPath(final List<Integer> itemIdList) {
        return Completable.fromAction(() -> dbHelper.deleteLocalPaths(itemIdList));
    }

    /**
     * A device copy is valid only when its media-store modified time equals the cached time and
     * the server's thumbnail time equals it too. A mismatch deletes the mapping in the background;
     * a missing row, missing column, null cursor or SecurityException returns false and keeps the
     * mapping.
     */
    public boolean validateLocalPath(LocalPathItem localPathItem, ImageItem imageItem) {
        Uri uri = Uri.parse(localPathItem.getUri());
        try {
            Cursor cursor = App.getContext().getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATE_MODIFIED},
                    null, null, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED) >= 0) {
                        long cachedThumbMTime = localPathItem.getThumbMTime();
                        long thumbMTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                        long serverThumbMTime = imageItem.getThumbMTime();
                        if (thumbMTime == cachedThumbMTime && serverThumbMTime == cachedThumbMTime) {
                            return true;
                        } else {
                            List<Integer> imageIdList = new ArrayList<>();
                            imageIdList.add(imageItem.getId());
                            deleteLocalPath(imageIdList).subscribeOn(SchedulerProvider.io()).subscribe();
                            return false;
                        }
                    }
                } finally {
                    IOUtils.closeSilently(cursor);

                }
            }
        } catch (SecurityException e) {

        }

        return false;
    }

    /**
     * True only when the text after the last dot is exactly jpg, png or gif, ignoring case: a.JPG
     * is true, a.jpeg and names without a dot are false.
     */
    private boolean localSupportedFormat(String uri) {
        String[] nameArr = uri.toLowerCase().split("[.]");

        if (nameArr.length > 1) {
            String ext = nameArr[nameArr.length - 1];
            return ext.matches("jpg|png|gif");
        }

        return false;
    }

    /********************* Search related ********************/

    public Observable<List<ImageItem>> getSearchContentObservable() {
        return mSubjectSearchImageItems.startWith(mSearchImageItems);
    }

    public List<ImageItem> getSearchImageItems() {
        return mSearchImageItems;
    }

    /**
     * Replaces the list reference; nothing is published until notifySearchListChanged.
     */
    public void setSearchImageItems(final List<ImageItem> items) {
        mSearchImageItems = items;
    }

    public void notifySearchListChanged() {
        mSubjectSearchImageItems.onNext(mSearchImageItems);
    }

    public void clearSearchList() {
        mSearchImageItems.clear();
    }

    /**
     * Mirrors removeItemsFromSmartAlbum for the search list, including its use of the toggle
     * helper, which must exist.
     */
    public Completable removeItemsFromSearch(final List<ImageItem> items) {
        synchronized(mSearchImageItems) {
            Set<Integer> dayIdSet = new HashSet<>();
            for (ImageItem item : items) {
                int idx = mSearchImageItems.indexOf(item);
                ImageItem rmItem = mSearchImageItems.remove(idx);
                if (rmItem != null) {
                    dayIdSet.add(item.getDayId());
                    if (mSmartToggleHelper.isToggled(item.getDayId())) {
                        ToggleRecord record = mSmartToggleHelper.getToggleRecord(item.getDayId());
                        int fullDayLength = record.getFullDayLength();
                        record.setFullDayLength(fullDayLength - 1);
                        record.removeItem(item);
                        if (record.getFullDayLength() == record.getOrigSubList().size() || record.getOrigSubList().size() == 0) {
                            int positionSubOpenDay = idx - item.getIndexInDayGroup();
                            mSearchImageItems = mSmartToggleHelper.getOrigImages(mSearchImageItems, positionSubOpenDay);
                        }
                    }
                }
            }
            for (int dayIdSearch : dayIdSet) {
                updateTimelineIndexInDay(mSearchImageItems, dayIdSearch, false);
            }

            notifySearchListChanged();
        }

        return Completable.complete();
    }

    public Completable removeItemsFromRecentlyAdded(final List<ImageItem> items) {
        synchronized(mRecentlyAddedImageItems) {
            Set<Integer> dayIdSet = new HashSet<>();
            for (ImageItem item : items) {
                int idx = mRecentlyAddedImageItems.indexOf(item);
                // The same -1 rule applies as for the search list. The day re-index below is
                // applied to mRecentlyAddedImageItems.
                ImageItem rmItem = mRecentlyAddedImageItems.remove(idx);
                if (rmItem != null) {
                    // Date-added day ids are used here and in the re-index below, so both sides
                    // compare the same key.
                    dayIdSet.add(item.getDayId(true));
                }
            }
            for (int dayId : dayIdSet) {
                updateTimelineIndexInDay(mRecentlyAddedImageItems, dayId, true);
            }

            notifyRecentlyAddedListChanged();
        }

        return Completable.complete();
    }


    public void notifyRecentlyAddedListChanged() {
        mSubjectRecentlyAddedImageItems.onNext(mRecentlyAddedImageItems);
    }

    public void disposeSearchContent() {
        if (mSearchContentObservableDisposable != null) {
            mSearchContentObservableDisposable.dispose();
            mSearchContentObservableDisposable = null;
        }
        if (mSearchContentDisposable != null) {
            mSearchContentDisposable.dispose();
            mSearchContentDisposable = null;
        }
    }

    /**
     * Starts a text search. Earlier search subscriptions are dropped first so late pages from a
     * previous search do not land in the new results. Pages are merged in smart mode, and an empty
     * page completes the listener.
     */
    public void searchListItem(final String query, final OnCompleteListener completeListener) {
        disposeSearchContent();

        mSearchContentObservableDisposable = ConnectionManager.getInstance().getFetchSearchContentObservable()
                .observeOn(SchedulerProvider.io())
                .subscribe(imageVos -> {
                    SynoLog.d(LOG_TAG, " searchListItem response start, imageVos size: " + imageVos.getList().size());
                    if (imageVos.getOffset() == 0) {
                        mSearchImageItems.clear();
                    }

                    toTimelineItems(mSearchImageItems, ImageItem.voListToImageList(imageVos.getList(), true), true);

                    notifySearchListChanged();
                    SynoLog.d(LOG_TAG, " searchListItem response complete: ");
                    if (imageVos.getList().size() <= 0) {
                        handleComplete(completeListener);
                    }
                });

        // Only errors are handled here; results arrive through the page subscription.
        mSearchContentDisposable = Completable.defer(() -> ConnectionManager.getInstance().searchListItem(query))
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(() -> {
                    SynoLog.d(LOG_TAG, " searchListItem complete: ");
                }, throwable -> {
                    SynoLog.d(LOG_TAG, " searchListItem throwable : " + throwable);
                    SnackbarHelper.showError(App.getContext(), throwable);
                    handleComplete(completeListener);
                });
    }

    /**
     * Fetches the whole 360 result in one blocking call and pushes it into the search subject, so
     * it passes through the same page handler; the listener completes for each page received.
     */
    public void search360ListItem(final OnCompleteListener completeListener) {
        disposeSearchContent();

        mSearchContentObservableDisposable = ConnectionManager.getInstance().getFetchSearchContentObservable()
                .observeOn(SchedulerProvider.io())
                .subscribe(imageVos -> {
                    SynoLog.d(LOG_TAG, " searchListItem response start, imageVos size: " + imageVos.getList().size());
                    if (imageVos.getOffset() == 0) {
                        mSearchImageItems.clear();
                    }

                    toTimelineItems(mSearchImageItems, ImageItem.voListToImageList(imageVos.getList(), true), true);

                    notifySearchListChanged();
                    handleComplete(completeListener);
                }, t -> SynoLog.e(LOG_TAG, " search360ListItem", t));

        mSearchContentDisposable = Single.fromCallable(() -> ConnectionManager.getInstance().search360ListItem())
                .subscribeOn(SchedulerProvider.io())
                .map(offsetedTimelineList -> {
                    ConnectionManager.getInstance().setSearchContentSubject(offsetedTimelineList);
                    return offsetedTimelineList;
                })
                .observeOn(SchedulerProvider.ui())
                .subscribe(list -> {
                }, throwable -> {
                    SynoLog.e(LOG_TAG, " search360ListItem", throwable);
                    SnackbarHelper.showError(App.getContext(), throwable);
                    handleComplete(completeListener);
                });
    }

    /**
     * Same flow as search360ListItem, with the live-item request.
     */
    public void searchLiveListItem(final OnCompleteListener completeListener) {
        disposeSearchContent();

        mSearchContentObservableDisposable = ConnectionManager.getInstance().getFetchSearchContentObservable()
                .observeOn(SchedulerProvider.io())
                .subscribe(imageVos -> {
                    SynoLog.d(LOG_TAG, " searchListItem response start, imageVos size: " + imageVos.getList().size());
                    if (imageVos.getOffset() == 0) {
                        mSearchImageItems.clear();
                    }

                    toTimelineItems(mSearchImageItems, ImageItem.voListToImageList(imageVos.getList(), true), true);

                    notifySearchListChanged();
                    handleComplete(completeListener);
                }, t -> SynoLog.e(LOG_TAG, " searchLiveListItem", t));

        mSearchContentDisposable = Single.fromCallable(() -> ConnectionManager.getInstance().searchLiveListItem())
                .subscribeOn(SchedulerProvider.io())
                .map(offsetedTimelineList -> {
                    ConnectionManager.getInstance().setSearchContentSubject(offsetedTimelineList);
                    return offsetedTimelineList;
                })
                .observeOn(SchedulerProvider.ui())
                .subscribe(list -> {
                }, throwable -> {
                    SynoLog.e(LOG_TAG, " searchLiveListItem", throwable);
                    SnackbarHelper.showError(App.getContext(), throwable);
                    handleComplete(completeListener);
                });
    }

    /**
     * Background write whose errors are ignored.
     */
    public void addSearchHistory(final SearchHistoryItem searchItem) {
        Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                return dbHelper.addSearchHistory(searchItem);
            }
        }).subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(() -> {
                }, (throwable) -> {
                });

    }

    /**
     * Posts a history update event only after the DB removal succeeds.
     */
    public void removeSearchHistory(final SearchHistoryItem searchItem) {
        Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                return dbHelper.removeSearchHistory(searchItem);
            }
        }).subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        EventBus.getDefault().post(SearchHistoryEvent.update());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        SnackbarHelper.showError(App.getContext(), throwable);
                    }
                });
    }

    public Single<List<SearchHistoryItem>> listSearchHistory() {
        return dbHelper.listSearchHistory();
    }


    /*********  Shared with me **********/
    public Observable<List<ImageItem>> getObservableSharedWithMeList() {
        return mSubjectSharedWithMeImageItems.startWith(mSharedWithMeImageItems);
    }

    private void notifySharedWithMeListChanged() {
        mSubjectSharedWithMeImageItems.onNext(mSharedWithMeImageItems);
    }

    public void clearSharedWithMeList() {
        mSharedWithMeImageItems.clear();
    }

    /**
     * Loads shared-with-me items page by page: offset 0 starts over, pages append in server order
     * with the passphrase attached, and the listener completes for each page.
     */
    public void listSharedWithMeContent(final String passphrase, boolean forceRefresh, final boolean notifyOnErr, final OnCompleteListener completeListener) {
        if (mSharedWithMeLoadMoreDisposable != null) {
            mSharedWithMeLoadMoreDisposable.dispose();
            mSharedWithMeLoadMoreDisposable = null;
        }

        mSharedWithMeLoadMoreDisposable = ConnectionManager.getInstance().getFetchShareWithMeContentObservable()
                .observeOn(SchedulerProvider.io())
                .subscribe(timelineList -> {
                    if (timelineList.getOffset() == 0) {
                        mSharedWithMeImageItems.clear();
                    }
                    List<ImageItem> itemList = ImageItem.voListToImageListInSharedWithMe(timelineList.getList(), passphrase);
                    mSharedWithMeImageItems.addAll(itemList);
                    notifySharedWithMeListChanged();
                    handleComplete(completeListener);
                }, throwable -> {
                    if (notifyOnErr) {
                        SnackbarHelper.showError(App.getContext(), throwable);
                    }
                    handleComplete(completeListener);
                });

        Completable.defer(() -> ConnectionManager.getInstance().fetchSharedWithMeContent(passphrase))
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(() -> {
                    // Clears the dirty mark keyed by the passphrase text; a null passphrase
                    // becomes the key "null".
                    AlbumModel.getInstance().unsetAlbumDirty(String.valueOf(passphrase));
                }, throwable -> {
                    if (notifyOnErr)
                        SnackbarHelper.showError(App.getContext(), throwable);
                    handleComplete(completeListener);
                });
    }


    /**
     * With an empty list the bare subject is returned, so subscribers wait for real data instead
     * of first receiving an empty list.
     */
    public Observable<List<ImageItem>> getRecentlyAddedItemsObservable() {
        if (mRecentlyAddedImageItems.isEmpty()) {
            return mSubjectRecentlyAddedImageItems;
        }
        return mSubjectRecentlyAddedImageItems.startWith(mRecentlyAddedImageItems);
    }

    public void listRecentlyAddedItems() {
        listRecentlyAddedItems(null);
    }

    /**
     * Cancels an unfinished earlier load, reads the recently added items with range -1, indexes
     * them by day on io and publishes on the ui scheduler.
     */
    public void listRecentlyAddedItems(final OnCompleteListener completeListener) {
        if (mListRecentlyAddedDisposable != null && !mListRecentlyAddedDisposable.isDisposed()) {
            mListRecentlyAddedDisposable.dispose();
        }

        mListRecentlyAddedDisposable = Single.defer(() -> dbHelper.listRecentlyAddedItems(-1))
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.io())
                .map(itemList -> {
                    toRecentlyAddedItems(itemList);
                    return itemList;
                })
                .observeOn(SchedulerProvider.ui())
                .subscribe(itemList -> {
                    mRecentlyAddedImageItems = itemList;
                    mSubjectRecentlyAddedImageItems.onNext(itemList);
                    if (completeListener != null) {
                        completeListener.onComplete();
                    }
                });
    }

    /**
     * Same day indexing without touching the stored list or subject.
     */
    public Single<List<ImageItem>> listRecentlyAddedItems(final int range) {
        return dbHelper.listRecentlyAddedItems(range).map(itemList -> {
            toRecentlyAddedItems(itemList);
            return itemList;
        });
    }

    /**
     * Sets only the index within each run of equal day numbers; no counts are written. Example:
     * days 9, 9, 8 give 0, 1, 0.
     */
    private void toRecentlyAddedItems(final List<ImageItem> items) {
        int lastQueriedDay = -1;
        int idx_d = 0;
        for (ImageItem item : items) {
            int day = item.getIndexedTimeItem().getDay();
            if (day != lastQueriedDay) idx_d = 0;
            item.setIndexInDayGroup(idx_d);
            ++idx_d;
            lastQueriedDay = day;
        }
    }



    /**
     * Builds a new helper when asked to clear, when none exists or when the current one belongs to
     * another category or id; otherwise restores the viewing category, id and smart list from the
     * kept helper.
     */
    public SmartToggleHelper getSmartToggleHelper(boolean clearOldData, int category, int categoryId) {

        if (clearOldData || mSmartToggleHelper == null || !mSmartToggleHelper.isMatch(category, categoryId)) {
            if (mSmartToggleHelper != null) mSmartToggleHelper = null;
            mSmartToggleHelper = new SmartToggleHelper(category, categoryId);
        } else {
            mCurrentViewingCategory = mSmartToggleHelper.getCategory();
            mCurrentViewingCategoryId = mSmartToggleHelper.getId();
            mSmartImageItems = mSmartToggleHelper.getViewItems();
        }

        return mSmartToggleHelper;
    }

    public SmartToggleHelper getSmartToggleHelper() {
        return mSmartToggleHelper;
    }

    /**
     * Empties every list and drops the timeline subscriptions, then notifies so subscribers see an
     * empty timeline; a following initTimelineDataset subscribes again.
     */
    public void clearPhotoLists() {
        synchronized (timelineLock) {
            mTimelineImageItems.clear();
        }
        mManualImageItems.clear();
        mSmartImageItems.clear();
        mSearchImageItems.clear();
        mSharedWithMeImageItems.clear();
        mRecentlyAddedImageItems.clear();
        mFilteredItems.clear();
        bFirstTimelineImageDataReady = false;
        bIsRefreshingTimelineImageItems = false;
        if (mTimelineLoadMoreDisposable != null) {
            mTimelineLoadMoreDisposable.dispose();
            mTimelineLoadMoreDisposable = null;
        }
        if (mTimelineFromServerDisposable != null) {
            mTimelineFromServerDisposable.dispose();
            mTimelineFromServerDisposable = null;
        }
        notifyTimelineListChanged();
    }


    /**
     * The server returns how many photos were copied; the message names the other library,
     * personal when in team mode. Example: 3 requested and 2 copied give the partial text with
     * {0}=2 and {1}=3.
     */
    public void copyPhotosToOtherLib(final Context context, final List<Integer> photoIds) {
        Single.defer(() -> {
            int number = ConnectionManager.getInstance().copyPhotosToOtherLib(photoIds);
            return Single.just(number);
        })
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(copySuccess -> {
                    String message;
                    if (copySuccess > 0) {
                        if (copySuccess == photoIds.size()) {
                            if (copySuccess == 1) {
                                message = context.getString(R.string.copy_one_success).replace("{0}", context.getString(App.isInTeamLibMode() ? R.string.str_personal_lib : R.string.str_share_lib));
                            } else {
                                message = context.getString(R.string.copy_all_success).replace("{0}", copySuccess.toString()).replace("{1}", context.getString(App.isInTeamLibMode() ? R.string.str_personal_lib : R.string.str_share_lib));
                            }
                        } else {
                            message = context.getString(R.string.copy_partial_success).replace("{0}", copySuccess.toString()).replace("{1}", String.valueOf(photoIds.size())).replace("{2}", context.getString(App.isInTeamLibMode() ? R.string.str_personal_lib : R.string.str_share_lib));
                        }
                    } else {
                        message = context.getString(R.string.copy_fail);
                    }
                    SnackbarHelper.show(message);
                }, throwable -> {
                    SnackbarHelper.showError(context, throwable);
                });
    }

    /**
     * Proceeds only when App.setInTeamLibMode returns true. User settings are reloaded for the new
     * library behind a progress dialog, and on failure the mode is switched back.
     */
    public static void switchPhotoLib(boolean teamLib, final Activity activity) {
        if (App.setInTeamLibMode(teamLib)) {
            final SimpleAlertDialog progress = SimpleAlertDialog.createProgressDialog(0, activity.getString(R.string.processing), false);
            progress.showIfNotShowing(activity.getFragmentManager());
            Completable.fromAction(()-> ConnectionManager.getInstance().getUserSettings(0, true))
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(() -> {
                        initModelView();
                        progress.dismissIfShowing(activity.getFragmentManager());
                    }, throwable -> {
                        progress.dismissIfShowing(activity.getFragmentManager());
                        App.setInTeamLibMode(!teamLib);
                        SnackbarHelper.showError(App.getContext(), throwable);
                    });
        }
    }

    /**
     * Lists are cleared before the datasets reload, so the old library's items are gone before the
     * new load starts; the prefetcher is stopped and the refresh events posted last.
     */
    private static void initModelView() {
        getInstance().clearPhotoLists();
        AlbumModel.getInstance().clearAlbumLists();
        getInstance().initTimelineDataset();
        AlbumModel.getInstance().initAlbumDataSet();
        ThumbPrefetchManager.getInstance().stopPrefetch();
        EventBus.getDefault().post(RefreshForYouTabEvent.init());
        EventBus.getDefault().post(ShowWizardEvent.showLiveWizard());
    }

    /**
     * Writes the items to the DB and merges them into the timeline through the funnel.
     */
    public void updateImageItems(List<ImageVo> imageVos) {
        dbHelper.addImages(imageVos);
        addOrUpdateImagesInTimelineFromAdapter(imageVos);
    }

    public EnhancementData getEnhancementData(int id) throws IOException {
        return ConnectionManager.getInstance().getEnhancementData(id, false);
    }

    /**
     * Does nothing when auto enhancements are unsupported; a null or empty list undoes all
     * enhancements. Either way the item's local-path mapping is then removed, so later lookups no
     * longer find a device copy for it.
     */
    public void applyEnhancement(int id, List<EnhancementData.Enhancement> enhancements) throws IOException {
        if (!ConnectionManager.getInstance().supportsAutoEnhancements())
            return;

        if (enhancements == null || enhancements.size() == 0)
            ConnectionManager.getInstance().undoAllEnhancements(id, false);
        else
            ConnectionManager.getInstance().applyEnhancement(id, false, enhancements);
        deleteLocalPath(Arrays.asList(id)).subscribeOn(SchedulerProvider.io()).subscribe();
    }

    /**
     * The mapping is removed only when the server reports the rotation done.
     */
    public void rotateImage(int id, int rotate) throws IOException {
        if (ConnectionManager.getInstance().rotateImage(id, rotate))
            deleteLocalPath(Arrays.asList(id)).subscribeOn(SchedulerProvider.io()).subscribe();
    }

    /**
     * Returns the id carried in the save response.
     */
    public int saveEditedImage(int id, List<EnhancementData.Enhancement> enhancements) throws IOException {
        return ConnectionManager.getInstance().saveEditedImage(id, false, enhancements).getData().getId();
    }

    public void updateCacheKeyInDB(int itemId, boolean enhancementApplied, String cacheKey) {
        dbHelper.updateImageEditedResult(itemId, enhancementApplied, cacheKey);
    }

    public void updateCacheKeyInTimeline(int curPage, int imageId, boolean isEnhancementApplied, String cacheKey) {
        updateCacheKeyInList(getWritableTimelineList(), curPage, imageId, isEnhancementApplied, cacheKey);
    }

    public void updateCacheKeyInManualAlbum(int curPage, int imageId, boolean isEnhancementApplied, String cacheKey) {
        updateCacheKeyInList(mManualImageItems, curPage, imageId, isEnhancementApplied, cacheKey);
    }

    public void updateCacheKeyInSmartAlbum(int curPage, int imageId, boolean isEnhancementApplied, String cacheKey) {
        updateCacheKeyInList(mSmartImageItems, curPage, imageId, isEnhancementApplied, cacheKey);
    }

    public void updateCacheKeyInSearch(int curPage, int imageId, boolean isEnhancementApplied, String cacheKey) {
        updateCacheKeyInList(mSearchImageItems, curPage, imageId, isEnhancementApplied, cacheKey);
    }

    public void updateCacheKeyInRecentlyAdded(int curPage, int imageId, boolean isEnhancementApplied, String cacheKey) {
        updateCacheKeyInList(mRecentlyAddedImageItems, curPage, imageId, isEnhancementApplied, cacheKey);
    }

    /**
     * curPage is tried first as a hint; if it holds another id the list is scanned. curPage must
     * be a valid index and the id must be present, because a miss leaves page equal to the size
     * and the get below fails.
     */
    private void updateCacheKeyInList(List<ImageItem> itemList, int curPage, int imageId, boolean isEnhancementApplied, String cacheKey) {
        int page = curPage;
        if (itemList.get(page).getId() != imageId) {
            page = itemList.size();
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).getId() == imageId) {
                    page = i;
                    break;
                }
            }
        }

        ImageItem item = itemList.get(page);
        item.setCacheKey(cacheKey);
        item.setEnhancementApplied(isEnhancementApplied);
    }

    /**
     * A binary search by time finds some item with that time, the day's first index is found from
     * its index in the day group, and only that day's items are scanned. Example: a hit at 7 with
     * day index 2 gives first index 5; a day count of 4 scans 5 to 8.
     */
    public int getItemPositionWithInfoItem(ImageInfoItem imageInfoItem) {
        synchronized(timelineLock) {
            int index = searchTimelineWithTime(imageInfoItem.getTime());
            if (index >= 0) {
                int firstIndex = index - getTimelineList().get(index).getIndexInDayGroup();
                int itemNumber = getTimelineList().get(firstIndex).getItemCountByDay();
                for (int i = firstIndex; i < firstIndex + itemNumber; i++) {
                    if (getTimelineList().get(i).getId() == imageInfoItem.getId()) {
                        return i;
                    }
                }
                return -1;
            }
            return -1;
        }
    }

    /**
     * Linear scan of the manual album list by id.
     */
    public int getManualItemPositionWithInfoItem(ImageInfoItem imageInfoItem) {
        synchronized(timelineLock) {
            for (int i = 0; i < getManualAlbumList().size(); ++i) {
                if(getManualAlbumList().get(i).getId() == imageInfoItem.getId()) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Posts cached suggestions first if there are any, then, when refreshing or the cache is
     * empty, fetches them from the server with a blocking call, stores them and posts again.
     * postValue lets it run on a background thread.
     */
    public void listDiscover(final MutableLiveData<List<ImageItem>> liveData, boolean isRefresh) throws IOException {
        List<ImageItem> list = dbHelper.listFilterSuggestion();
        if (liveData != null && list.size() != 0) {
            liveData.postValue(list);
        }
        if (isRefresh || list.size() == 0) {
            List<ImageVo> vos = ConnectionManager.getInstance().listFilterSuggestion();
            list = ImageItem.voListToImageList(vos, false);
            dbHelper.updateFilterSuggestionList(list);
            if (liveData != null) {
                liveData.postValue(list);
            }
        }
    }

    /**
     * Server first, then DB; a server failure throws before the DB changes.
     */
    public void discardFilterSuggestion(int id) throws IOException {
        ConnectionManager.getInstance().discardFilterSuggestion(id);
        dbHelper.discardFilterSuggestion(id, true);
    }

    public void applyFilterSuggestion(int id) throws IOException {
        ConnectionManager.getInstance().applyFilterSuggestion(id);
        dbHelper.applyFilterSuggestion(id);
    }

    /**
     * Clears the discarded mark in the DB after the server call succeeds.
     */
    public void undoDiscardFilterSuggestion(int id) throws IOException {
        ConnectionManager.getInstance().undoDiscardFilterSuggestion(id);
        dbHelper.discardFilterSuggestion(id, false);
    }

    /**
     * The filter lightbox always holds exactly one item.
     */
    public void setFilterLightboxList(ImageItem imageItem) {
        mFilteredItems.clear();
        mFilteredItems.add(imageItem);
    }

    public List<ImageItem> getFilterLightboxList() {
        return mFilteredItems;
    }

    /**
     * Copies into the app cache directory under the source's own file name; returns null when the
     * copy fails.
     */
    public Uri copyFileToLocal(Context context, Uri srcUri) {
        File cacheFile = new File(context.getCacheDir(), new File(UploadUtil.getOriginalFileName(context, srcUri)).getName());
        if (copyImageByContentResolver(srcUri, cacheFile.getAbsolutePath())) {
            return Uri.fromFile(cacheFile);
        }
        return null;
    }

    public static boolean isListSharedWithMe(int listType) {
        return listType == LIST_SUBJECT_SHARED_WITH_ME;
    }

    /**
     * Completion callback for list loads; handleComplete delivers it on the ui scheduler, while
     * updateDiff's early return and listRecentlyAddedItems call it directly.
     */
    public interface OnCompleteListener {
        void onComplete();
    }
}
