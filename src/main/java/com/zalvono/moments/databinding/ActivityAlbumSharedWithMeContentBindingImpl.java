/*
 * Binds an AlbumSharedWithMeContentVM to the shared-with-me album screen. It shows the album name,
 * switches between the photo list and the empty view, and hands the model to the list. mDirtyFlags
 * has only two bits: 0x1 for the model and 0x2 for a full invalidate. Both setViewModel and a
 * whole-model change event set 0x1 and request a rebind. executeBindings then reads and clears the
 * flags under the instance lock and refreshes all four bound views together.
 */
package com.zalvono.moments.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvono.moments.R;

public class ActivityAlbumSharedWithMeContentBindingImpl extends ActivityAlbumSharedWithMeContentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(com.zalvono.moments.cn.R.id.refresh_layout, 5);
        sViewsWithIds.put(R.id.empty_view_image, 6);
        sViewsWithIds.put(R.id.btn_add_photo, 7);
    }
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public ActivityAlbumSharedWithMeContentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an 8-slot array from the tree under root, which the private
        // constructor casts into the view fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityAlbumSharedWithMeContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed slot, id 0, is reserved for the view model registered in setViewModel.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (androidx.core.widget.NestedScrollView) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[5]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // These views were located by their tags. The tags are cleared once the views are held in
        // fields, and setRootTag then tags the root with this binding.
        this.contentList.setTag(null);
        this.emptyView.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvAlbumName.setTag(null);
        setRootTag(root);
        // Forces a first full pass so the views are set even before any model is assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is inside the only mask used in executeBindings, 0x3, so it alone triggers a
                // full pass.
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
        // viewModel
        if (68 == variableId) {
            setViewModel((com.zalvono.moments.viewmodel.AlbumSharedWithMeContentVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.zalvono.moments.viewmodel.AlbumSharedWithMeContentVM ViewModel) {
        // Registers the new model in observed slot 0, which drops the listener on the previous
        // model. Storing it and setting 0x1 then make the next pass re-read everything.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of the viewModel property and only schedules the rebind.
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.zalvono.moments.viewmodel.AlbumSharedWithMeContentVM) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, meaning all properties changed, marks the model dirty. Events for a single
     * property return false, so those changes reach the views only after a whole-model change or a
     * new setViewModel.
     */
    private boolean onChangeViewModel(com.zalvono.moments.viewmodel.AlbumSharedWithMeContentVM ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags together under the lock keeps a change made during this
        // pass for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int androidxDatabindingViewDataBindingSafeUnboxViewModelShowEmptyViewViewVISIBLEViewGONE = 0;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelShowEmptyViewViewGONEViewVISIBLE = 0;
        com.zalvono.moments.viewmodel.AlbumSharedWithMeContentVM viewModel = mViewModel;
        java.lang.String viewModelAlbumName = null;
        boolean viewModelShowEmptyView = false;

        // Example: a whole-model event sets 0x1. Since 0x1 & 0x3 is non-zero, the name and the
        // empty flag are both read and all four views are updated. With a null model the name is
        // null, the list is VISIBLE and the empty view is GONE.
        if ((dirtyFlags & 0x3L) != 0) {



                if (viewModel != null) {
                    // read viewModel.albumName
                    viewModelAlbumName = viewModel.getAlbumName();
                    // read viewModel.showEmptyView
                    viewModelShowEmptyView = viewModel.isShowEmptyView();
                }
            if ((dirtyFlags & 0x3L) != 0) {
                if(viewModelShowEmptyView) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                }
            }

                // read viewModel.showEmptyView ? View.GONE : View.VISIBLE
                androidxDatabindingViewDataBindingSafeUnboxViewModelShowEmptyViewViewVISIBLEViewGONE = ((viewModelShowEmptyView) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read viewModel.showEmptyView ? View.VISIBLE : View.GONE
                androidxDatabindingViewDataBindingSafeUnboxViewModelShowEmptyViewViewGONEViewVISIBLE = ((viewModelShowEmptyView) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The list and the empty view take opposite visibilities from the same flag, so
            // exactly one is shown.
            this.contentList.setVisibility(androidxDatabindingViewDataBindingSafeUnboxViewModelShowEmptyViewViewVISIBLEViewGONE);
            com.zalvono.moments.mvvm.viewmodel.ViewModelBindings.setImageGroupListViewModel(this.contentList, viewModel);
            this.emptyView.setVisibility(androidxDatabindingViewDataBindingSafeUnboxViewModelShowEmptyViewViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAlbumName, viewModelAlbumName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: viewModel
        0x2L: null
    flag mapping end*/
}
