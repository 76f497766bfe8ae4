package com.zalvono.moments.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.databinding.DataBindingUtil;

import com.zalvono.moments.R;
import com.zalvono.moments.databinding.ActivityAlbumSharedWithMeContentBinding;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.mvvm.activity.ViewModelActivity;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.util.DialogHelper;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.PermissionUtil;
import com.zalvono.moments.viewmodel.AlbumSharedWithMeContentVM;
import com.zalvono.moments.viewmodel.event.AlbumContentEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Contents of an album another user shared, read from AlbumContentCache under the passphrase
 * given as the "passphrase" extra. Downloads are offered only when the sharer allows them.
 */
public class AlbumSharedWithMeContentActivity extends ViewModelActivity {

    private static final int REQUEST_DOWNLOAD_SELECTED = 0;
    private static final int REQUEST_DOWNLOAD_ALL = 1;

    private AlbumSharedWithMeContentVM mVM;
    private ActionMode mActionMode;

    public static Intent getStartIntent(Context context, String passphrase) {
        Intent intent = new Intent(context, AlbumSharedWithMeContentActivity.class);
        intent.putExtra("passphrase", passphrase);
        return intent;
    }

    @Override
    protected ViewModel createViewModel(ViewModel.State savedViewModelState) {
        mVM = new AlbumSharedWithMeContentVM(savedViewModelState, this, getIntent().getExtras());
        return mVM;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityAlbumSharedWithMeContentBinding binding = DataBindingUtil.setContentView(this,
                R.layout.activity_album_shared_with_me_content);
        binding.setViewModel(mVM);

        setSupportActionBar(binding.toolbar);
        binding.toolbar.setNavigationIcon(R.drawable.tool_arrow_left_d);
        binding.toolbar.setNavigationOnClickListener(v -> onBackPressed());

        mVM.setupRecyclerView(binding.contentList);
        mVM.setSwipeRefreshLayout(binding.refreshLayout);

        // A selection restored from the saved state gets its action mode back.
        if (mVM.getAdapter().isSelectionMode()) {
            startSelectionActionMode();
        }
    }

    @Override
    protected void onStart() {
        EventBusHelper.register(this);
        mVM.registerEventBus();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mVM.unregisterEventBus();
        EventBusHelper.unregister(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        mVM.onBackPressed();
        super.onBackPressed();
    }

    private boolean isDownloadEnabled() {
        AlbumItem item = mVM.getAlbumItem();
        return item != null && item.isShareDownloadEnabled();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumContentEvent(AlbumContentEvent event) {
        switch (event.action()) {
            case AlbumContentEvent.ENTER_SELECTION_MODE:
                startSelectionActionMode();
                break;
            case AlbumContentEvent.UPDATE_SELECT:
                updateSelectionTitle();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isDownloadEnabled()) {
            menu.add(Menu.NONE, R.id.action_download, Menu.NONE, R.string.album_download_all);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_download) {
            PermissionUtil.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_DOWNLOAD_ALL);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!PermissionUtil.areAllGranted(grantResults)) {
            DialogHelper.showNoPermissionDialog(this, 0);
        } else if (requestCode == REQUEST_DOWNLOAD_ALL) {
            mVM.downloadAllItemsInAlbum();
        } else if (requestCode == REQUEST_DOWNLOAD_SELECTED) {
            mVM.downloadImages();
            if (mActionMode != null) {
                mActionMode.finish();
            }
        }
    }

    private void startSelectionActionMode() {
        if (mActionMode == null) {
            mActionMode = startSupportActionMode(new SelectionActionMode());
        }
    }

    private void updateSelectionTitle() {
        if (mActionMode != null) {
            mActionMode.setTitle(String.format(getString(R.string.select_items), mVM.getSelectedCount()));
        }
    }

    private class SelectionActionMode implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(Menu.NONE, R.id.action_share, Menu.NONE, R.string.str_share);
            if (isDownloadEnabled()) {
                menu.add(Menu.NONE, R.id.action_download, Menu.NONE, R.string.str_download);
            }
            mode.setTitle(String.format(getString(R.string.select_items), mVM.getSelectedCount()));
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_share:
                    mVM.shareImages();
                    mode.finish();
                    return true;
                case R.id.action_download:
                    PermissionUtil.requestPermission(AlbumSharedWithMeContentActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_DOWNLOAD_SELECTED);
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
            mVM.leaveSelectionMode();
        }
    }
}
