/*
 * Shows the photos of one smart category entry, chosen by the category and id in the launch
 * bundle, as a day-grouped timeline grid plus a horizontal strip of related albums. The
 * constructor subscribes to model observables, and each onStart asks the models to load; results
 * come back through those subscriptions, while completion callbacks clear two refreshing flags
 * that drive the loading and empty bindings. Long-press selection mode feeds the menu actions
 * (share, download, delete, tags, add to album, remove from results, rename), which read the
 * timeline adapter's selected items and usually end by leaving selection mode. Scroll position,
 * selection mode and selection states survive recreation through the nested Parcelable state, and
 * a sticky jump event waits until the timeline grid is attached.
 */
package com.zalvono.moments.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.Bindable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalvono.moments.App;
import com.zalvono.moments.BR;
import com.zalvono.moments.R;
import com.zalvono.moments.adapter.AlbumAdapter;
import com.zalvono.moments.adapter.IAdapterItemClickedListener;
import com.zalvono.moments.adapter.TimelineAdapter;
import com.zalvono.moments.download.DownloadTaskManager;
import com.zalvono.moments.model.AlbumContentCache;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.PersonModel;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.model.item.ImageGroupItem;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.DateUtilities;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SimpleAlertDialog;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.view.AlbumChooserActivity;
import com.zalvono.moments.view.AlbumContentActivity;
import com.zalvono.moments.view.FaceActivity;
import com.zalvono.moments.view.ShareActivity;
import com.zalvono.moments.view.ShareLinkActivity;
import com.zalvono.moments.view.SinglePhotoActivity;
import com.zalvono.moments.view.TagActivity;
import com.zalvono.moments.viewmodel.event.ChangeCategoryCoverEvent;
import com.zalvono.moments.viewmodel.event.JumpToItemEvent;
import com.zalvono.moments.viewmodel.event.PersonEvent;
import com.zalvono.moments.widget.fastscroll.FastScrollRecyclerView;

import eu.davidea.flexibleadapter.items.IFlexible;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the listener for both adapters: item, header and long clicks from the timeline, album
 * clicks from the strip, and selection and data-ready callbacks from the timeline adapter.
 */
public class SmartContentVM extends ViewModel implements IAdapterItemClickedListener, AlbumAdapter.AlbumItemClickedListener, TimelineAdapter.TimelineAdapterCallBack {
    private final static String LOG_TAG = "SmartContentVM";

    /**
     * Stays null until setRecyclerView is called; jump handling and scroll restore both depend on
     * it.
     */
    FastScrollRecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    public SimpleAlertDialog progressDialog;
    /**
     * Shown while a confirmed delete runs and dismissed on both success and failure.
     */
    SimpleAlertDialog deleteProgressDialog;

    public TimelineAdapter timelineAdapter;
    private AlbumAdapter albumAdapter;
    private RecyclerView.LayoutManager albumLayoutManager;
    private RecyclerView.LayoutManager timelineLayoutManager;

    /**
     * Tracks, per day, whether the grid shows the original result subset or the full day; header
     * taps read and change it, and a forced load swaps in a new instance.
     */
    private SmartToggleHelper mToggleHelper;

    //data set
    private int mId;
    public int mCategory;
    private String mName;
    /**
     * Starts true so the first onStart forces a server refresh; stopRefreshing and the restore
     * path clear it, and chooseAlbumToAdd sets it again so returning to this screen reloads.
     */
    private boolean dirty = true;
    /**
     * listContents sets both refreshing flags, and each is cleared by its own load's completion;
     * stopRefreshing runs only once both are false.
     */
    private boolean bAlbumRefreshing = false;
    private boolean bImageRefreshing = false;
    public boolean mIsSelectionMode = false;
    /**
     * Size of the most recently delivered list; the loading and empty bindings treat zero or less
     * as nothing to show.
     */
    private int mItemCount = 0;
    /**
     * Index of the first visible real item saved in instance state; -1 means nothing to restore.
     */
    private int mScrollPosition = -1;
    /**
     * Makes sure the timeline adapter and grid layout manager are attached to a RecyclerView only
     * once per view model.
     */
    private boolean mShouldSetupRecyclerView = true;
    private boolean mShouldRestoreScrollPosition = false;
    /**
     * When opened from search, the search menu entry is hidden.
     */
    private boolean bFromSearch = false;

    /**
     * Applied to the next album layout manager and then cleared, so a saved state is restored only
     * once.
     */
    private Parcelable savedAlbumLayoutManagerState;

    // listen to changes in other components
    private Disposable listAlbumByCategoryDisposable;
    /**
     * The album and image subscriptions are used for every category except 6; category 6 uses
     * recentlyAddedItemsDisposable instead.
     */
    private Disposable listImageByCategoryDisposible;
    public Disposable sharePhotoDisposable;
    private Disposable recentlyAddedItemsDisposable;

    // callbacks
    public SmartContentCallbacks mSmartContentCallbacks;

    /**
     * Lets the hosting screen react to person updates, selection changes, entering or leaving
     * selection mode and taps on the person name.
     */
    public interface SmartContentCallbacks {
        void onUpdatePerson(ImageGroupItem item);

        void onChoiceChanged();

        void onEnterSelectionMode();

        /**
         * The only call in this class passes null.
         */
        void onLeaveSelectionMode(List<Integer> delItemIds);

        void onPersonNameClick(int id);
    }

    /**
     * Order matters here: both adapters and the toggle helper must exist before
     * subscribeManualAlbums, because the subscribers write into timelineAdapter and mToggleHelper
     * as soon as data arrives.
     */
    public SmartContentVM(final State savedState, Context context, Bundle data, SmartContentCallbacks callbacks) {
        super(savedState, context);

        SynoLog.d(LOG_TAG, " onCreate");

        mCategory = data.getInt("list_category");
        mId = data.getInt("id");
        mName = data.getString("name");
        mSmartContentCallbacks = callbacks;
        bFromSearch = data.getBoolean("fromSearch", false);

        albumAdapter = new AlbumAdapter(this.mContext, 1, this);

        // The timeline adapter is told the category and id so it can render the right headers;
        // updatePerson updates this when the id changes.
        timelineAdapter = new TimelineAdapter(mContext, 3, this, this, null);
        timelineAdapter.setCategory(this.mCategory, this.mId);

        progressDialog = SimpleAlertDialog.createProgressDialog(0, mContext.getString(R.string.download_photo_progress), false);

        deleteProgressDialog = SimpleAlertDialog.createProgressDialog(1, mContext.getString(R.string.delete_progress), false);

        // Only for category 0; this starts the person list load in the background and does not
        // block construction.
        checkPersonListLoaded();

        // Registering delivers any pending sticky JumpToItemEvent right away, but with no
        // RecyclerView set yet the handler returns and the event stays sticky.
        EventBusHelper.register(this);

        // A restored state means the screen is being recreated, so the view model keeps its data
        // instead of forcing a reload.
        if (savedState instanceof SmartContentViewViewModelState) {
            SmartContentViewViewModelState restoredState = (SmartContentViewViewModelState) savedState;

            mIsSelectionMode = restoredState.mIsSelectionMode;
            // Passes false where a fresh start passes true, and uses the same category and id.
            mToggleHelper = ImageModel.getInstance().getSmartToggleHelper(false, this.mCategory, this.mId);
            // Saved selection states are handed over as the callback after the first data update,
            // so they are applied only once items exist to select.
            subscribeManualAlbums(() -> {
                timelineAdapter.restoreSelectionStates(restoredState.mSelectionState);
            });
            mScrollPosition = restoredState.mScrollPosition;
            // The restore runs once, in onDataSetReady, after the adapter reports its data is
            // ready.
            mShouldRestoreScrollPosition = true;

            // back from other activity
            dirty = false;
        } else {
            mToggleHelper = ImageModel.getInstance().getSmartToggleHelper(true, this.mCategory, this.mId);
            subscribeManualAlbums(null);
        }
    }

    public void updateTitle() {
        ((Activity)mContext).setTitle(mName);
    }

    /**
     * Runs only for category 0 when PersonModel says it has not loaded yet. The flag is set only
     * on success, so a failed load is logged and a later construction tries again.
     */
    private void checkPersonListLoaded() {
        // load the person list if it has not been loaded yet
        if (this.mCategory == 0 &&
                !PersonModel.getInstance().isLoadFirstData()) {
            AlbumModel.getInstance().loadPersonModel().subscribe(
                    (list) -> {
                        PersonModel.getInstance().setLoadFirstData(true);
                    },
                    (throwable) -> SynoLog.d(LOG_TAG, " loadPersonModel failed: " + throwable)
            );
        }
    }

    /**
     * Forwards timeline selection changes to the host, if one was given.
     */
    @Override
    public void onSelectionChanged() {
        if (mSmartContentCallbacks != null) {
            mSmartContentCallbacks.onChoiceChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A fresh view model forces a refresh because dirty starts true; a restored one loads
        // without forcing unless chooseAlbumToAdd set dirty. notifyOnErr is false here, while a
        // swipe refresh passes true.
        listContents(dirty, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Disposes the model subscriptions and clears the model's smart list before unregistering from
     * the event bus and calling super.
     */
    @Override
    public void onDestroy() {
        SynoLog.d(LOG_TAG, " onDestroy");

        unSubscribeManualAlbums();
        ImageModel.getInstance().clearSmartList();
        EventBusHelper.unregister(this);

        super.onDestroy();
    }

    public void onBackPressed() {
        ImageModel.getInstance().clearSmartList();
    }

    /**
     * Category 6 listens to a single recently-added stream that also ends the refresh; every other
     * category listens to a related-album stream and an image stream. callbackAfter goes to the
     * adapter's data update and runs after that update.
     */
    private void subscribeManualAlbums(io.reactivex.functions.Action callbackAfter) {
        if (mCategory == 6) {
            recentlyAddedItemsDisposable = ImageModel.getInstance().getRecentlyAddedItemsObservable()
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(items -> {
                        List<IFlexible> itemList = new ArrayList<>(items);
                        // mItemCount is set before the data update, so the loading and empty
                        // bindings see the new count when stopRefreshing calls notifyChange.
                        mItemCount = items.size();

                        timelineAdapter.updateDataSet(itemList, true, callbackAfter);
                        timelineAdapter.setDisplayHeadersAtStartUp(true);
                        timelineAdapter.setStickyHeaders(false);
                        // listContents gives category 6 no completion callback, so this emission
                        // is what clears the refreshing state for that list.
                        stopRefreshing();
                    });
        } else {
            listAlbumByCategoryDisposable = AlbumModel.getInstance().getSmartContentAlbumObservable()
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(
                            (albums) -> {
                                // The second argument tells the adapter whether the image load has
                                // finished.
                                timelineAdapter.setRelatedAlbumList(albums, !this.bImageRefreshing);
                                notifyPropertyChanged(BR.showLoadingView);
                            }
                    );

            // Each emission goes through listOnNextConsumer, which updates the toggle helper, the
            // model and the adapter in that order.
            listImageByCategoryDisposible = ImageModel.getInstance().getSmartContentObservable()
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(listOnNextConsumer(callbackAfter));
        }
    }

    /**
     * The toggle helper gets the new list first, so header positions used by later toggles index
     * into the same list the adapter shows. The model also gets the list for this category and id,
     * and both bindings are re-evaluated.
     */
    private Consumer<List<ImageItem>> listOnNextConsumer(final io.reactivex.functions.Action callbackAfter) {
        return (images) -> {
            mToggleHelper.setViewItems(images);

            ImageModel.getInstance().setSmartImageItems(mCategory, mId, images);

            mItemCount = images.size();

            timelineAdapter.updateImageItemDataSet(images, callbackAfter);

            timelineAdapter.setDisplayHeadersAtStartUp(true);
            timelineAdapter.setStickyHeaders(false);
            notifyPropertyChanged(BR.showLoadingView);
            notifyPropertyChanged(BR.showEmptyView);
        };
    }

    /**
     * Disposes and nulls the album and image subscriptions; the recently-added one is disposed
     * only if it is still live.
     */
    private void unSubscribeManualAlbums() {
        if (this.listAlbumByCategoryDisposable != null) {
            this.listAlbumByCategoryDisposable.dispose();
            this.listAlbumByCategoryDisposable = null;
        }

        if (this.listImageByCategoryDisposible != null) {
            this.listImageByCategoryDisposible.dispose();
            this.listImageByCategoryDisposible = null;
        }

        if (this.recentlyAddedItemsDisposable != null && !this.recentlyAddedItemsDisposable.isDisposed()) {
            this.recentlyAddedItemsDisposable.dispose();
        }
    }

    /**
     * Non-sticky subscriber with the default thread mode, so it runs on the posting thread for
     * events posted while registered, including postSticky ones. Only action 0 is handled: the
     * view model updates its own person data first, then tells the host.
     */
    @Subscribe
    public void onUpdatePerson(PersonEvent event) {
        if (event.action() == 0) {
            ImageGroupItem mOldPerson = event.getItem();
            updatePerson(mOldPerson);

            mSmartContentCallbacks.onUpdatePerson(mOldPerson);
        }
    }

    /**
     * Sticky and delivered on the main thread. Only list subject ids 1, 4 and 6 are handled; the
     * event is left in place until both the RecyclerView and its GridLayoutManager exist, and
     * deliverPendingJumpEvent retries from each setup point.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onJumpToItemEvent(JumpToItemEvent event) {
        if (event.getListSubjectId() == 1 || event.getListSubjectId() == 4 || event.getListSubjectId() == 6) {
            // The event stays sticky until the timeline list is ready to scroll.
            if (mRecyclerView == null || !(mRecyclerView.getLayoutManager() instanceof GridLayoutManager)) {
                return;
            }
            jumpToItem(event.getImageItem());
            // Removed only after a successful jump, so the same event does not scroll the list
            // again when the screen is set up later.
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * The sectioned position counts header rows, so it matches the grid's own positions. The
     * offset puts the item's top edge half a view height down, for example 800 px on a 1600 px
     * tall list, which places it near the middle.
     */
    private void jumpToItem(ImageItem item) {
        int pos = timelineAdapter.getSectionedPosition(item);

        int yOffset = mRecyclerView.getHeight()/2;

        GridLayoutManager manager = (GridLayoutManager)mRecyclerView.getLayoutManager();
        manager.scrollToPositionWithOffset(pos, yOffset);
    }

    public int getCategoryId() {
        return mId;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = ((Activity)mContext).getMenuInflater();
        inflater.inflate(R.menu.activity_smart_content, menu);

        MenuItem nameItem = menu.findItem(R.id.name_person);
        if (nameItem != null) {
            // name menu is only for person category
            nameItem.setVisible(this.mCategory == 0);
        }

        MenuItem searchPersonMenu = menu.findItem(R.id.menu_search);
        if (bFromSearch && searchPersonMenu != null) {
            searchPersonMenu.setVisible(false);
        }

        return true;
    }

    /**
     * Each call creates a new horizontal layout manager and restores any pending saved state into
     * it before attaching it.
     */
    public final void setupAlbumRecyclerView(RecyclerView recyclerView) {

        albumLayoutManager = createAlbumLayoutManager();
        if (savedAlbumLayoutManagerState != null) {
            albumLayoutManager.onRestoreInstanceState(savedAlbumLayoutManagerState);
            savedAlbumLayoutManagerState = null;
        }

        recyclerView.setAdapter(albumAdapter);
        recyclerView.setLayoutManager(albumLayoutManager);
    }

    /**
     * Only the first call attaches the adapter and grid; later calls do nothing, so scroll state
     * on the existing layout manager is kept.
     */
    public final void setupTimelineRecyclerView(RecyclerView recyclerView) {
        if(mShouldSetupRecyclerView) {
            mShouldSetupRecyclerView = false;
            timelineLayoutManager = createTimelineLayoutManager();

            recyclerView.setAdapter(timelineAdapter);
            recyclerView.setLayoutManager(timelineLayoutManager);
            deliverPendingJumpEvent();
        }
    }

    /**
     * Handles a sticky jump posted before this view model could use it. onJumpToItemEvent still
     * returns early if the RecyclerView or grid is not ready.
     */
    private void deliverPendingJumpEvent() {
        JumpToItemEvent pending = EventBus.getDefault().getStickyEvent(JumpToItemEvent.class);
        if (pending != null) {
            onJumpToItemEvent(pending);
        }
    }

    private RecyclerView.LayoutManager createAlbumLayoutManager() {
        // Predictive item animations are turned off for the album strip and for the timeline grid.
        return new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
    }

    /**
     * The column count is read once from the adapter's view mode and captured for the lifetime of
     * this layout manager. Timeline and person headers span all columns; every other row takes
     * one.
     */
    private RecyclerView.LayoutManager createTimelineLayoutManager() {
        final int mColumnCount = timelineAdapter.getColumnCountWithViewMode();
        GridLayoutManager manager;

        manager = new GridLayoutManager(mContext, mColumnCount) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (timelineAdapter.getItemViewType(position) == R.layout.item_timeline_header ||
                        timelineAdapter.getItemViewType(position) == R.layout.item_person_header) {
                    return mColumnCount;
                }

                return 1;
            }

            @Override
            public int getSpanIndex(int position, int spanCount) {
                IFlexible item = timelineAdapter.getItem(position);
                int index = 0;
                if (item instanceof ImageItem) {
                    index = ((ImageItem) item).getIndexInDayGroup() % mColumnCount ;
                }
                return index;
            }
        });
        return manager;
    }

    /**
     * Ignored in selection mode. The album is cached under its id as a string before the content
     * screen opens with the id in its extras.
     */
    @Override
    public void onAlbumItemClicked(AlbumItem albumItem) {
        if (!mIsSelectionMode) {
            AlbumContentCache.getInstance().put(String.valueOf(albumItem.getId()), albumItem);
            Bundle bundle = new Bundle();
            bundle.putInt("album", albumItem.getId());

            Intent intent = new Intent(mContext, AlbumContentActivity.class);
            intent.putExtras(bundle);
            mContext.startActivity(intent, bundle);
        }
    }

    @Override
    public SmartContentViewViewModelState getInstanceState() {
        return new SmartContentViewViewModelState(this);
    }

    /**
     * A jump that arrived before the list existed is retried as soon as the list is set.
     */
    public void setRecyclerView(FastScrollRecyclerView mRecyclerView) {
        this.mRecyclerView = mRecyclerView;
        deliverPendingJumpEvent();
    }

    /**
     * Shown only while a load is running and nothing is listed yet. For example, refreshing with 0
     * items shows it, while refreshing over 25 items does not and only the swipe indicator spins.
     * As a side effect, swipe refresh and nested scrolling are turned off while it is shown.
     */
    @Bindable
    public boolean isShowLoadingView() {
        boolean isShow = (bImageRefreshing || bAlbumRefreshing) && mItemCount <= 0? true: false;
        SynoLog.d(LOG_TAG, " show loading: "+isShow + " , bImageRefreshing: " + bImageRefreshing + " , bAlbumRefreshing: " + bAlbumRefreshing + " , mItemCount: " + mItemCount);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(!isShow);
            mSwipeRefreshLayout.setNestedScrollingEnabled(!isShow);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setNestedScrollingEnabled(!isShow);
        }
        return isShow;
    }

    /**
     * Shown only after both loads have finished with no items; for category 6 only the image flag
     * can still be set.
     */
    @Bindable
    public boolean isShowEmptyView() {
        return (!bImageRefreshing && !bAlbumRefreshing) && mItemCount <= 0? true: false;
    }

    /**
     * Picks a placeholder by category. Any category not listed, such as 4, falls back to the
     * default photo image.
     */
    @Bindable
    public Drawable getEmptyViewImage() {
        int resIdx = R.drawable.default_photo_xl;

        switch(mCategory) {
            case 1:
                resIdx = R.drawable.default_concept_xl;
                break;
            case 0:
                resIdx = R.drawable.default_people_xl;
                break;
            case 2:
                resIdx = R.drawable.default_location_xl;
                break;
            case 5:
                resIdx = R.drawable.default_video_xl;
                break;
            case 3:
                resIdx = R.drawable.default_tags_xl;
                break;
            case 6:
                resIdx = R.drawable.default_recently_xl;
                break;
        }
        return mContext.getResources().getDrawable(resIdx);
    }

    /**
     * A pull-to-refresh forces a reload with error reporting turned on. This layout must be set
     * before any load finishes, because stopRefreshing uses it.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout mSwipeRefreshLayout) {
        this.mSwipeRefreshLayout = mSwipeRefreshLayout;
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * Clears dirty and the image flag only; the album flag is cleared by its own callback, or is
     * already false for category 6. notifyChange re-evaluates every bindable, including the
     * loading and empty views.
     */
    private void stopRefreshing() {
        dirty = false;
        bImageRefreshing = false;
        mSwipeRefreshLayout.setRefreshing(false);
        notifyChange();
    }

    public void notifyDataSetChanged() {
        if (this.timelineAdapter != null) {
            timelineAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the person category redraws the timeline.
     */
    public void updateAllPerson() {
        if (mCategory == 0) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing outside category 0. A matching id means a rename, so only the title and rows
     * are refreshed. A different id switches this screen to the given person and forces a full
     * reload under the new id.
     */
    public void updatePerson(ImageGroupItem newPerson) {
        if (mCategory == 0) {
            if (mId == newPerson.getId()) {
                mName = newPerson.getName();
                updateTitle();

                this.notifyDataSetChanged();
            } else {
                // combined
                mId = newPerson.getId();
                this.timelineAdapter.setCategory(this.mCategory, this.mId);

                mName = newPerson.getName();
                updateTitle();

                listContents(true, false);
            }
        }
    }

    /**
     * Redraws only when the changed person is the one shown.
     */
    public void updateCover(ImageGroupItem newPerson) {
        if (mCategory == 0 &&
                mId == newPerson.getId()) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Works in two stages. The rename is sent to the server on the io scheduler. On success, the
     * returned person is stored locally and in the album model, and then a sticky PersonEvent is
     * posted. A failure at either stage is shown as an error snackbar.
     */
    public void setName(final String name) {
        Single.defer(new Callable<SingleSource<? extends ImageGroupItem>>() {
            @Override
            public SingleSource<? extends ImageGroupItem> call() throws Exception {
                return ConnectionManager.getInstance().setPerson(SmartContentVM.this.mId, name);
            }
        })
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(new Consumer<ImageGroupItem>() {
                    @Override
                    public void accept(final ImageGroupItem imageGroupItem) throws Exception {
                        Completable.defer(new Callable<CompletableSource>() {
                            @Override
                            public CompletableSource call() throws Exception {
                                // recover covermodel data
                                ImageGroupItem oldItem = PersonModel.getInstance().getPerson(imageGroupItem.getId());
                                // The server's item takes the cache key from the stored person, so
                                // that person must already be in PersonModel.
                                imageGroupItem.setCacheKey(oldItem.getCacheKey());
                                PersonModel.getInstance().putPerson(imageGroupItem);
                                return AlbumModel.getInstance().updatePerson(imageGroupItem);
                            }
                        })
                                .subscribeOn(SchedulerProvider.io())
                                .observeOn(SchedulerProvider.ui())
                                .subscribe(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        // Posted as sticky, so subscribers that register later
                                        // still receive the rename.
                                        EventBus.getDefault().postSticky(PersonEvent.upadatePerson(imageGroupItem));
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        SnackbarHelper.showError(App.getContext(), throwable);
                                    }
                                });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        SnackbarHelper.showError(App.getContext(), throwable);
                    }
                });
    }

    /**
     * Sends a one-element list with the current person's id, together with the target id, to the
     * confirm step.
     */
    public void combinePeople(final int targetId) {
        List<Integer> list = new ArrayList<>();
        list.add(mId);
        PersonModel.combinePersonConfirm(mContext, targetId, list, false, null);
    }

    public int getItemCount() {
        return timelineAdapter.getItemCount();
    }

    public int getSelectedItemCount() {
        return timelineAdapter.getSelectedItemCount();
    }

    /**
     * Selects or clears every item in the timeline adapter.
     */
    public void setAllSelectionAs(boolean selected) {
        if (selected) {
            timelineAdapter.selectAllSelection();
        } else {
            timelineAdapter.clearAllSelection();
        }
    }

    // start of TimelineAdapterCallBack

    @Override
    public void onEnterSelectionMode() {
        // The flag is set before the host is told, so the host sees the new mode when it reacts.
        setSelectMode(true);

        if (mSmartContentCallbacks != null) {
            mSmartContentCallbacks.onEnterSelectionMode();
        }
    }

    // Implementation of TimelineAdapterCallBack.
    @Override
    public void onLeaveSelectionMode() {
        // Selection is cleared as well as the flag, and the host is given a null list of deleted
        // ids.
        setSelectMode(false);
        timelineAdapter.clearAllSelection();

        if (mSmartContentCallbacks != null) {
            mSmartContentCallbacks.onLeaveSelectionMode(null);
        }
    }

    // end of TimelineAdapterCallBack

    public void setSelectMode(boolean enabled) {
        mIsSelectionMode = enabled;
    }

    /**
     * The user-triggered path: forces a server reload and reports errors.
     */
    public void refresh() {
        listContents(true, true);
    }

    /**
     * Both flags are raised first, and whichever load completes second calls stopRefreshing. For
     * example, if albums finish first, bAlbumRefreshing drops but bImageRefreshing is still true,
     * so nothing stops; when images finish, both are false and stopRefreshing runs. Category 6 has
     * no album load, so its album flag is dropped at once.
     */
    private void listContents(final boolean forceRefresh, final boolean notifyOnErr) {
        bImageRefreshing = true;
        bAlbumRefreshing = true;

        if (this.mCategory == 6) {
            bAlbumRefreshing = false;
        } else {
            AlbumModel.getInstance().listSmartContentAlbum(this.mCategory, this.mId, forceRefresh, notifyOnErr, () -> {
                this.bAlbumRefreshing = false;
                if (!bAlbumRefreshing && !bImageRefreshing) {
                    stopRefreshing();
                }
            });
        }

        if (forceRefresh) {
            // A forced load replaces the toggle helper, which drops any days expanded to their
            // full set.
            mToggleHelper = ImageModel.getInstance().getSmartToggleHelper(true, this.mCategory, this.mId);
        }

        if (this.mCategory == 6) {
            if (forceRefresh) {
                // Without a forced load nothing is requested here; the list arrives, and the
                // refresh ends, through the recently-added subscription.
                ImageModel.getInstance().listRecentlyAddedItems();
            }
        } else if (this.mCategory == 5) {
            ImageModel.getInstance().listVideos(forceRefresh, notifyOnErr, () -> {
                this.bImageRefreshing = false;
                if (!bAlbumRefreshing && !bImageRefreshing) {
                    stopRefreshing();
                }
            });
        } else {
            ImageModel.getInstance().listSmartContent(this.mCategory, this.mId, forceRefresh, notifyOnErr, () -> {
                this.bImageRefreshing = false;
                if (!bAlbumRefreshing && !bImageRefreshing) {
                    stopRefreshing();
                }
            });
        }
    }

    // start of IAdapterItemClickedListener implementations

    @Override
    public void adapterItemClicked(int position) {
        // Opens the single photo viewer with the category, the id and the clicked adapter
        // position.
        mContext.startActivity(SinglePhotoActivity.getStartSmartIntent(mContext, this.mCategory, this.mId, position));
    }

    @Override
    public void adapterItemLongClicked(int position) {
        // A long press only enters selection mode; it does not select anything itself.
        if (!mIsSelectionMode) {
            this.onEnterSelectionMode();
        }
    }

    @Override
    public void adapterHeaderClicked(int position) {
        // Header taps expand or collapse a day, except in category 6.
        if (this.mCategory != 6) {
            toggleFullDayImages(position);
        }
    }

    // end of IAdapterItemClickedListener implementations

    @Override
    public void onDataSetReady() {
        // The flag is cleared before restoring, so the saved position is applied only once, even
        // though the adapter can report ready many times.
        if (mShouldRestoreScrollPosition) {
            mShouldRestoreScrollPosition = false;
            restoreScrollPosition();
        }
    }

    @Override
    public void onPersonNameClick() {
        mSmartContentCallbacks.onPersonNameClick(mId);
    }

    /**
     * The saved value is a real-item index. It is ignored if unset or beyond the adapter's count;
     * otherwise the adapter converts it to a display position that includes headers before
     * scrolling.
     */
    private void restoreScrollPosition() {
        if (mScrollPosition == -1 || mScrollPosition > timelineAdapter.getItemCount()) {
            return;
        }

        int translatedPosition = timelineAdapter.transformToDisplayPos(mScrollPosition);

        mRecyclerView.getLayoutManager().scrollToPosition(translatedPosition);
    }

    // start of menu operations

    public void shareImages() {
        // The selected images are read before selection mode is left, because leaving clears the
        // selection.
        ArrayList<ImageItem> imageList = timelineAdapter.getSelectedItemList();

        mContext.startActivity(ShareActivity.getIntent(mContext, imageList, true));

        onLeaveSelectionMode();
    }

    public void downloadImages() {
        // The selection is captured before the async work starts, because selection mode is left
        // on both success and failure.
        final List<ImageItem> selectedItems = timelineAdapter.getSelectedItemList();

        Completable.defer(() -> {
            return DownloadTaskManager.addPhotosToDownloadQueue(mContext, selectedItems);
        })
        .subscribeOn(SchedulerProvider.io())
        .observeOn(SchedulerProvider.ui())
        .subscribe(() -> {
            SnackbarHelper.show(mContext, R.string.start_downloading);
            onLeaveSelectionMode();
        }, throwable -> {
            SnackbarHelper.showError(App.getContext(), throwable);
            onLeaveSelectionMode();
        });
    }

    /**
     * Ids and items are captured before the dialog opens. After confirmation, the general removal
     * runs first and the list-specific removal second, both on the io scheduler; the matching list
     * is then told it changed.
     */
    public void deleteImages() {
        final List<Integer> selectedItemsIds = timelineAdapter.getSelectedItemIdList();
        final List<ImageItem> selectedItems = timelineAdapter.getSelectedItemList();

        String message = ImageModel.getDeleteConfirmMessage(selectedItemsIds.size());

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.delete)
                .setMessage(message)
                .setPositiveButton(R.string.yes, (dialog, whichResult) -> {
                    // The progress dialog is shown on the main thread before the delete chain is
                    // subscribed.
                    deleteProgressDialog.showIfNotShowing(((Activity) mContext).getFragmentManager());
                    Completable.defer(() -> {
                        return ImageModel.getInstance().removeItemsProcess(selectedItems, selectedItemsIds);
                    })
                    .concatWith(Completable.defer(() -> (mCategory == 6) ?
                            ImageModel.getInstance().removeItemsFromRecentlyAdded(selectedItems) : ImageModel.getInstance().removeItemsFromSmartAlbum(selectedItems)))
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(() -> {
                                SnackbarHelper.show(String.format(mContext.getString(R.string.delete_items), selectedItemsIds.size()));
                                onLeaveSelectionMode();
                                deleteProgressDialog.dismissIfShowing(((Activity) mContext).getFragmentManager());
                                // Category 6 refreshes the recently-added list, while every other
                                // category refreshes the smart list.
                                if(mCategory == 6){
                                    ImageModel.getInstance().notifyRecentlyAddedListChanged();
                                } else {
                                    ImageModel.getInstance().notifySmartListChanged();
                                }
                            }
                            , new Consumer<Throwable>()

                            {
                                @Override
                                public void accept (Throwable throwable) throws Exception {
                                    SnackbarHelper.showError(App.getContext(), throwable);
                                    deleteProgressDialog.dismissIfShowing(((Activity) mContext).getFragmentManager());
                                    onLeaveSelectionMode();
                                }
                            });
                }).

                        setNegativeButton(R.string.no, null).

                        create()

                .

                        show();
    }

    /**
     * Creates a shared album titled with today's date that holds the selected ids, caches it under
     * its id, then opens the link screen. Selection mode is left unchanged.
     */
    public void shareLinkImages() {
        final ArrayList<Integer> addImageIdList = timelineAdapter.getSelectedItemIdList();
        final String dateTitle = DateUtilities.getDateStringWithYear(new Date(), true);

        Single.defer(new Callable<SingleSource<? extends AlbumItem>>() {
            @Override
            public SingleSource<? extends AlbumItem> call() throws Exception {
                return ConnectionManager.getInstance().createSharedAlbum(dateTitle, addImageIdList);
            }
        })
        .subscribeOn(SchedulerProvider.io())
        .observeOn(SchedulerProvider.ui())
        .subscribe(newAlbum -> {
            AlbumContentCache.getInstance().put(String.valueOf(newAlbum.getId()), newAlbum);
            Intent intent = ShareLinkActivity.getStartIntent(mContext, newAlbum.getId());
            mContext.startActivity(intent);
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                SnackbarHelper.showError(App.getContext(), throwable);
            }
        });
    }

    /**
     * Request code 2 identifies this result when the tag screen returns to the hosting activity.
     */
    public void editTags() {
        ArrayList<Integer> selectedIdList = timelineAdapter.getSelectedItemIdList();

        Intent intent = new Intent(mContext, TagActivity.class);
        intent.putIntegerArrayListExtra("extra_item_ids", selectedIdList);
        ((Activity)mContext).startActivityForResult(intent, 2);
    }

    public void copyPhotoToOtherLib() {
        ArrayList<Integer> selectedIdList = timelineAdapter.getSelectedItemIdList();

        ImageModel.getInstance().copyPhotosToOtherLib(mContext, selectedIdList);
    }

    public void chooseAlbumToAdd() {
        ArrayList<Integer> selectedIdList = timelineAdapter.getSelectedItemIdList();

        Intent intent = new Intent(mContext, AlbumChooserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putIntegerArrayList("id_list", selectedIdList);
        intent.putExtras(bundle);
        mContext.startActivity(intent);

        // Marks the data stale, so the next onStart forces a reload after the album chooser
        // closes.
        dirty = true;
    }

    /**
     * Acts only on real results, not on images shown because a day was expanded. The items are
     * hidden from this category and then have their smart tag removed, in that order on the io
     * scheduler. On success the smart list is refreshed and the cover is fetched again.
     */
    public void removeItemsFromResult() {
        List<ImageItem> selectedItems = getRealSelectedItemList();

        final List<Integer> selectedItemIds = getRealSelectedItemIdList(selectedItems);

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.remove_from_result)
                .setMessage(R.string.remove_from_result_confirm)
                .setPositiveButton(R.string.yes, (dialog, whichResult) -> {
                    // fromAction runs the hide step on the io scheduler only when the chain is
                    // subscribed.
                    Completable.fromAction(() -> ImageModel.getInstance().hideResultsFromCategory(this.mCategory, this.mId, selectedItemIds))
                        .concatWith(Completable.defer(() -> ImageModel.getInstance().removeItemsSmartTagFromSmartAlbum(selectedItems)))
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(SchedulerProvider.ui())
                        .subscribe(() -> {
                            SnackbarHelper.show(String.format(mContext.getString(R.string.delete_items), selectedItemIds.size()));
                            onLeaveSelectionMode();

                            ImageModel.getInstance().notifySmartListChanged();

                            checkCover();
                        }, throwable -> {
                            SnackbarHelper.showError(App.getContext(), throwable);
                            deleteProgressDialog.dismissIfShowing(((Activity) mContext).getFragmentManager());
                        });
                }).setNegativeButton(R.string.no, null)
                .create()
                .show();
    }

    /**
     * Keeps selected items that are marked for smart, or that are in their day's original subset
     * in the toggle helper; items added only by expanding a day are dropped.
     */
    private List<ImageItem> getRealSelectedItemList() {
        List<ImageItem> selectedItems = timelineAdapter.getSelectedItemList();

        List<ImageItem> realSelectedItems = new ArrayList<>();
        for (ImageItem selectedItem : selectedItems) {
            if (selectedItem.isForSmart() || mToggleHelper.getToggleRecord(selectedItem.getDayId()).getOrigSubList().contains(selectedItem)) {
                realSelectedItems.add(selectedItem);
            }
        }

        return realSelectedItems;
    }

    private List<Integer> getRealSelectedItemIdList(List<ImageItem> selectedItems) {
        List<Integer> selectedItemIds = new ArrayList<>();

        for (ImageItem item : selectedItems) {
            selectedItemIds.add(item.getId());
        }

        return selectedItemIds;
    }

    /**
     * True when at least one real result is selected, using the same filter as
     * removeItemsFromResult.
     */
    public boolean isPersonSelected() {
        return getRealSelectedItemList().size() != 0;
    }

    /**
     * Fetches the current item for this category and id. Only category 0 stores it, updates the
     * album model, and posts a sticky cover-change event; failures are only logged.
     */
    public void checkCover() {
        Single.defer(() -> {
            return ConnectionManager.getInstance().getCategoryItem(this.mCategory, this.mId);
        }).
        subscribeOn(SchedulerProvider.io())
        .observeOn(SchedulerProvider.ui())
        .subscribe(newImageGroupItem -> {
            if (mCategory == 0) {
                PersonModel.getInstance().putPerson(newImageGroupItem);
                AlbumModel.getInstance().updatePerson(newImageGroupItem)
                        .subscribeOn(SchedulerProvider.ui()).subscribe();
                EventBus.getDefault().postSticky(new ChangeCategoryCoverEvent(newImageGroupItem));
            }
        }, throwable -> SynoLog.d(LOG_TAG, " checkCover failed: " + throwable));
    }

    /**
     * Negative positions are ignored. Otherwise the toggle helper's record for that position
     * decides whether to collapse back to the original subset or expand to the full day.
     */
    private void toggleFullDayImages(final int pos) {
        if (pos < 0) {
            return;
        }

        if (mToggleHelper.isPosToggled(pos)) {
            showOrigImages(pos);
        } else {
            showFullDayImages(pos);
        }
    }

    /**
     * The model and the adapter get the same collapsed list so they stay in step; a null result
     * leaves both unchanged.
     */
    private void showOrigImages(final int pos) {
        List<ImageItem> viewImages = mToggleHelper.getViewItems();
        List<ImageItem> origImages = mToggleHelper.getOrigImages(viewImages, pos);

        if (origImages != null) {
            ImageModel.getInstance().setSmartImageItems(this.mCategory, this.mId, origImages);
            timelineAdapter.updateDataSet(new ArrayList<>(origImages));
        }
    }

    /**
     * The item at pos in the current view list decides whether that day can expand at all; if not,
     * nothing changes.
     */
    private void showFullDayImages(final int pos) {
        List<ImageItem> viewImages = mToggleHelper.getViewItems();

        ImageItem selectedFirstItem = viewImages.get(pos);
        if (!selectedFirstItem.isTogglable()) {
            return;
        }

        List<ImageItem> fullDayImages = mToggleHelper.getFullDayImages(viewImages, pos);

        if (fullDayImages != null) {
            ImageModel.getInstance().setSmartImageItems(this.mCategory, this.mId, fullDayImages);
            timelineAdapter.updateDataSet(new ArrayList<>(fullDayImages));
        }
    }

    /**
     * Offers removing the selected results or renaming them as another person. The person's name
     * replaces the {0} placeholder, and an empty name uses the generic wording. Each action closes
     * the sheet after starting.
     */
    public void showRemoveResultsDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(mContext);
        View view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.dialog_remove_from_results, null);
        TextView tv = view.findViewById(R.id.remove_button);

        ImageGroupItem mPerson = PersonModel.getInstance().getPerson(this.mId);

        if (!TextUtils.isEmpty(mPerson.getName())) {
            tv.setText(mContext.getString(R.string.remove_selected_results_from_name).replace("{0}", mPerson.getName()));
        } else {
            tv.setText(mContext.getString(R.string.remove_selected_results_from_this_person));
        }

        tv.setOnClickListener(v -> {
            this.removeItemsFromResult();
            dialog.dismiss();
        });

        view.findViewById(R.id.rename_button).setOnClickListener(v -> {
            this.renameAs();
            dialog.dismiss();
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Hands the current person's id and the selected item ids to the face screen, then leaves
     * selection mode, which clears the selection.
     */
    public void renameAs() {
        ImageGroupItem person = PersonModel.getInstance().getPerson(this.mId);
        int catId = person.getId();
        ArrayList<Integer> selectedIdList = timelineAdapter.getSelectedItemIdList();

        Intent intent = new Intent(mContext, FaceActivity.class);
        intent.putExtra("key_person_id", catId);
        intent.putExtra("key_item_ids", selectedIdList);
        mContext.startActivity(intent);

        this.onLeaveSelectionMode();
    }

    // end of menu operations

    protected static class SmartContentViewViewModelState extends State {
        /**
         * Rebuilds the state from a Parcel through the Parcel constructor below.
         */
        public static Creator<SmartContentViewViewModelState> CREATOR = new Creator<SmartContentViewViewModelState>() {
            @Override
            public SmartContentViewViewModelState createFromParcel(Parcel source) {
                return new SmartContentViewViewModelState(source);
            }

            @Override
            public SmartContentViewViewModelState[] newArray(int size) {
                return new SmartContentViewViewModelState[size];
            }
        };

        /**
         * Holds what must survive recreation: the first visible real item, the selection mode
         * flag, and the adapter's selection states.
         */
        private final int mScrollPosition;
        private final boolean mIsSelectionMode;
        private final Bundle mSelectionState;

        /**
         * Reads the first visible real item rather than a raw adapter position, so
         * restoreScrollPosition can map it back through headers.
         */
        public SmartContentViewViewModelState(SmartContentVM vm) {
            super(vm);

            mScrollPosition = vm.timelineAdapter.findFirstVisibleRealItemPosition();
            mIsSelectionMode = vm.mIsSelectionMode;
            mSelectionState = vm.timelineAdapter.saveSelectionStates();
        }

        /**
         * Fields must be read in the same order writeToParcel writes them, after the superclass
         * fields: int, byte, then Bundle.
         */
        public SmartContentViewViewModelState(Parcel in) {
            super(in);

            mScrollPosition = in.readInt();
            mIsSelectionMode = in.readByte() != 0;
            mSelectionState = in.readBundle();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(mScrollPosition);
            // The boolean is stored as a byte, 1 or 0, and any non-zero byte reads back as true.
            dest.writeByte((byte) (mIsSelectionMode ? 1 : 0));
            dest.writeBundle(mSelectionState);
        }
    }
}
