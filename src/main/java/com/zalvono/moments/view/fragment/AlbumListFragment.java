package com.zalvono.moments.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvono.moments.R;
import com.zalvono.moments.databinding.FragmentAlbumListBinding;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.view.SearchActivity;
import com.zalvono.moments.view.TimelineSelectionActivity;
import com.zalvono.moments.viewmodel.AlbumListFragmentVM;
import com.zalvono.moments.viewmodel.event.ChangeAlbumListSpanEvent;
import com.zalvono.moments.viewmodel.event.OnRecordManualAlbumScrollEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Albums tab: the automatic albums in a row above the user's albums. It keeps the list's
 * scroll across the view model's list replacements and applies its span changes.
 */
public class AlbumListFragment extends Fragment {

    private static final String KEY_VIEW_MODEL_STATE = "viewModelState";

    private AlbumListFragmentVM mVM;
    private FragmentAlbumListBinding mBinding;
    /**
     * Layout state of the user album list. A record event stores it and any other event action
     * puts it back; it is null until first recorded.
     */
    private Parcelable mScrollState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The state is null on first creation; after recreation the view model gets back what
        // onSaveInstanceState stored.
        mVM = new AlbumListFragmentVM(savedInstanceState == null ? null : savedInstanceState.getParcelable(KEY_VIEW_MODEL_STATE), requireActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = FragmentAlbumListBinding.inflate(inflater, container, false);
        mBinding.setViewModel(mVM);
        mVM.setSwipeRefreshLayout(mBinding.refreshLayout);
        mVM.setupManualAlbumRecyclerView(mBinding.manualAlbumList);
        // Albums are listed again whenever the view is created.
        mVM.listAlbums(false, false);
        return mBinding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only between onStart and onStop; onStop undoes these steps in reverse
        // order.
        EventBusHelper.register(this);
        mVM.onStart();
    }

    @Override
    public void onStop() {
        mVM.onStop();
        EventBusHelper.unregister(this);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_VIEW_MODEL_STATE, mVM.getInstanceState());
    }

    @Override
    public void onDestroy() {
        mVM.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.album_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            startActivity(new Intent(getContext(), SearchActivity.class));
            return true;
        } else if (item.getItemId() == R.id.create_album) {
            startActivity(TimelineSelectionActivity.getCreateAlbumIntent(getContext()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeAlbumListSpanEvent(ChangeAlbumListSpanEvent event) {
        // Subscribers run on the main thread and only while started, which is after onCreateView,
        // so mBinding is set.
        mVM.setSpanSizeLookup(mBinding.manualAlbumList, event.getSpanSize());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordManualAlbumScrollEvent(OnRecordManualAlbumScrollEvent event) {
        // Without a layout manager there is no scroll state to record or restore.
        if (mBinding.manualAlbumList.getLayoutManager() == null) {
            return;
        }
        // Restoring keeps mScrollState, so one recording can be put back after several list
        // replacements.
        if (event.action() == OnRecordManualAlbumScrollEvent.RECORD_CURRENT_SCROLL_MODE) {
            mScrollState = mBinding.manualAlbumList.getLayoutManager().onSaveInstanceState();
        } else if (mScrollState != null) {
            mBinding.manualAlbumList.getLayoutManager().onRestoreInstanceState(mScrollState);
        }
    }
}
