/*
 * Shows the photo timeline through TimelineFragmentVM, wiring its refresh layout, list and the
 * host activity's selection listener, and adds a pinch gesture that posts view mode changes on the
 * EventBus. The upload button opens the system picker; onActivityResult collects the chosen URIs
 * and hands them to the picker ViewModel to copy. The copy status LiveData then queues the copied
 * files for upload and posts the count. mHandledStatus and the saved flag make sure a finished
 * copy result is queued once, even though the ViewModel and its last value outlive a recreation.
 */
package com.zalvono.moments.view.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.moments.App;
import com.zalvono.moments.upload.UploadItem;
import com.zalvono.moments.upload.UploadPhotoPickerViewModel;
import com.zalvono.moments.upload.UploadTaskManager;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.viewmodel.event.PinchImageItemEvent;
import com.zalvono.moments.viewmodel.event.TimelineEvent;
import com.zalvono.moments.viewmodel.event.UploadItemsEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import com.zalvono.moments.databinding.FragmentTimelineBinding;
import com.zalvono.moments.viewmodel.TimelineFragmentVM;

/**
 * The Timeline tab: every photo by date. Its host activity takes the selection mode. The empty
 * timeline's upload button picks photos on the phone, copies them and queues them for upload.
 */
public class TimelineFragment extends Fragment {

    /**
     * Request code matched in onActivityResult; results for other codes are ignored.
     */
    private static final int REQUEST_PICK_PHOTOS = 1;
    /**
     * Saved flag telling the recreated fragment whether the current copy status was already
     * queued.
     */
    private static final String KEY_STATUS_HANDLED = "status_handled";

    private TimelineFragmentVM mVM;
    private UploadPhotoPickerViewModel mPicker;
    /**
     * The copy status last queued, compared by identity so the same object delivered again by
     * LiveData is skipped.
     */
    private Object mHandledStatus;

    public TimelineFragmentVM getViewModel() {
        return mVM;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVM = new TimelineFragmentVM(requireActivity());
        // The host activity must implement SelectionModeListener; any other host fails here with
        // ClassCastException.
        mVM.setSelectionModeListener((TimelineFragmentVM.SelectionModeListener) requireActivity());
        // Scoped to this fragment, so it and its copy status survive a configuration change.
        mPicker = new ViewModelProvider(this).get(UploadPhotoPickerViewModel.class);
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_STATUS_HANDLED)) {
            // LiveData redelivers its last value to a new observer; marking it handled here keeps
            // a result queued before recreation from being queued again.
            mHandledStatus = mPicker.getCopyStatusLiveData().getValue();
        }
        mPicker.getCopyStatusLiveData().observe(this, status -> {
            // Skips a status already queued, one still copying and one without results.
            if (status != mHandledStatus && !status.isBusy() && status.getResultList() != null) {
                mHandledStatus = status;
                UploadTaskManager.addUrisToUploadQueue(requireActivity(), status.getResultList(),
                        UploadItem.UPLOAD_TO_ALBUM_TIMELINE, null, App.isInTeamLibMode())
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(SchedulerProvider.ui())
                        .subscribe(count -> EventBus.getDefault().post(UploadItemsEvent.upload(count)), throwable -> {});
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentTimelineBinding binding = FragmentTimelineBinding.inflate(inflater, container, false);
        binding.setViewModel(mVM);
        mVM.setSwipeRefreshLayout(binding.refreshLayout);
        mVM.setRecyclerView(binding.photoList);
        setupPinch(binding.photoList);
        // Allows several images; the result arrives in onActivityResult.
        binding.btnUploadPhoto.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), REQUEST_PICK_PHOTOS));
        return binding.getRoot();
    }

    /**
     * Spreading two fingers over a photo steps to the next larger view mode, pinching them together
     * to the next smaller one (1 year, 2 month, 3 day); the photo stays where it was.
     */
    private void setupPinch(RecyclerView list) {
        ScaleGestureDetector pinch = new ScaleGestureDetector(requireContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = detector.getScaleFactor();
                // Between 0.8 and 1.25 it returns false, which makes ScaleGestureDetector keep
                // accumulating the factor, so a slow pinch adds up until it crosses a bound.
                if (scale > 0.8f && scale < 1.25f) {
                    return false; // not yet far enough
                }
                // Spreading to 1.3 in month mode 2 gives 3; pinching to 0.7 in year mode 1 gives
                // 0, which the range check drops. One long pinch can step again after each further
                // crossing.
                int viewMode = mVM.getViewMode() + (scale > 1 ? 1 : -1);
                View photo = list.findChildViewUnder(detector.getFocusX(), detector.getFocusY());
                int position = photo == null ? RecyclerView.NO_POSITION : list.getChildAdapterPosition(photo);
                // Nothing is posted when the focus point is not over a row or lands on a header.
                if (viewMode >= 1 && viewMode <= 3 && position != RecyclerView.NO_POSITION && !mVM.getAdapter().isHeader(position)) {
                    EventBus.getDefault().post(TimelineEvent.changeViewMode(viewMode, position, new PinchImageItemEvent(position)));
                }
                // Returning true even when nothing was posted resets the baseline, so a pinch
                // beyond year or day mode does not build up.
                return true;
            }
        });
        list.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Every event goes to the detector so it sees the gesture from its first finger;
                // once a pinch is in progress the list stops scrolling and onTouchEvent feeds the
                // rest.
                pinch.onTouchEvent(e);
                return pinch.isInProgress();
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                pinch.onTouchEvent(e);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mVM.onActivityCreated();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PHOTOS && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            // Several picks arrive as ClipData, a single pick may come only through getData; with
            // neither, an empty list is passed on.
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            mPicker.copyFilesToLocal(uris);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // True only when the current LiveData value is the very status already queued.
        outState.putBoolean(KEY_STATUS_HANDLED, mHandledStatus != null
                && mHandledStatus == mPicker.getCopyStatusLiveData().getValue());
    }

    @Override
    public void onDestroy() {
        mVM.onDestroy();
        super.onDestroy();
    }
}
