/*
 * Keeps a list's scroll position across recreation. The constructor takes the layout manager state
 * out of a saved RecyclerViewViewModelState. setupRecyclerView applies that state once to a newly
 * created layout manager, and getInstanceState reads the live layout manager's state again into a
 * new RecyclerViewViewModelState. Subclasses supply the adapter and the layout manager. A state
 * saved before setupRecyclerView has run holds null, because only the live layout manager is read
 * and the pending restored state is not carried over.
 */
package com.zalvono.moments.mvvm.viewmodel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View model that owns one list: it supplies the adapter and layout manager, and keeps the
 * layout manager's scroll state across recreation.
 */
public abstract class RecyclerViewViewModel extends ViewModel {

    /**
     * Null until setupRecyclerView runs and replaced on each call. It is read when the state is
     * saved.
     */
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * State from the previous instance that is waiting to be applied. It is cleared after the
     * first setup, so a later setup starts at the top instead of jumping back to the old position.
     */
    private Parcelable savedLayoutManagerState;

    public RecyclerViewViewModel(State savedInstanceState, Context context) {
        super(savedInstanceState, context);
        // The instanceof test is false for null and for a plain base State, so in those cases
        // there is nothing to restore.
        if (savedInstanceState instanceof RecyclerViewViewModelState) {
            savedLayoutManagerState = ((RecyclerViewViewModelState) savedInstanceState).layoutManagerState;
        }
    }

    protected abstract RecyclerView.Adapter getAdapter();

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * Gives the view a new layout manager, with the saved scroll state put back the first time,
     * and the adapter.
     */
    public void setupRecyclerView(RecyclerView recyclerView) {
        layoutManager = createLayoutManager();
        if (savedLayoutManagerState != null) {
            // The state is applied before the manager is handed to the view, so the view's first
            // layout already uses the restored position.
            layoutManager.onRestoreInstanceState(savedLayoutManagerState);
            savedLayoutManagerState = null;
        }
        recyclerView.setAdapter(getAdapter());
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public RecyclerViewViewModelState getInstanceState() {
        return new RecyclerViewViewModelState(this);
    }

    protected static class RecyclerViewViewModelState extends State {
        private final Parcelable layoutManagerState;

        public RecyclerViewViewModelState(RecyclerViewViewModel viewModel) {
            super(viewModel);
            // Null when the list was never set up.
            layoutManagerState = viewModel.layoutManager == null ? null
                    : viewModel.layoutManager.onSaveInstanceState();
        }

        /**
         * Reads in the same order that writeToParcel writes: first the base part, then the layout
         * manager state.
         */
        public RecyclerViewViewModelState(Parcel in) {
            super(in);
            layoutManagerState = in.readParcelable(RecyclerView.LayoutManager.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(layoutManagerState, flags);
        }

        /**
         * This class has its own CREATOR so that unparcelling yields this subclass rather than a
         * base State, which the constructor's instanceof check depends on.
         */
        public static final Creator<RecyclerViewViewModelState> CREATOR = new Creator<RecyclerViewViewModelState>() {
            @Override
            public RecyclerViewViewModelState createFromParcel(Parcel source) {
                return new RecyclerViewViewModelState(source);
            }

            @Override
            public RecyclerViewViewModelState[] newArray(int size) {
                return new RecyclerViewViewModelState[size];
            }
        };
    }
}
