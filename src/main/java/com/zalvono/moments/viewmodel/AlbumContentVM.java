/*
 * Drives the photo grid of one manual album, identified by the "album" int in the launch bundle.
 * The constructor builds the adapter, subscribes to ImageModel's manual list and starts a listing.
 * Each emitted list replaces the adapter items and re-evaluates the loading and empty bindings,
 * and the listing callback clears the refreshing flag. A grid layout manager keeps a full-width
 * header at position 0 and estimates scroll range and offset from row arithmetic. Selection
 * actions read the adapter's current selection and hand it to models, dialogs or activities.
 * Callers must pass the SwipeRefreshLayout in before fast scrolling or selection changes, and must
 * register this object on the event bus to receive its sticky events.
 */
package com.zalvono.moments.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.databinding.Bindable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.App;
import com.zalvono.moments.BR;
import com.zalvono.moments.Common;
import com.zalvono.moments.R;
import com.zalvono.moments.adapter.AlbumContentAdapter;
import com.zalvono.moments.adapter.IAdapterItemClickedListener;
import com.zalvono.moments.download.DownloadTaskManager;
import com.zalvono.moments.model.AlbumContentCache;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.mvvm.viewmodel.RecyclerViewViewModel;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.DateUtilities;
import com.zalvono.moments.util.DialogHelper;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SimpleAlertDialog;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.util.Utils;
import com.zalvono.moments.view.AlbumChooserActivity;
import com.zalvono.moments.view.ShareActivity;
import com.zalvono.moments.view.ShareLinkActivity;
import com.zalvono.moments.view.SinglePhotoActivity;
import com.zalvono.moments.view.TagActivity;
import com.zalvono.moments.viewmodel.event.AlbumContentEvent;
import com.zalvono.moments.viewmodel.event.JumpToItemEvent;
import com.zalvono.moments.widget.fastscroll.FastScrollDelegate;
import com.zalvono.moments.widget.fastscroll.FastScrollRecyclerView;

import io.reactivex.Completable;
import io.reactivex.Single;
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

public class AlbumContentVM extends RecyclerViewViewModel implements IAdapterItemClickedListener, AlbumContentAdapter.IHeaderTitleClickedListener {

    private static final String LOG_TAG = "AlbumContentVM";

    private Bundle mBundle;
    /**
     * Starts true so the loading view, not the empty view, shows until the first listing reports
     * back through loadingFinished.
     */
    private boolean mIsRefreshing = true;
    /**
     * Number of images in the last emitted list. It does not count the header, which sits at
     * adapter position 0.
     */
    private int mItemCount = 0;

    private AlbumContentAdapter mAdapter;
    /**
     * Stays -1 when the bundle has no "album" entry.
     */
    private int mAlbumId;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecyclerView;

    /**
     * Subscription to ImageModel's manual list. It is disposed and nulled in onDestroy.
     */
    Disposable mDisposableImageItems;
    /**
     * Cleared on the first setupRecyclerView call, so only the first RecyclerView passed in is
     * wired up.
     */
    private boolean mShouldSetupRecyclerView = true;

    /**
     * Built once here and reused by every delete, which shows it and dismisses it through the
     * fragment manager.
     */
    private SimpleAlertDialog deleteProgressDialog;

    public AlbumContentVM(ViewModel.State savedState, Context context, Bundle bundle) {
        super(savedState, context);
        mBundle = bundle;
        mAlbumId = mBundle.getInt("album", -1);
        // The adapter is keyed by the string form of the album id, the same key getAlbumItem uses
        // for the cache.
        mAdapter = new AlbumContentAdapter(mContext, String.valueOf(mAlbumId), this, this);
        SynoLog.d(LOG_TAG, " onCreate mAlbumId: " + mAlbumId + " , this: " + this);
        subscribeImageItems();

        deleteProgressDialog = SimpleAlertDialog.createProgressDialog(0, mContext.getString(R.string.delete_progress), false);

        // On restore, selection mode and the selected entries go back into the adapter. A listing
        // only starts if the album item is no longer cached. Otherwise the view shows loading
        // until the manual list emits.
        if (savedState instanceof AlbumContentListState) {
            final AlbumContentListState listSavedState = (AlbumContentListState) savedState;
            mAdapter.setSelectionMode(listSavedState.mIsSelectionMode);
            mAdapter.restoreSelectionStates(listSavedState.mSelectionState);
            if (getAlbumItem() == null) {
                listContents(false, true, false);
            }
        } else {
            // A fresh start lists without forcing a refresh, re-fetches the album item and
            // suppresses error notification.
            listContents(false, true, false);
        }
    }

    @Override
    public void onDestroy() {
        SynoLog.d(LOG_TAG, " onDestroy " + this);
        // Disposing before the parent teardown stops later emissions from touching the adapter.
        unSubscribeImageItems();
        super.onDestroy();
    }

    public void onBackPressed() {
        // Clears the shared manual list held by the ImageModel singleton.
        ImageModel.getInstance().clearManualList();
    }

    private AlbumItem getAlbumItem() {
        // Returns null when the album is not in AlbumContentCache. getAlbumName and the bindable
        // getters below treat null as an empty or unshared album.
        return AlbumContentCache.getInstance().get(String.valueOf(mAlbumId));
    }

    private void subscribeImageItems() {
        // Each emission is copied into a new ArrayList on the io scheduler, so the adapter gets
        // its own snapshot, then handled on the UI scheduler.
        mDisposableImageItems = ImageModel.getInstance().getObservableManualList()
                .observeOn(SchedulerProvider.io())
                .map(imageItems -> new ArrayList<>(imageItems))
                .observeOn(SchedulerProvider.ui())
                .subscribe(imageItems -> {
                    SynoLog.d(LOG_TAG, " listManualContent.  imageItems size = " + imageItems.size());
                    // Both counts add one for the header. For example, going from 10 to 25 images
                    // gives lastItemCount 11 and diffItemCount 15, so positions 11 to 25 are
                    // announced as inserted.
                    final int lastItemCount = mItemCount + 1;
                    mItemCount = imageItems.size();
                    final int diffItemCount = mItemCount + 1 - lastItemCount;
                    mAdapter.setItems(imageItems);
                    SynoLog.d(LOG_TAG, " notifyItemRangeInserted.  lastItemCount = " + lastItemCount + " , diffItemCount = " + diffItemCount);
                    mAdapter.notifyItemRangeInserted(lastItemCount, diffItemCount);
                    // The posted size is the adapter's count, which includes the header.
                    EventBus.getDefault().post(AlbumContentEvent.upadateSize(mAdapter.getItemCount()));

                    // refresh the loading/empty view bindings
                    notifyPropertyChanged(BR.showLoadingView);
                    // These bindings depend on mItemCount, which has just changed.
                    notifyPropertyChanged(BR.showEmptyView);
                });
    }

    private void unSubscribeImageItems() {
        if (mDisposableImageItems != null) {
            mDisposableImageItems.dispose();
            mDisposableImageItems = null;
        }
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        // if it's trying to set different recyclerview, ignore it
        if (!mShouldSetupRecyclerView) {
            return;
        } else {
            mShouldSetupRecyclerView = false;
        }
        super.setupRecyclerView(recyclerView);
        this.mRecyclerView = recyclerView;
        // The view passed in must be a FastScrollRecyclerView, or this cast throws.
        FastScrollDelegate f = ((FastScrollRecyclerView) recyclerView).getFastScrollDelegate();
        f.setOnFastScrollListener(new FastScrollDelegate.OnFastScrollListener() {
            @Override
            public void onFastScrolled(View thumb, FastScrollDelegate provider, int dx, int dy, float scrollPercent) {
            }

            @Override
            public void onFastScrollStart(View thumb, FastScrollDelegate provider) {
                // Pull-to-refresh is switched off while the thumb is dragged, so the drag does not
                // start a refresh. It is switched back on when the drag ends.
                disableRefreshing();
            }

            @Override
            public void onFastScrollEnd(View thumb, FastScrollDelegate provider) {
                enableRefreshing();
            }
        });
    }

    public void registerEventBus() {
        // Needed before the sticky @Subscribe handlers below receive anything. Pair it with
        // unregisterEventBus.
        EventBusHelper.register(this);
    }

    public void unregisterEventBus() {
        EventBusHelper.unregister(this);
    }

    @Override
    public AlbumContentAdapter getAdapter() {
        return mAdapter;
    }

    public int getItemCount() {
        // Image count only, without the header.
        return mItemCount;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {

        // The column count is read once and captured by the overrides below, so a later change in
        // the adapter needs a new layout manager.
        final int columnCount = mAdapter.getColumnCount();
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, columnCount) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            @Override
            public int computeVerticalScrollRange(RecyclerView.State state) {
                // Subtracting one drops the header. The range is rows times (image size plus
                // interval) plus a 150dp header. For example, 10 images in 3 columns give 4 rows.
                final int itemCount = mAdapter.getItemCount() - 1;
                final int s1 = getVerticalSize(itemCount, columnCount);

                return getImageSize() * s1 + (getIntervalSize() * s1) + Utils.dp2px(150, mContext);
            }

            @Override
            public int computeVerticalScrollOffset(RecyclerView.State state) {
                // The offset is the header height, plus every full row above the first visible
                // item, plus how far that item has scrolled past the top. This is -Y of its view.
                final int position = findFirstVisibleItemPosition();
                final View firstVisibleChild = findViewByPosition(position);
                final int itemHeight = -Math.round(firstVisibleChild.getY());
                // While the header is the first visible item, only its own scroll distance counts.
                if (position == 0) {
                    return itemHeight;
                }

                final int s1 = Utils.dp2px(150, mContext);
                // Counts rows of the images before the first visible one. At position 7 in 3
                // columns, 6 images give 2 rows, so the offset is 150dp + 2 images + 3 intervals +
                // itemHeight.
                final int s2 = getVerticalSize(position - 1, columnCount);

                return s1 + ((getImageSize() * s2) + getIntervalSize() * (s2 + 1)) + itemHeight;
            }

            @Override
            public int computeVerticalScrollExtent(RecyclerView.State state) {
                return super.computeVerticalScrollExtent(state);
            }
        };

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header spans every column and each image takes one cell.
                return (position == 0) ? columnCount : 1;
            }
        });

        return gridLayoutManager;
    }

    private int getIntervalSize() {
        // The interval and the image width below are both computed for three columns from the
        // window width.
        return Utils.getGridMinIntervalWidth(mContext, 3);
    }

    private int getImageSize() {
        return Utils.calculateImageWidth(mContext, Utils.getWindowWidth(mContext), 3);
    }

    private int getVerticalSize(int itemCount, int column) {
        // Ceiling division: 10 items in 3 columns give 3 + 1 = 4 rows, 9 give 3, and 0 give 0.
        return (itemCount / column + (itemCount % column == 0 ? 0 : 1));
    }

    @Override
    public RecyclerViewViewModelState getInstanceState() {
        return new AlbumContentListState(this);
    }

    /**
     * Saved state adds the adapter's selection mode and selection bundle to the parent's fields.
     * The Parcel constructor must read them in the same order writeToParcel writes them.
     */
    private static class AlbumContentListState extends RecyclerViewViewModelState {
        private final boolean mIsSelectionMode;
        private final Bundle mSelectionState;

        public AlbumContentListState(AlbumContentVM listViewModel) {
            super(listViewModel);
            mIsSelectionMode = listViewModel.mAdapter.isSelectionMode();
            mSelectionState = listViewModel.mAdapter.saveSelectionStates();
        }

        public AlbumContentListState(Parcel in) {
            super(in);
            mIsSelectionMode = (in.readByte() != 0);
            mSelectionState = in.readBundle();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // A boolean is stored as a byte, with 1 for true. It is read back as nonzero.
            dest.writeByte((byte) (mIsSelectionMode ? 1 : 0));
            dest.writeBundle(mSelectionState);
        }

        public static Parcelable.Creator<AlbumContentListState> CREATOR = new Parcelable.Creator<AlbumContentListState>() {
            public AlbumContentListState createFromParcel(Parcel source) {
                return new AlbumContentListState(source);
            }

            public AlbumContentListState[] newArray(int size) {
                return new AlbumContentListState[size];
            }
        };
    }

    /**
     * forceRefresh and notifyOnErr go straight to listManualContent. refreshAlbumItem also
     * re-fetches the album's metadata through AlbumModel. The refreshing flag stays set until
     * listManualContent calls loadingFinished.
     */
    private void listContents(boolean forceRefresh, boolean refreshAlbumItem, boolean notifyOnErr) {
        mIsRefreshing = true;

        if (refreshAlbumItem) {
            AlbumModel.getInstance().getManualAlbumItem(getAlbumId());
        }
        final AlbumContentVM vm = this;
        ImageModel.getInstance().listManualContent(mAlbumId, forceRefresh, notifyOnErr, () -> vm.loadingFinished());
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.mSwipeRefreshLayout = swipeRefreshLayout;
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Pull-to-refresh forces a full relist with error notification.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    public void refresh() {
        listContents(true, true, true);
    }

    private void setupRefreshingEnable() {
        // Pull-to-refresh is kept off in selection mode and restored when selection ends.
        if (mAdapter.isSelectionMode()) {
            disableRefreshing();
        } else {
            enableRefreshing();
        }
    }

    private void stopRefreshing() {
        // The layout may not be attached yet, so it is checked here, unlike in enableRefreshing
        // and disableRefreshing.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs as the completion callback of listManualContent. It stops the spinner and re-evaluates
     * both view bindings against the new flag.
     */
    private void loadingFinished() {
        SynoLog.d(LOG_TAG, " album loadingFinished");
        mIsRefreshing = false;
        stopRefreshing();
        notifyPropertyChanged(BR.showLoadingView);
        notifyPropertyChanged(BR.showEmptyView);
    }

    private void enableRefreshing() {
        // Requires setSwipeRefreshLayout to have been called.
        mSwipeRefreshLayout.setEnabled(true);
    }

    private void disableRefreshing() {
        mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void titleClicked() {
        showRenameDialog();
    }

    @Override
    public void adapterHeaderClicked(int nextPosition) {
    }

    @Override
    public void adapterItemClicked(int position) {
        // Opens the single-photo viewer for this album at the clicked adapter position.
        mContext.startActivity(SinglePhotoActivity.getStartAlbumIntent(mContext, getAlbumId (), position));
    }

    @Override
    public void adapterItemLongClicked(int position) {
    }

    @Bindable
    public boolean isShowLoadingView() {
        // Loading shows only while a listing runs and no images are known yet. As a side effect,
        // swipe and nested scrolling are disabled while it shows.
        boolean showLoadingView = (mIsRefreshing && mItemCount <= 0);
        SynoLog.d(LOG_TAG, " album show loading: " + showLoadingView + " , mIsRefreshing: " + mIsRefreshing
                + " , mItemCount: " + mItemCount);

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(!showLoadingView);
            mSwipeRefreshLayout.setNestedScrollingEnabled(!showLoadingView);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setNestedScrollingEnabled(!showLoadingView);
        }
        return showLoadingView;
    }

    @Bindable
    public boolean isShowEmptyView() {
        // Empty shows only once listing has finished with zero images, so an empty album does not
        // flash the empty view during the first load.
        boolean showEmptyView = (!mIsRefreshing && mItemCount <= 0);
        SynoLog.d(LOG_TAG, " album show empty: " + showEmptyView + " , mIsRefreshing: " + mIsRefreshing
                + " , mItemCount: " + mItemCount);
        return showEmptyView;
    }

    public int getAlbumId() {
        return mAlbumId;
    }

    public String getAlbumName() {
        AlbumItem albumItem = getAlbumItem();
        // An uncached album reads as an empty name.
        return (albumItem == null) ? "" : albumItem.getName();
    }

    @Bindable
    public boolean isShowShared() {
        AlbumItem albumItem = getAlbumItem();
        return (albumItem != null) && albumItem.isShared();
    }

    @Bindable
    public String getSharedAlbumTitle() {
        AlbumItem albumItem = getAlbumItem();
        if (albumItem == null) {
            return "";
        } else {
            // A shared album is labeled as public or private share depending on isPublicShare.
            if (albumItem.isPublicShare()) {
                return App.getContext().getString(R.string.str_public_shared);
            } else {
                return App.getContext().getString(R.string.str_private_shared);
            }
        }
    }

    public static void setCoverImage(SimpleDraweeView view, String url) {
        // URLs that contain these markers get a status drawable from Common. Any other URL is
        // loaded into the view through a Fresco controller.
        if (url.contains("broken") || url.contains("converting")) {
            view.setImageResource(Common.getThumbStatusResId(url));
        } else {
            view.setBackgroundResource(R.drawable.album_item_background);
            view.setController(Fresco.newDraweeControllerBuilder().setUri(url).build());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAlbumContentEvent(AlbumContentEvent event) {
        // The sticky event is removed first, so it is handled once and not delivered again to a
        // later registration.
        EventBus.getDefault().removeStickyEvent(AlbumContentEvent.class);
        // Action 0 enters selection mode, 1 leaves it, and 4 re-evaluates every binding and
        // redraws the adapter. Other actions are ignored.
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
            default:
                break;
        }
    }

    public void enterSelectionMode() {
        if (!mAdapter.isSelectionMode()) {
            // Clears any earlier selection, so selection mode always starts empty.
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

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onJumpToItemEvent(JumpToItemEvent event) {
        // Only events for list subject 2 are handled. Other events are left sticky and not removed
        // here.
        if (event.getListSubjectId() != 2) {
            return;
        }

        jumpToItem(event.getImageItem());
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void jumpToItem(ImageItem imageItem) {
        // Looks up the item in the adapter's list and scrolls it into view half the RecyclerView's
        // height from the top. This needs setupRecyclerView to have run.
        int position = mAdapter.getItems().indexOf(imageItem);
        int offset = mRecyclerView.getHeight() / 2;
        ((GridLayoutManager)mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
    }

    public void setAllSelectionAs(boolean isSelected) {
        mAdapter.setAllSelectionAs(isSelected);
    }

    public int getSelectedCount() {
        return mAdapter.getSelectedCount();
    }

    public void chooseAlbumToAdd() {
        // The selected ids go to the album chooser under "id_list", with "mode" set to 1.
        ArrayList<Integer> imageIds = mAdapter.getSelectedItemIdList();
        Intent chooseAlbumIntent = new Intent(mContext, AlbumChooserActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putIntegerArrayList("id_list", imageIds);
        chooseAlbumIntent.putExtras(bundle);
        mContext.startActivity(chooseAlbumIntent);
    }

    public void shareImages() {
        final ArrayList<ImageItem> selectedItems = mAdapter.getSelectedItemList();
        // Selection mode ends right after the share screen is launched.
        mContext.startActivity(ShareActivity.getIntent(mContext, selectedItems, true));
        leaveSelectionMode();
    }

    public void deleteImages() {
        // The selection is captured now, so the dialog callbacks act on the items chosen when
        // delete was tapped.
        final List<Integer> selectedItemId = mAdapter.getSelectedItemIdList();
        final List<ImageItem> selectedItems = mAdapter.getSelectedItemList();

        String message = ImageModel.getDeleteConfirmMessage(selectedItemId.size());
        // The confirm dialog runs the removal and then one of two callbacks. On success they show
        // a count snackbar, leave selection mode, dismiss the progress dialog and force a relist.
        // On error they dismiss the dialog and show the error.
        DialogHelper.showConfirmDialogAndExecute(mContext,
                mContext.getString(R.string.delete),
                message,
                R.string.delete,
                R.string.cancel,
                () -> {
                    // This runs on the io thread, so the dialog is shown from the main thread.
                    ((Activity) mContext).runOnUiThread(() -> deleteProgressDialog.showIfNotShowing(((Activity) mContext).getFragmentManager()));

                    return ImageModel.getInstance().removeItemsProcess(selectedItems, selectedItemId);
                },
                () -> {
                    final String stringPattern = mContext.getString(R.string.delete_items);
                    // The snackbar count comes from the number of selected ids.
                    final String snackBarMessage = String.format(stringPattern, selectedItemId.size());
                    SnackbarHelper.show(snackBarMessage);
                    leaveSelectionMode();

                    deleteProgressDialog.dismissIfShowing(((Activity) mContext).getFragmentManager());
                    refresh();
                },
                throwable -> {
                    deleteProgressDialog.dismissIfShowing(((Activity) mContext).getFragmentManager());
                    SnackbarHelper.showError(App.getContext(), throwable);
                });
    }

    public void removeItemsFromAlbum() {
        // Unlike delete, success here keeps selection mode and re-fetches only the album item
        // instead of relisting.
        final List<Integer> selectedItemId = mAdapter.getSelectedItemIdList();
        final List<ImageItem> selectedItems = mAdapter.getSelectedItemList();

        DialogHelper.showConfirmDialogAndExecute(mContext,
                mContext.getString(R.string.remove_from_album_title),
                mContext.getString(R.string.remove_from_album_desc),
                R.string.str_remove,
                R.string.cancel,
                () -> {
                    return ImageModel.getInstance().removeItemsFromAlbumProcess(getAlbumId(), selectedItems, selectedItemId);
                },
                () -> {
                    final String stringPattern = mContext.getString(R.string.remove_items_from_album);
                    final String snackBarMessage = String.format(stringPattern, selectedItems.size());
                    SnackbarHelper.show(snackBarMessage);
                    AlbumModel.getInstance().getManualAlbumItem(getAlbumId());
                },
                throwable -> {
                    SnackbarHelper.showError(App.getContext(), throwable);
                });
    }

    public void shareLinkImages() {
        final ArrayList<Integer> addImageIdList = mAdapter.getSelectedItemIdList();
        // A new shared album is created on the io scheduler, titled with today's date and holding
        // the selected ids.
        final String dateTitle = DateUtilities.getDateStringWithYear(new Date(), true);

        Single.defer(new Callable<Single<AlbumItem>>() {
            @Override
            public Single<AlbumItem> call() throws Exception {
                return ConnectionManager.getInstance().createSharedAlbum(dateTitle, addImageIdList);
            }
        }).subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(newAlbum -> {
                    // The new album is cached under its string id, the key getAlbumItem uses,
                    // before the share-link screen opens for that id.
                    AlbumContentCache.getInstance().put(String.valueOf(newAlbum.getId()), newAlbum);

                    final Intent startIntent = ShareLinkActivity.getStartIntent(mContext, newAlbum.getId());
                    mContext.startActivity(startIntent);
                    leaveSelectionMode();
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        SnackbarHelper.showError(App.getContext(), throwable);
                    }
                });
    }

    public void downloadImages() {
        final List<ImageItem> selectedItems = mAdapter.getSelectedItemList();
        // defer postpones queueing until subscription, so the work runs on the io scheduler.
        // Selection mode ends only if queueing succeeds.
        Completable.defer(() -> DownloadTaskManager.addPhotosToDownloadQueue(mContext, selectedItems))
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(() -> {
                    SnackbarHelper.show(mContext, R.string.start_downloading);
                    leaveSelectionMode();
                }, throwable -> SnackbarHelper.showError(mContext, throwable));
    }

    public void downloadAllItemsInAlbum() {
        // Queues every item in the adapter and leaves the selection untouched.
        final List<ImageItem> allItems = mAdapter.getItems();
        Completable.defer(() -> DownloadTaskManager.addPhotosToDownloadQueue(mContext, allItems))
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        SnackbarHelper.show(mContext, R.string.start_downloading);
                    }
                }, throwable -> SnackbarHelper.showError(mContext, throwable));
    }

    public void showRenameDialog() {
        final String date = DateUtilities.getDateStringWithYear(new Date(), true);
        final Activity activity = (Activity) mContext;
        // The dialog is prefilled with the current album name, or an empty string when the album
        // is not cached, and is also given today's date string.
        DialogHelper.showAlbumNameDialog(activity, activity.getString(R.string.str_album_name), getAlbumName(), date, 3);
    }

    public void renameAlbum(String newAlbumName) {
        // The rename is applied to the cached album item before the server call, then undone on
        // failure. The album item must be cached, because getAlbumItem is dereferenced directly.
        final String backup = getAlbumItem().getName();
        getAlbumItem().setName(newAlbumName);
        mAdapter.notifyDataSetChanged();

        Completable.defer(() -> ConnectionManager.getInstance().renameAlbum(getAlbumId(), newAlbumName))
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(() -> {
                    mAdapter.notifyDataSetChanged();
                    // After success the album metadata is fetched again from the model.
                    AlbumModel.getInstance().getManualAlbumItem(getAlbumId());
                }, throwable -> {
                    getAlbumItem().setName(backup);
                    mAdapter.notifyDataSetChanged();
                    SnackbarHelper.showError(mContext, throwable);
                });
    }

    public void showDeleteAlbumDialog(Action onCompleteAction) {
        DialogHelper.showConfirmDialogAndExecute(mContext,
                mContext.getString(R.string.delete_album),
                mContext.getString(R.string.confirm_delete_album),
                R.string.delete_album,
                R.string.cancel,
                () -> {
                    // Deletes the cached album item through AlbumModel. The caller's
                    // onCompleteAction runs on success, and errors go to a snackbar.
                    return AlbumModel.getInstance().deleteAlbumCompletable(getAlbumItem());
                },
                onCompleteAction,
                throwable -> {
                    SnackbarHelper.showError(mContext, throwable);
                });
    }

    public void editTags() {
        final ArrayList<Integer> idList = mAdapter.getSelectedItemIdList();
        Intent tagIntent = new Intent(mContext, TagActivity.class);
        // The selected ids are handed to the tag editor under "extra_item_ids".
        tagIntent.putIntegerArrayListExtra("extra_item_ids", idList);
        mContext.startActivity(tagIntent);
    }

    public void copyPhotoToOtherLib() {
        final ArrayList<Integer> idList = mAdapter.getSelectedItemIdList();
        // Copying is handed off to ImageModel with the selected ids. Selection mode is left
        // unchanged here.
        ImageModel.getInstance().copyPhotosToOtherLib(mContext, idList);
    }
}
