/*
 * Shows in a grid the albums returned by the shared-with-me request, minus any owned by the
 * current account. listAlbums fetches them on the io scheduler, drops those whose owner user name
 * equals the current account, then on the ui scheduler fills the adapter and records the count.
 * mIsRefreshing and mItemCount together decide whether the empty view shows, and stopRefreshing
 * rebinds every property once a load ends. The first load starts in the constructor; later loads
 * come from the swipe-to-refresh gesture.
 */
package com.zalvono.moments.viewmodel;

import android.content.Context;

import androidx.databinding.Bindable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvono.moments.R;
import com.zalvono.moments.adapter.SharedWithMeAdapter;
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
import io.reactivex.functions.Function;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class SharedWithMeVM extends RecyclerViewViewModel {
    private SharedWithMeAdapter mAdapter;
    /**
     * True from the start of listAlbums until either callback runs, which keeps the empty view
     * hidden while loading.
     */
    private boolean mIsRefreshing = false;
    /**
     * Size of the last successful result; a failed load leaves it unchanged.
     */
    private int mItemCount = 0;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public SharedWithMeVM(ViewModel.State savedInstanceState, Context applicationContext) {
        super(savedInstanceState, applicationContext);

        mAdapter = new SharedWithMeAdapter(mContext);
        listAlbums(false);
    }

    @Override
    protected MvvmRecyclerViewAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The column count comes from a resource, so it can differ by device configuration.
        int count = mContext.getResources().getInteger(R.integer.album_row_count);
        return new GridLayoutManager(mContext, count);
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes true so that a failure during a user-started refresh is reported with a
                // snackbar.
                listAlbums(true);
            }
        });
    }

    public void listAlbums(final boolean hasRefreshLayout) {
        mIsRefreshing = true;

        Single.defer(new Callable<SingleSource<List<AlbumItem>>>() {
            @Override
            public SingleSource<List<AlbumItem>> call() throws Exception {
                return ConnectionManager.getInstance().listSharedWithMeAlbumItems();
            }
        })
                .subscribeOn(SchedulerProvider.io())
                .flatMap(new Function<List<AlbumItem>, SingleSource<List<AlbumItem>>>() {
                    @Override
                    public SingleSource<List<AlbumItem>> apply(List<AlbumItem> albumItems) throws Exception {
                        Iterator<AlbumItem> i = albumItems.iterator();
                        while (i.hasNext()) {
                            AlbumItem albumItem = i.next();
                            // The owner match is an exact, case-sensitive comparison of the user
                            // name with the current account.
                            if (albumItem.getPersonProfileItem().getUserName().equals(ConnectionManager.getInstance().getAccount())) {
                                i.remove();
                            }
                        }
                        // The filtered list is the same list object, edited in place through its
                        // iterator.
                        return Single.just(albumItems);
                    }
                })
                .observeOn(SchedulerProvider.ui())
                .subscribe(new Consumer<List<AlbumItem>>() {
                    @Override
                    public void accept(List<AlbumItem> albumItems) throws Exception {
                        mItemCount = albumItems.size();
                        mAdapter.setItems(albumItems);
                        mAdapter.notifyDataSetChanged();

                        stopRefreshing();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The constructor's load shows no error; only refreshes started by the
                        // gesture do.
                        if (hasRefreshLayout) {
                            SnackbarHelper.showError(mContext, throwable);
                        }
                        stopRefreshing();
                    }
                });
    }

    private void stopRefreshing() {
        // There is no null check, so setSwipeRefreshLayout must be called before any load
        // finishes.
        mSwipeRefreshLayout.setRefreshing(false);
        mIsRefreshing = false;
        // notifyChange rather than a single property, so isShowEmptyView is read again.
        notifyChange();
    }

    @Bindable
    public boolean isShowEmptyView() {
        // Example: a finished load of three albums all owned by the current account leaves a count
        // of 0, so the empty view shows.
        return !mIsRefreshing && mItemCount <= 0;
    }
}
