package com.zalvono.moments.mvvm.activity;

import android.os.Bundle;

import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.view.BaseActivity;

/**
 * Activity backed by one view model: it is made in onCreate (from the saved state after
 * recreation), follows the activity's start, stop and destroy, and its state is saved with the
 * activity's.
 */
public abstract class ViewModelActivity extends BaseActivity {
    private static final String EXTRA_VIEW_MODEL_STATE = "viewModelState";

    private ViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewModel.State savedViewModelState = null;
        if (savedInstanceState != null) {
            // The saved state is null on first creation, so createViewModel then receives null.
            savedViewModelState = savedInstanceState.getParcelable(EXTRA_VIEW_MODEL_STATE);
        }
        // This runs after super.onCreate, once per activity instance, including after recreation.
        viewModel = createViewModel(savedViewModelState);
    }

    protected abstract ViewModel createViewModel(ViewModel.State savedViewModelState);

    @Override
    protected void onStart() {
        super.onStart();
        // The view model is set in onCreate, which runs before the first onStart.
        viewModel.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putParcelable(EXTRA_VIEW_MODEL_STATE, viewModel.getInstanceState());
    }

    @Override
    protected void onStop() {
        super.onStop();
        viewModel.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view model is told after the activity's own teardown.
        viewModel.onDestroy();
    }
}
