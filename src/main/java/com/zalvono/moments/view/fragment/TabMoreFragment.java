package com.zalvono.moments.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvono.moments.App;
import com.zalvono.moments.Common;
import com.zalvono.moments.R;
import com.zalvono.moments.databinding.FragmentTabMoreBinding;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.photobackup.ui.PBStatusActivity;
import com.zalvono.moments.upload.UploadQueueActivity;
import com.zalvono.moments.upload.UploadTaskManager;
import com.zalvono.moments.util.LaunchUtils;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.view.PrefSettingActivity;
import com.zalvono.moments.viewmodel.TabMoreFragmentVM;
import com.zalvono.syphotobackup.core.PBServiceManager;

import io.reactivex.Completable;

/**
 * The More tab: the profile, the photo backup and upload queue entries, the photo source
 * (personal or shared library), settings, help and logout.
 */
public class TabMoreFragment extends Fragment {

    private static final String KEY_VIEW_MODEL_STATE = "viewModelState";

    private TabMoreFragmentVM mVM;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation, otherwise the state saved in onSaveInstanceState.
        mVM = new TabMoreFragmentVM(savedInstanceState == null ? null : savedInstanceState.getParcelable(KEY_VIEW_MODEL_STATE), requireActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentTabMoreBinding binding = FragmentTabMoreBinding.inflate(inflater, container, false);
        binding.setViewModel(mVM);
        binding.photoBackupStatusLayout.setOnClickListener(v -> startActivity(new Intent(getContext(), PBStatusActivity.class)));
        binding.uploadQueueLayout.setOnClickListener(v -> startActivity(new Intent(getContext(), UploadQueueActivity.class)));
        binding.settingsLayout.setOnClickListener(v -> startPrefSetting(PrefSettingActivity.TYPE_OTHER_SETTING));
        binding.helpLayout.setOnClickListener(v -> startPrefSetting(PrefSettingActivity.TYPE_HELP));
        binding.logoutLayout.setOnClickListener(v -> logout());
        // The photo source row is hidden unless Common.showTeamLibFunctions allows it.
        binding.photoSourceView.setVisibility(Common.showTeamLibFunctions(requireContext()) ? View.VISIBLE : View.GONE);
        // The label is read once, when the view is created.
        binding.photoSourceText.setText(App.isInTeamLibMode() ? R.string.str_share_lib : R.string.str_personal_lib);
        // Each tap switches to the other library.
        binding.photoSourceLayout.setOnClickListener(v -> ImageModel.switchPhotoLib(!App.isInTeamLibMode(), requireActivity()));
        // the backup engine reports its status only through this LiveData (the status screen observes it too)
        PBServiceManager.getStatusLiveData().observe(getViewLifecycleOwner(), status -> mVM.notifyPhotoBackupChanged());
        return binding.getRoot();
    }

    /**
     * The type selects the page PrefSettingActivity shows.
     */
    private void startPrefSetting(int type) {
        startActivity(new Intent(getContext(), PrefSettingActivity.class).putExtra(PrefSettingActivity.KEY_TYPE, type));
    }

    /** Signs out, then clears what this account left on the device: caches, backup and the upload queue. */
    private void logout() {
        // Each step is deferred so it runs on the io scheduler at subscription, not while the
        // chain is built. A failed server logout is ignored, so local data is still cleared. A
        // failure clearing either store skips the login screen and shows the error instead.
        Completable.defer(() -> ConnectionManager.getInstance().logout())
                .onErrorComplete()
                .andThen(Completable.defer(() -> ConnectionManager.getInstance().clearData()))
                .andThen(Completable.defer(() -> UploadTaskManager.getInstance().clearAllData()))
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(() -> LaunchUtils.launchLogin(requireActivity()), throwable -> SnackbarHelper.showError(requireContext(), throwable));
    }

    @Override
    public void onStart() {
        super.onStart();
        mVM.onStart();
    }

    @Override
    public void onStop() {
        // The view model stops before the fragment itself, the reverse of onStart.
        mVM.onStop();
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
}
