/*
 * Loads the shared-album list into a RecyclerView and works out when the empty view should show.
 * The constructor builds the adapter and starts a load that reports no errors, and a swipe refresh
 * starts a load that does report them. Each load sets the refreshing flag, fetches on the io
 * scheduler and handles the result on the ui scheduler, where it fills the adapter. It then calls
 * stopRefreshing, which clears the flag and notifies every binding. stopRefreshing uses the swipe
 * layout, so setSwipeRefreshLayout must be called before any load completes.
 */
package com.zalvono.moments.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvono.moments.adapter.SharedWithOthersAdapter;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.mvvm.adapter.MvvmRecyclerViewAdapter;
import com.zalvono.moments.mvvm.viewmodel.RecyclerViewViewModel;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SnackbarHelper;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.Callable;

public class SharedWithOthersVM extends RecyclerViewViewModel {
    @NonNull
    private SharedWithOthersAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True while a load is in flight, so isShowEmptyView does not report empty before the first
     * result arrives.
     */
    private boolean mIsRefreshing = false;
    /**
     * Size of the last list that loaded; a failed load keeps the previous value.
     */
    private int mItemCount = 0;

    public SharedWithOthersVM(@Nullable ViewModel.State savedInstance, Context context) {
        super(savedInstance, context);
        mAdapter = new SharedWithOthersAdapter(mContext);
        // Passes false, so a failure on the first load closes the spinner without showing an
        // error.
        listAlbums(false);
    }

    @NonNull
    @Override
    protected MvvmRecyclerViewAdapter getAdapter() {
        return mAdapter;
    }

    @NonNull
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        return mLinearLayoutManager;
    }

    @Override
    public void setupRecyclerView(RecyclerView mRecyclerView) {
        super.setupRecyclerView(mRecyclerView);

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
                // A user-started refresh passes true, so a failure shows a snackbar.
                listAlbums(true);
            }
        });
    }

    public void listAlbums(boolean needRefresh) {
        // Final copy of the flag, so the anonymous error consumer can read it.
        final boolean notifyOnErr = needRefresh;
        // Set before subscribing, so the empty view stays hidden while this load runs.
        mIsRefreshing = true;
        // defer holds off the listSharedAlbumItems call until subscription, so that call runs on
        // the io scheduler set below.
        Single.defer(new Callable<SingleSource<List<AlbumItem>>>() {
            @Override
            public SingleSource<List<AlbumItem>> call() throws Exception {
                return ConnectionManager.getInstance().listSharedAlbumItems();
            }
        }).subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(new Consumer<List<AlbumItem>>() {
                    @Override
                    public void accept(List<AlbumItem> albumItems) throws Exception {
                        // Stored for isShowEmptyView before the adapter is replaced and notified.
                        mItemCount = albumItems.size();
                        mAdapter.setItems(albumItems);
                        mAdapter.notifyDataSetChanged();
                        stopRefreshing();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only refreshes started by the user report errors, but both paths stop
                        // the spinner.
                        if (notifyOnErr)
                            SnackbarHelper.showError(mContext, throwable);
                        stopRefreshing();
                    }
                });
    }

    private void stopRefreshing() {
        mSwipeRefreshLayout.setRefreshing(false);
        mIsRefreshing = false;
        // notifyChange re-reads all bindings, including showEmptyView, now that the flag is false.
        notifyChange();
    }

    @Bindable
    public boolean isShowEmptyView() {
        // Example: a finished load of 0 items gives true; during a load the result is false
        // whatever the count.
        return !mIsRefreshing && mItemCount <= 0;
    }

}
