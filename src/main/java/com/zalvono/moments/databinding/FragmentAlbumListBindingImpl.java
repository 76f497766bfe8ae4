/*
 * Hands an AlbumListFragmentVM to the manual album list through
 * ViewModelBindings.setManualAlbumRecyclerViewViewModel whenever the model reference changes or
 * the binding is fully invalidated. The model is observed at slot 0, but only a whole-model
 * callback (id 0) marks it dirty. executeBindings takes and clears mDirtyFlags under the lock and
 * passes the model, which may be null, to that adapter.
 */
package com.zalvono.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.mvvm.viewmodel.ViewModelBindings;

public class FragmentAlbumListBindingImpl extends FragmentAlbumListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No view is looked up by id; both come from their tags, the refresh layout at index 0 and
        // the list at index 1 of a two-slot array.
        sViewsWithIds = null;
    }
    private long mDirtyFlags = -1L;

    public FragmentAlbumListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private FragmentAlbumListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[0]
            );
        this.manualAlbumList.setTag(null);
        this.refreshLayout.setTag(null);
        setRootTag(root);
        // The first executeBindings therefore hands the list the current model, or null if none is
        // set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the refresh-everything bit and 0x1 the model bit; executeBindings acts on
                // either.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 68 is the only variable id accepted; any other id returns false, and a value of another
        // type fails the cast.
        if (68 == variableId) {
            setViewModel((com.zalvono.moments.viewmodel.AlbumListFragmentVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zalvono.moments.viewmodel.AlbumListFragmentVM ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.zalvono.moments.viewmodel.AlbumListFragmentVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.zalvono.moments.viewmodel.AlbumListFragmentVM ViewModel, int fieldId) {
        // Only id 0 is handled; a callback for any single property returns false, so the list is
        // not rebound for it.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zalvono.moments.viewmodel.AlbumListFragmentVM viewModel = mViewModel;
        // Example: after setViewModel mDirtyFlags is 0x1, and 0x1 & 0x3 is nonzero, so the adapter
        // receives the new model; a null model is passed through as null.
        if ((dirtyFlags & 0x3L) != 0) {

            ViewModelBindings.setManualAlbumRecyclerViewViewModel(this.manualAlbumList, viewModel);
        }
    }
}
