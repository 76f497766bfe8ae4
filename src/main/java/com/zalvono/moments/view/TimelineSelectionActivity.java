package com.zalvono.moments.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.view.ActionMode;
import androidx.databinding.DataBindingUtil;

import com.zalvono.moments.R;
import com.zalvono.moments.databinding.FragmentTimelineBinding;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.util.SimpleAlertDialog;
import com.zalvono.moments.viewmodel.TimelineFragmentVM;

import java.util.ArrayList;
import java.util.List;

/**
 * The timeline held in selection mode to pick photos: in create mode the picked photos go into a
 * new album, which then opens; in add mode their ids are returned as "id_list".
 */
public class TimelineSelectionActivity extends BaseActivity implements TimelineFragmentVM.SelectionModeListener {

    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_ALBUM = "album";
    private static final int REQUEST_ALBUM_NAME_DIALOG = 3; // the id TimelineFragmentVM.askAlbumName uses

    private TimelineFragmentVM mVM;

    public static Intent getCreateAlbumIntent(Context context) {
        Intent intent = new Intent(context, TimelineSelectionActivity.class);
        intent.putExtra(EXTRA_MODE, TimelineFragmentVM.SelectionActionMode.MODE_CREATE);
        return intent;
    }

    public static Intent getAddPhotoIntent(Context context, int albumId) {
        Intent intent = new Intent(context, TimelineSelectionActivity.class);
        intent.putExtra(EXTRA_MODE, TimelineFragmentVM.SelectionActionMode.MODE_ADD);
        intent.putExtra(EXTRA_ALBUM, albumId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVM = new TimelineFragmentVM(this);
        FragmentTimelineBinding binding = DataBindingUtil.setContentView(this, R.layout.fragment_timeline);
        binding.setViewModel(mVM);

        // The listener is set before enterSelectionMode below so that call can reach
        // onEnterSelectionMode.
        mVM.setSelectionModeListener(this);
        // -1 stands for no album, as in create mode, whose intent carries none.
        mVM.setTargetAlbumId(getIntent().getIntExtra(EXTRA_ALBUM, -1));
        mVM.setSwipeRefreshLayout(binding.refreshLayout);
        mVM.setRecyclerView(binding.photoList);
        // Loads the timeline only when it has not been loaded yet.
        ImageModel.getInstance().listTimelineImage(false, true, null);

        // A missing mode extra falls back to create mode.
        mVM.enterSelectionMode(getIntent().getIntExtra(EXTRA_MODE,
                TimelineFragmentVM.SelectionActionMode.MODE_CREATE));
    }

    @Override
    protected void onDestroy() {
        // The view model is released before the activity's own teardown.
        mVM.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onEnterSelectionMode(ActionMode.Callback callback) {
        startSupportActionMode(callback);
    }

    /**
     * Leaving selection mode ends this screen; a non-null list is the add mode's result.
     */
    @Override
    public void onLeaveSelectionMode(List<Integer> resultList) {
        // Ignores a repeated call once finishing, so the result set by the first call stays.
        if (isFinishing()) {
            return;
        }
        if (resultList != null) {
            // The extra takes an ArrayList, hence the copy. A null list leaves the result unset,
            // so the caller gets RESULT_CANCELED.
            setResult(RESULT_OK, new Intent().putIntegerArrayListExtra("id_list", new ArrayList<>(resultList)));
        }
        finish();
    }

    @Override
    public void onDialogResult(int id, int result, Bundle params) {
        // Only a confirmed album-name dialog that brought its params creates the album; every
        // answer still reaches super.
        if (id == REQUEST_ALBUM_NAME_DIALOG && result == SimpleAlertDialog.RESULT_POSITIVE && params != null) {
            mVM.createAlbum(params.getString(SimpleAlertDialog.EXTRA_INPUT_TEXT));
        }
        super.onDialogResult(id, result, params);
    }
}
