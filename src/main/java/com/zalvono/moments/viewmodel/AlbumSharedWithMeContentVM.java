/*
 * Shows the photos of an album shared with the user, keyed by the passphrase read from the start
 * bundle. The constructor builds the adapter, subscribes to the shared-with-me list stream from
 * the ImageModel singleton, then requests a load. Each emission replaces the adapter items,
 * updates the count and notifies bindings. Swipe refresh forces a reload, and the loadingFinished
 * callback clears the refreshing flag. Selection mode is switched by EventBus events and turns
 * swipe refresh off while active; selected items can be shared or queued for download, and
 * selection survives state saving.
 */
package com.zalvono.moments.viewmodel;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.databinding.Bindable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.Common;
import com.zalvono.moments.R;
import com.zalvono.moments.adapter.AlbumContentAdapter;
import com.zalvono.moments.adapter.IAdapterItemClickedListener;
import com.zalvono.moments.download.DownloadTaskManager;
import com.zalvono.moments.model.AlbumContentCache;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.mvvm.viewmodel.RecyclerViewViewModel;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SimpleAlertDialog;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.view.ShareActivity;
import com.zalvono.moments.view.SinglePhotoActivity;
import com.zalvono.moments.viewmodel.event.AlbumContentEvent;
import com.zalvono.moments.viewmodel.event.JumpToItemEvent;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives item clicks from its own adapter, which gets this instance as its listener in the
 * constructor.
 */
public class AlbumSharedWithMeContentVM extends RecyclerViewViewModel implements IAdapterItemClickedListener {

    private static final String LOG_TAG = AlbumSharedWithMeContentVM.class.getSimpleName();

    /**
     * Held so onDestroy can dispose the list subscription and stop emissions to a dead view model.
     */
    private Disposable mDisposableImageItems;
    public Disposable sharePhotoDisposable;
    private Bundle mBundle;
    private RecyclerView mRecyclerView;
    private AlbumContentAdapter mAdapter;
    /**
     * True from listContents until loadingFinished runs; while true the empty view stays hidden.
     */
    private boolean mIsRefreshing = false;
    /**
     * Taken from the size of each emitted list, not from the adapter, and read by isShowEmptyView.
     */
    private int mItemCount = 0;
    /**
     * Key for both the AlbumContentCache lookup and the ImageModel load request; defaults to ""
     * when the bundle has no passphrase.
     */
    private String mPassphrase = "";
    public SimpleAlertDialog progressDialog;
    /**
     * Lets setupRecyclerView run only once, so later calls keep the first RecyclerView and layout
     * manager.
     */
    private boolean mShouldSetupRecyclerView = true;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Adds the adapter's selection mode flag and selection bundle to the parent's saved list
     * state.
     */
    private static class AlbumContentListState extends RecyclerViewViewModelState {
        private final boolean mIsSelectionMode;
        private final Bundle mSelectionState;

        public AlbumContentListState(AlbumSharedWithMeContentVM viewModel) {
            super(viewModel);
            mIsSelectionMode = viewModel.mAdapter.isSelectionMode();
            mSelectionState = viewModel.mAdapter.saveSelectionStates();
        }

        /**
         * Reads fields in the same order writeToParcel writes them: parent fields, the flag byte,
         * then the bundle.
         */
        public AlbumContentListState(Parcel in) {
            super(in);
            mIsSelectionMode = in.readByte() != 0;
            mSelectionState = in.readBundle(getClass().getClassLoader());
        }

        public static Parcelable.Creator<AlbumContentListState> CREATOR = new Parcelable.Creator<AlbumContentListState>() {
            @Override
            public AlbumContentListState createFromParcel(Parcel source) {
                return new AlbumContentListState(source);
            }

            @Override
            public AlbumContentListState[] newArray(int size) {
                return new AlbumContentListState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Parcel has no boolean writer here, so the flag is stored as byte 1 or 0.
            dest.writeByte((byte)(mIsSelectionMode ? 1 : 0));
            dest.writeBundle(mSelectionState);
        }
    }

    /**
     * The subscription is made before any load is requested, so items produced by that load reach
     * this adapter.
     */
    public AlbumSharedWithMeContentVM(ViewModel.State savedState, Context context, Bundle bundle) {
        super(savedState, context);
        mBundle = bundle;
        mPassphrase = bundle.getString("passphrase", "");
        mAdapter = new AlbumContentAdapter(mContext, mPassphrase, this, null);
        SynoLog.d(LOG_TAG, " onCreate mPassphrase: " + mPassphrase + " , this: " + this);
        subscribeImageItems();

        progressDialog = SimpleAlertDialog.createProgressDialog(
                0, mContext.getString(R.string.download_photo_progress), false);

        // On restore, selection is rebuilt and a load is requested only when the cache holds no
        // album for the passphrase. A fresh creation always loads without forcing a reload.
        if (savedState instanceof AlbumContentListState) {
            AlbumContentListState state = (AlbumContentListState) savedState;

            mAdapter.setSelectionMode(state.mIsSelectionMode);
            mAdapter.restoreSelectionStates(state.mSelectionState);

            if (getAlbumItem() == null) {
                listContents(false, true, false);
            }
        } else {
            listContents(false, false, false);
        }
    }

    @Override
    public void onDestroy() {
        SynoLog.d(LOG_TAG, " onDestroy " + this);
        unSubscribeImageItems();
        super.onDestroy();
    }

    /**
     * Returns null when nothing is cached for the passphrase; getAlbumName maps that case to "".
     */
    public AlbumItem getAlbumItem() { return AlbumContentCache.getInstance().get(mPassphrase); }

    private void subscribeImageItems() {
        mDisposableImageItems = ImageModel.getInstance().getObservableSharedWithMeList()
                .observeOn(SchedulerProvider.ui())
                .subscribe(imageItems -> {
                    SynoLog.d(LOG_TAG, " listSharedWithMeContent.  imageItems size = " + imageItems.size());
                    mItemCount = imageItems.size();
                    mAdapter.setItems(imageItems);
                    mAdapter.notifyDataSetChanged();
                    // The posted size uses the adapter's own count rather than mItemCount.
                    EventBus.getDefault().post(AlbumContentEvent.upadateSize(mAdapter.getItemCount()));
                    notifyChange();
                });
    }
    /**
     * Nulling the field after dispose makes repeated calls do nothing.
     */
    private void unSubscribeImageItems() {
        if (mDisposableImageItems != null) {
            mDisposableImageItems.dispose();
            mDisposableImageItems = null;
        }
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        if (mShouldSetupRecyclerView) {
            mRecyclerView = recyclerView;
            mShouldSetupRecyclerView = false;
            super.setupRecyclerView(recyclerView);
        }
    }

    /**
     * Empties the list held by the ImageModel singleton, which is the same stream this view model
     * observes.
     */
    public void onBackPressed() {
        ImageModel.getInstance().clearSharedWithMeList();
    }

    public void registerEventBus() { EventBusHelper.register(this); }
    public void unregisterEventBus() { EventBusHelper.unregister(this); }


    @Override
    public AlbumContentAdapter getAdapter() { return mAdapter; }

    public int getItemCount() { return mItemCount; }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Read once, so the span lookup below uses the column count at creation time.
        final int columnCount = mAdapter.getColumnCount();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, columnCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 fills a whole row and every other cell takes one column. For example,
                // with 4 columns position 0 gets span 4 and position 5 gets span 1.
                if (position == 0) {
                    return columnCount;
                } else {
                    return 1;
                }
            }
        });

        return gridLayoutManager;
    }

    @Override
    public RecyclerViewViewModelState getInstanceState() {
        return new AlbumContentListState(this);
    }

    /**
     * Raises the refreshing flag before the request, and loadingFinished lowers it. forceReload
     * and needToToast are passed on to ImageModel together with the passphrase.
     */
    private void listContents(final boolean forceReload, final boolean fromUi, final boolean needToToast) {
        mIsRefreshing = true;
        ImageModel.getInstance().listSharedWithMeContent(mPassphrase, forceReload, needToToast, this::loadingFinished);
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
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
     * A user-started refresh forces a reload and asks for a toast.
     */
    public void refresh() { listContents(true, true, true); }


    /**
     * Pull-to-refresh is off while items are selected, so a reload cannot happen under a
     * selection. This needs setSwipeRefreshLayout to have been called first.
     */
    private void setupRefreshingEnable() {
        if (mAdapter.isSelectionMode()) {
            disableRefreshing();
        } else {
            enableRefreshing();
        }
    }

    private void stopRefreshing() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Called back by ImageModel when the load ends. notifyChange makes bindings read
     * isShowEmptyView again after the flag drops.
     */
    private void loadingFinished() {
        mIsRefreshing = false;
        stopRefreshing();
        notifyChange();
    }

    private void enableRefreshing() { mSwipeRefreshLayout.setEnabled(true); }
    private void disableRefreshing() { mSwipeRefreshLayout.setEnabled(false); }


    @Override
    public void adapterItemClicked(int position) {
        // Passes the clicked position and the cached album's share-download flag to the single
        // photo screen.
        mContext.startActivity(SinglePhotoActivity.getStartShardWithMeIntent(mContext, position, getAlbumItem().isShareDownloadEnabled()));
    }

    @Bindable
    public boolean isShowEmptyView() {
        // While a load runs with 0 items this is false; after the load ends with 0 items it
        // becomes true.
        return !mIsRefreshing && (mItemCount <= 0);
    }

    public String getAlbumName() {
        AlbumItem item = getAlbumItem();
        return item == null ? "" : item.getName();
    }

    public static void setCoverImage(SimpleDraweeView coverImage, String url) {
        // URLs containing "broken" or "converting" show a status icon chosen by Common. Any other
        // URL is loaded through a Fresco controller over the album background.
        if (!url.contains("broken") && !url.contains("converting")) {
            coverImage.setBackgroundResource(R.drawable.album_item_background);
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(url)
                    .build();
            coverImage.setController(controller);
        } else {
            int resId = Common.getThumbStatusResId(url);
            coverImage.setImageResource(resId);
        }
    }

    // header

    @Override
    public void adapterHeaderClicked(int position) {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumContentEvent(AlbumContentEvent event) {
        // Action 0 enters selection mode, 1 leaves it, and 4 rebinds the view and redraws all
        // items. Other actions are ignored.
        switch (event.action()) {
            case 0:
                enterSelectionMode();
                break;
            case 1:
                leaveSelectionMode();
                break;
            case 4:
                notifyChange();
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    public void enterSelectionMode() {
        if (!mAdapter.isSelectionMode()) {
            // Clears old selections before switching on, so earlier picks do not carry over. The
            // outer guard makes a repeated enter do nothing.
            mAdapter.clearAllSelection();
            mAdapter.setSelectionMode(true);
            setupRefreshingEnable();
        }
    }

    public void leaveSelectionMode() {
        if (mAdapter.isSelectionMode()) {
            mAdapter.setSelectionMode(false);
            setupRefreshingEnable();
        }
    }

    /**
     * Sticky delivery lets an event posted before registration still arrive. It is removed only
     * when its subject is 5, so events for other lists stay pending.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onJumpToItemEvent(JumpToItemEvent event) {
        // 5 is the list subject of the shared-with-me list
        if (event.getListSubjectId() == 5) {
            jumpToItem(event.getImageItem());
            EventBus.getDefault().removeStickyEvent(event);
        }
    }
    @Override
    public void adapterItemLongClicked(int position) {}

    public void jumpToItem(ImageItem imageItem) {
        // The offset is half the RecyclerView height, so with a 1200 px view the item's top lands
        // 600 px below the top edge.
        int position = mAdapter.getItems().indexOf(imageItem);
        int offset = mRecyclerView.getHeight() / 2;
        ((GridLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
    }

    public void setAllSelectionAs(boolean selected) {
        mAdapter.setAllSelectionAs(selected);
    }

    public int getSelectedCount() { return mAdapter.getSelectedCount(); }

    public void shareImages() {
        // Shares the current selection, then leaves selection mode.
        ArrayList<ImageItem> selectedItems = mAdapter.getSelectedItemList();
        mContext.startActivity(ShareActivity.getIntent(mContext, selectedItems, false));
        leaveSelectionMode();
    }

    public void downloadImages() {
        List<ImageItem> items = mAdapter.getSelectedItemList();

        // defer runs the queueing on the io scheduler at subscription time. The snackbar and the
        // exit from selection mode then run on the UI thread.
        Completable.defer(() -> {
                    return DownloadTaskManager.addPhotosToDownloadQueue(mContext, items);
                })
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(
                        () -> {
                            SnackbarHelper.show(mContext, R.string.start_downloading);
                            leaveSelectionMode();
                        }
                );
    }

    public void downloadAllItemsInAlbum() {
        // Queues every adapter item whatever the selection, and leaves selection mode unchanged.
        List<ImageItem> items = mAdapter.getItems();

        Completable.defer(() -> {
                    return DownloadTaskManager.addPhotosToDownloadQueue(mContext, items);
                })
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        SnackbarHelper.show(mContext, R.string.start_downloading);
                    }
                });
    }
}
