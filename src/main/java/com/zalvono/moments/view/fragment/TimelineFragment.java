package com.zalvono.moments.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvono.moments.databinding.FragmentTimelineBinding;
import com.zalvono.moments.viewmodel.TimelineFragmentVM;

/**
 * The Timeline tab: every photo by date. Its host activity takes the selection mode.
 */
public class TimelineFragment extends Fragment {

    private TimelineFragmentVM mVM;

    public TimelineFragmentVM getViewModel() {
        return mVM;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVM = new TimelineFragmentVM(requireActivity());
        mVM.setSelectionModeListener((TimelineFragmentVM.SelectionModeListener) requireActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentTimelineBinding binding = FragmentTimelineBinding.inflate(inflater, container, false);
        binding.setViewModel(mVM);
        mVM.setSwipeRefreshLayout(binding.refreshLayout);
        mVM.setRecyclerView(binding.photoList);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mVM.onActivityCreated();
    }

    @Override
    public void onDestroy() {
        mVM.onDestroy();
        super.onDestroy();
    }
}
