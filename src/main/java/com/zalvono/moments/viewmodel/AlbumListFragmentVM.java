/*
 * Drives the album list screen, where one grid RecyclerView shows manual albums after a full-width
 * first row and a nested auto-album adapter is filled separately. onStart registers on the event
 * bus and subscribes once to the model's manual album stream. Each emission is diffed into the
 * adapter, restores scroll and posts a span change. onStart also reloads auto albums and their
 * cover collages when the model flags them dirty or a cover is missing. onStop disposes the three
 * subscriptions and unregisters. loadAutoAlbums dereferences mSwipeRefreshLayout, so
 * setSwipeRefreshLayout must run before onStart.
 */
package com.zalvono.moments.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvono.moments.R;
import com.zalvono.moments.adapter.AlbumAdapter;
import com.zalvono.moments.adapter.AutoAlbumAdapter;
import com.zalvono.moments.model.AlbumContentCache;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.view.AlbumContentActivity;
import com.zalvono.moments.viewmodel.event.ChangeAlbumListSpanEvent;
import com.zalvono.moments.viewmodel.event.LoadAutoAlbumCoverEvent;
import com.zalvono.moments.viewmodel.event.OnRecordManualAlbumScrollEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumListFragmentVM extends ViewModel implements AlbumAdapter.AlbumItemClickedListener {
    //////////////// View
    public void setSpanSizeLookup(RecyclerView recyclerView, int itemCount) {
        // The span count goes to whatever layout manager the RecyclerView holds now, cast to
        // GridLayoutManager, so a non-grid manager would throw ClassCastException. The lookup
        // itself always goes to manualAlbumLayoutManager, which must already exist.
        if (recyclerView.getLayoutManager() != null) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            gridLayoutManager.setSpanCount(itemCount);
        }
        // Position 0 spans the whole row and every other position takes one column. With itemCount
        // 3, position 0 fills row one and positions 1 to 3 share row two.
        manualAlbumLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return itemCount;
                } else {
                    return 1;
                }
            }
        });
        // Saved layout state is applied at most once and then cleared, so later span changes do
        // not jump back to the restored scroll.
        if (savedManualAlbumLayoutManagerState != null) {
            manualAlbumLayoutManager.onRestoreInstanceState(savedManualAlbumLayoutManagerState);
            savedManualAlbumLayoutManagerState = null;
        }
    }

    /**
     * Set by setSwipeRefreshLayout and used without a null check by loadAutoAlbums and
     * stopRefreshing.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;

    public AlbumListFragmentVM(State state, Context context) {
        super(state, context);
        manualAlbumAdapter = new AlbumAdapter(mContext, this);
        manualAlbumAdapter.setAutoAlbumAdapter(new AutoAlbumAdapter(mContext));

        // The returned instance is discarded; the call only touches the model singleton.
        AlbumModel.getInstance();
        // Only a restored AlbumListViewViewModelState carries saved values; it arms the one-shot
        // scroll restore done by restoreScrollPosition.
        if (state instanceof AlbumListViewViewModelState) {
            AlbumListViewViewModelState restoredState = (AlbumListViewViewModelState)state;
            savedManualAlbumLayoutManagerState = restoredState.manualAlbumlayoutManagerState;
            mScrollPosition = restoredState.mScrollPosition;
            mShouldRestoreScrollPosition = true;
            mIsVisible = restoredState.mIsVisible;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusHelper.register(this);

        // The manual album subscription is created only if none is live; onStop nulls it so the
        // next onStart resubscribes. defer fetches the model observable at subscription time, on
        // the io scheduler.
        if (mManualAlbumDisposible == null) {
            mManualAlbumDisposible = Observable.defer(new Callable<Observable<List<AlbumItem>>>() {
                @Override
                public Observable<List<AlbumItem>> call() throws Exception {
                    return AlbumModel.getInstance().getManualAlbumObservable();
                }
            })
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(items -> {
                        updateManualAlbumList(items);

                        restoreScrollPosition();
                        // update span size for spanSizeLookup usage
                        if(manualAlbumAdapter.getItems().size() > 0){
                            int spans = mContext.getResources().getInteger(R.integer.album_row_count);
                            EventBus.getDefault().post(new ChangeAlbumListSpanEvent(spans));
                        } else {
                            EventBus.getDefault().post(new ChangeAlbumListSpanEvent(1));
                        }
                    });
        }
        // A dirty flag forces a reload and is then cleared. Otherwise the cached auto list is
        // shown, and it is reloaded only if it is empty or some album lacks a cover list.
        if(AlbumModel.getInstance().mIsAutoAlbumDirty == true) {
            loadAutoAlbums();
            AlbumModel.getInstance().mIsAutoAlbumDirty = false;
        } else {
            AutoAlbumAdapter autoAlbumAdapter = manualAlbumAdapter.getAutoAlbumAdapter();
            autoAlbumAdapter.setItems(AlbumModel.getInstance().getAutoAlbumList());
            autoAlbumAdapter.notifyDataSetChanged();
            if(!checkAlbumCoverComplete()) {
                loadAutoAlbums();
            }
        }
    }

    /**
     * Scroll is recorded before the adapter changes and set up again after. The diff runs against
     * the adapter's current items, with move detection off.
     */
    private void updateManualAlbumList(List<AlbumItem> items) {
        EventBus.getDefault().post(OnRecordManualAlbumScrollEvent.recordCurrentScroll());
        DiffUtil.DiffResult diffRes = DiffUtil.calculateDiff(new ManualAlbumDiffCallback(manualAlbumAdapter.getItems(), items), false);

        // New items are stored before dispatching, so each notification matches the data the
        // adapter will bind.
        manualAlbumAdapter.setItems(items);
        // Offset 1 skips the full-width first position. A change the diff reports at list index 2
        // reaches the adapter as position 3.
        diffRes.dispatchUpdatesTo(new ListUpdateCallbackWithOffset(manualAlbumAdapter, 1));
        EventBus.getDefault().post(OnRecordManualAlbumScrollEvent.setupScroll());
    }

    private void restoreScrollPosition() {
        // Restore needs a saved position other than NO_POSITION that is within the item count, and
        // an armed flag. A saved 7 with 10 items scrolls to 7 once.
        if(mScrollPosition != -1 && mScrollPosition <=  manualAlbumAdapter.getItemCount() && mShouldRestoreScrollPosition == true){
             if (manualAlbumLayoutManager != null){
                 // With no layout manager yet, the flag stays set, so a later emission retries.
                 mShouldRestoreScrollPosition = false;
                 manualAlbumLayoutManager.scrollToPosition(mScrollPosition);
                 Log.d("scroll position", "restore scroll pos = " + mScrollPosition);
             } // else the layout manager has not yet set when restore the state
        }
    }

    @Override
    public void onStop() {
        if (mManualAlbumDisposible != null) {
            mManualAlbumDisposible.dispose();
            mManualAlbumDisposible = null;
        }

        // These two disposables are not nulled; loadAutoAlbums and loadAutoAlbumCovers replace
        // them on their next call.
        if (listAutoAlbumDisposable != null && !listAutoAlbumDisposable.isDisposed()) {
            listAutoAlbumDisposable.dispose();
        }

        if (loadAutoAlbumCoversDisposable != null && !loadAutoAlbumCoversDisposable.isDisposed()) {
            loadAutoAlbumCoversDisposable.dispose();
        }

        EventBusHelper.unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // A pull gesture runs refresh, which reloads both manual and auto albums.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }
    /**
     * Setup runs once per view model. Later calls, even with another RecyclerView, change nothing.
     */
    private boolean mShouldSetupRecyclerView = true;

    /**
     * NO_POSITION means nothing to restore; restoreScrollPosition checks for it.
     */
    private int mScrollPosition = RecyclerView.NO_POSITION;
    private boolean mShouldRestoreScrollPosition = false;

    /**
     * Saved in and restored from the instance state; nothing in this class reads it otherwise.
     */
    public boolean mIsVisible = false;

    /**
     * The layout manager is created here, and the span lookup is attached before the RecyclerView
     * gets the adapter and manager.
     */
    public final void setupManualAlbumRecyclerView(RecyclerView recyclerView) {
        if (mShouldSetupRecyclerView) {
            mShouldSetupRecyclerView = false;
            final int spans = mContext.getResources().getInteger(R.integer.album_row_count);

            // create grid layout manager
            manualAlbumLayoutManager = new GridLayoutManager(mContext, spans) {
                @Override
                public boolean supportsPredictiveItemAnimations() {
                    return false;
                }
            };
            setSpanSizeLookup(recyclerView, spans);

            // setup recycler view
            recyclerView.setAdapter(manualAlbumAdapter);
            recyclerView.setLayoutManager(manualAlbumLayoutManager);
        }
    }

    /////////////// Model
    AlbumAdapter manualAlbumAdapter;

    @Override
    public AlbumListViewViewModelState getInstanceState() {
        // The snapshot captures the layout manager state and first visible position at the moment
        // it is called.
        return new AlbumListViewViewModelState(this);
    }

    @Override
    public void onAlbumItemClicked(AlbumItem item) {
        // The item is cached under its id as a string, and the same id travels as the "album"
        // extra. The bundle is also passed as the startActivity options argument.
        AlbumContentCache.getInstance().put(String.valueOf(item.getId()), item);
        Bundle b = new Bundle();
        b.putInt("album", item.getId());
        Intent albumIntent = new Intent(mContext, AlbumContentActivity.class);
        albumIntent.putExtras(b);
        mContext.startActivity(albumIntent, b);
    }

    public void refresh() {
        // The forced re-list notifies on error, and its callback stops the refresh spinner.
        this.listAlbums(true, true);
        this.loadAutoAlbums();
    }

    public void listAlbums(boolean forceRefresh, boolean notifyOnErr) {
        AlbumModel.getInstance().listManualAlbum(forceRefresh, notifyOnErr, () -> AlbumListFragmentVM.this.stopRefreshing());
    }

    private Disposable mManualAlbumDisposible;
    private static final String LOG_TAG = "AlbumListFragmentVM";
    GridLayoutManager manualAlbumLayoutManager;

    private Disposable listAutoAlbumDisposable;
    /**
     * The spinner turns on, the cached auto list shows at once and its covers start loading. A
     * fresh list then replaces any earlier list subscription.
     */
    private void loadAutoAlbums() {
        mSwipeRefreshLayout.setRefreshing(true);
        final AutoAlbumAdapter autoAlbumAdapter = manualAlbumAdapter.getAutoAlbumAdapter();
        autoAlbumAdapter.setItems(AlbumModel.getInstance().getAutoAlbumList());
        autoAlbumAdapter.notifyDataSetChanged();
        loadAutoAlbumCovers();
        if (listAutoAlbumDisposable != null && !listAutoAlbumDisposable.isDisposed()) {
            listAutoAlbumDisposable.dispose();
        }
        listAutoAlbumDisposable = AlbumModel.getInstance().listAutoAlbums()
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(items -> {
                    // Each fresh list rebinds the adapter and restarts cover loading, which
                    // disposes the cover load started for the cached list.
                    autoAlbumAdapter.setItems(items);
                    autoAlbumAdapter.notifyDataSetChanged();
                    loadAutoAlbumCovers();
                }, error->{
                    // Only a list error stops the spinner here; otherwise cover loading stops it.
                    stopRefreshing();
                });
    }

    /**
     * Called from the cover stream, list errors and the manual re-list callback.
     */
    private void stopRefreshing() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private Disposable loadAutoAlbumCoversDisposable;
    private void loadAutoAlbumCovers() {
        // Only one cover load runs at a time; starting one cancels the previous.
        if (loadAutoAlbumCoversDisposable != null && !loadAutoAlbumCoversDisposable.isDisposed()) {
            loadAutoAlbumCoversDisposable.dispose();
        }
        final AutoAlbumAdapter autoAlbumAdapter = manualAlbumAdapter.getAutoAlbumAdapter();
        // Covers load for the adapter's items at call time; each emission pairs an album with its
        // preview list.
        loadAutoAlbumCoversDisposable = AlbumModel.getInstance().loadCoverCollages(autoAlbumAdapter.getItems())
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(pair -> {
                    AlbumItem album = (AlbumItem) pair.first;
                    List itemPreviewList = (List) pair.second;
                    album.setCoverItemList(itemPreviewList);
                    // Only the row whose album got its cover is redrawn, found by its index in the
                    // adapter list.
                    autoAlbumAdapter.notifyItemChanged(autoAlbumAdapter.getItems().indexOf(album));
                    // The spinner stops at the first delivered cover, on error, or on completion,
                    // whichever comes first.
                    stopRefreshing();
                }, error -> {
                    stopRefreshing();
                }, () -> {
                    stopRefreshing();
                });
    }

    /**
     * Covers count as complete only when every auto album has a cover list. An empty list counts
     * as incomplete, so onStart triggers a reload. Three albums with the second lacking covers
     * gives false.
     */
    private boolean checkAlbumCoverComplete() {
        if(manualAlbumAdapter != null && manualAlbumAdapter.getAutoAlbumAdapter() != null && manualAlbumAdapter.getAutoAlbumAdapter().getItems() != null) {
            List<AlbumItem> autoAlbumItems = manualAlbumAdapter.getAutoAlbumAdapter().getItems();
            if(autoAlbumItems.size() == 0) {
                return false;
            }

            for(AlbumItem item : autoAlbumItems) {
                if(item.getCoverItemList() == null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sticky delivery on the main thread lets an event posted before register still reach this
     * view model.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoadAutoAlbumCoverEvent(LoadAutoAlbumCoverEvent event) {
        // Action 0 reloads only when the model flags auto albums dirty, and then clears the flag.
        if(event.action() == 0) {
            if(AlbumModel.getInstance().mIsAutoAlbumDirty == true) {
                loadAutoAlbums();
                AlbumModel.getInstance().mIsAutoAlbumDirty = false;
            }
        }
        // The sticky event is removed so re-registering in a later onStart does not deliver it
        // again.
        EventBus.getDefault().removeStickyEvent(event);
    }

    private Parcelable savedManualAlbumLayoutManagerState;
    /**
     * Parcelable snapshot of layout manager state, first visible position and visibility.
     * writeToParcel and the Parcel constructor must keep the same field order.
     */
    protected static class AlbumListViewViewModelState extends State {
        public static Parcelable.Creator<AlbumListViewViewModelState> CREATOR = new Parcelable.Creator<AlbumListViewViewModelState>() {

            @Override
            public AlbumListViewViewModelState createFromParcel(Parcel source) {
                return new AlbumListViewViewModelState(source);
            }

            @Override
            public AlbumListViewViewModelState[] newArray(int size) {
                return new AlbumListViewViewModelState[size];
            }
        };


        private final Parcelable manualAlbumlayoutManagerState;

        private final  int mScrollPosition;

        private final boolean mIsVisible;

        public AlbumListViewViewModelState(AlbumListFragmentVM viewModel) {
            super(viewModel);
            manualAlbumlayoutManagerState = viewModel.manualAlbumLayoutManager == null ? null
                    : viewModel.manualAlbumLayoutManager.onSaveInstanceState();

            // With no layout manager, 0 is saved. findFirstVisibleItemPosition yields NO_POSITION
            // when no item is visible, and restore then skips it.
            mScrollPosition =  viewModel.manualAlbumLayoutManager == null ? 0 : viewModel.manualAlbumLayoutManager.findFirstVisibleItemPosition();
            mIsVisible = viewModel.mIsVisible;

            Log.d("scroll position", "save scroll pos = " + mScrollPosition);
        }

        public AlbumListViewViewModelState(Parcel in) {
            super(in);
            manualAlbumlayoutManagerState = in.readParcelable(RecyclerView.LayoutManager.class.getClassLoader());
            mScrollPosition = in.readInt();
            // The boolean travels as an int: 1 for true, 0 for false.
            mIsVisible = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(manualAlbumlayoutManagerState, flags);
            dest.writeInt(mScrollPosition);
            dest.writeInt(mIsVisible ? 1 : 0);
        }
    }



    /**
     * Shifts every position reported by DiffUtil by a fixed offset before notifying the adapter,
     * so list indices map to adapter positions.
     */
    protected static class ListUpdateCallbackWithOffset implements ListUpdateCallback {
        private AlbumAdapter manualAlbumAdapter;
        private int offset;

        ListUpdateCallbackWithOffset(AlbumAdapter manualAlbumAdapter, int index) {
            this.manualAlbumAdapter = manualAlbumAdapter;
            offset = index;
        }

        @Override
        public void onInserted(int position, int count) {
            manualAlbumAdapter.notifyItemRangeInserted(position + offset, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            manualAlbumAdapter.notifyItemRangeRemoved(position + offset, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            manualAlbumAdapter.notifyItemMoved(fromPosition + offset, toPosition + offset);
        }

        @Override
        public void onChanged(int position, int count, Object payload) {
            manualAlbumAdapter.notifyItemRangeChanged(position + offset, count, payload);
        }
    }

    /**
     * Compares old and new manual album lists for DiffUtil.
     */
    protected static class ManualAlbumDiffCallback extends DiffUtil.Callback {
        List<AlbumItem> oldManualAlbumItems;
        List<AlbumItem> newManualAlbumItems;
        public ManualAlbumDiffCallback(List<AlbumItem> oldManualAlbumItems, List<AlbumItem> newManualAlbumItems) {
            this.oldManualAlbumItems = oldManualAlbumItems;
            this.newManualAlbumItems = newManualAlbumItems;
        }

        @Override
        public int getOldListSize() {
            return oldManualAlbumItems.size();
        }

        @Override
        public int getNewListSize() {
            return newManualAlbumItems.size();
        }

        /**
         * No old item ever matches a new one, so a diff yields removal of every old item and
         * insertion of every new one. areContentsTheSame is then never reached.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return false;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return true;
        }
    }
}
