/*
 * Runs the search screen. SearchVM does the searching, and this activity acts for it as the
 * listener that opens albums and smart albums and as the host of its selection mode. The view
 * model gets the search text view after binding, and a granted write permission lets it download
 * the selected images.
 */
package com.zalvono.moments.view;

import android.os.Bundle;

import androidx.appcompat.view.ActionMode;
import androidx.databinding.DataBindingUtil;

import com.zalvono.moments.R;
import com.zalvono.moments.databinding.ActivitySearchBinding;
import com.zalvono.moments.mvvm.activity.ViewModelActivity;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.util.DialogHelper;
import com.zalvono.moments.util.PermissionUtil;
import com.zalvono.moments.viewmodel.SearchVM;

import java.util.List;

/**
 * Search box with the search history and suggestions, and the results as a timeline.
 */
public class SearchActivity extends ViewModelActivity implements SearchVM.ActionListener, SearchVM.SearchContentCallbacks {

    private static final int REQUEST_CODE_WRITE_PERMISSION = 1; // the code SearchVM asks with

    private SearchVM mVM;
    private ActionMode mActionMode;

    @Override
    protected ViewModel createViewModel(ViewModel.State savedViewModelState) {
        // The activity is passed twice, as context and as SearchContentCallbacks, and then also
        // set as the action listener.
        mVM = new SearchVM(savedViewModelState, this, getIntent().getExtras(), this);
        mVM.setActionListener(this);
        return mVM;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySearchBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_search);
        binding.setViewModel(mVM);

        setSupportActionBar(binding.toolbar);
        binding.toolbar.setNavigationIcon(R.drawable.tool_arrow_left_d);
        binding.toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Called after binding, so the view model receives the laid-out text field.
        mVM.setSearchView(binding.searchText);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_WRITE_PERMISSION) {
            // Any denied permission shows the no-permission dialog instead of downloading.
            if (PermissionUtil.areAllGranted(grantResults)) {
                mVM.downloadImages();
            } else {
                DialogHelper.showNoPermissionDialog(this, 0);
            }
        }
    }

    @Override
    public void onOpenAlbum(int aid) {
        startActivity(AlbumContentActivity.getStartIntent(this, aid));
    }

    @Override
    public void onOpenSmartAlbum(int category, int subcategory, String keyword) {
        // The smart album is opened from category, subcategory and keyword, with the last flag set
        // to true.
        startActivity(SmartContentActivity.getStartIntent(this, category, subcategory, keyword, true));
    }

    @Override
    public void onEnterSelectionMode(ActionMode.Callback callback) {
        mActionMode = startSupportActionMode(callback);
    }

    /**
     * Also called by the action mode's own close, so the mode is cleared before finishing it.
     */
    @Override
    public void onLeaveSelectionMode(List<Integer> idList) {
        if (mActionMode != null) {
            ActionMode mode = mActionMode;
            mActionMode = null;
            mode.finish();
        }
    }
}
