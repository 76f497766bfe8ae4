/*
 * Binds an AlbumContentVM to the album screen. It shows the album name and the shared-album title,
 * and toggles the loading panel and the shared label. It also chooses between the photo list and
 * the empty view, and hands the view model to the list. Changes arrive through setViewModel or
 * through the model's property events; each one sets bits in mDirtyFlags and requests a rebind.
 * executeBindings later reads and clears those bits, re-reads only the properties whose bits are
 * set and writes the results to the views. Every access to mDirtyFlags sits inside
 * synchronized(this), so an event's write cannot interleave with the read-and-clear.
 */
package com.zalvono.moments.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvono.moments.R;

public class ActivityAlbumContentBindingImpl extends ActivityAlbumContentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.app_bar, 6);
        sViewsWithIds.put(R.id.toolbar, 7);
        sViewsWithIds.put(com.zalvono.moments.cn.R.id.refresh_layout, 8);
        sViewsWithIds.put(R.id.empty_view_image, 9);
        sViewsWithIds.put(R.id.btn_add_photo, 10);
    }
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView1;

    public ActivityAlbumContentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root and fills an 11-slot array, one slot per
        // referenced view. The private constructor then casts each slot to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivityAlbumContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves one observed slot, id 0, which setViewModel fills with
        // the view model.
        super(bindingComponent, root, 1
            , (com.google.android.material.appbar.AppBarLayout) bindings[6]
            , (android.widget.Button) bindings[10]
            , (com.zalvono.moments.widget.fastscroll.FastScrollRecyclerView) bindings[4]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.RelativeLayout) bindings[5]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[8]
            , (androidx.appcompat.widget.Toolbar) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // These views were located through their tags. Once each is held in a field its tag is
        // cleared, and setRootTag then tags the root with this binding.
        this.contentList.setTag(null);
        this.loadingPanel.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.core.widget.NestedScrollView) bindings[1];
        this.mboundView1.setTag(null);
        this.tvAlbumName.setTag(null);
        this.tvShared.setTag(null);
        setRootTag(root);
        // Makes the first pass fill every view even before any view model is set.
        invalidateAll();
    }

    /**
     * Replaces rather than ORs the flags, because bit 0x20 alone forces a full pass. Every mask
     * tested in executeBindings contains it: 0x21, 0x23, 0x25, 0x29 and 0x31 all include 0x20.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any dirty bit is waiting for executeBindings.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only id 68, the viewModel variable, is accepted. Any other id leaves the binding
        // unchanged and returns false.
        boolean variableSet = true;
        // viewModel
        if (68 == variableId) {
            setViewModel((com.zalvono.moments.viewmodel.AlbumContentVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.zalvono.moments.viewmodel.AlbumContentVM ViewModel) {
        // Registers the new model in observed slot 0, which stops listening to the previous model.
        // Bit 0x1 is in every mask in executeBindings, so a new model, or null, refreshes every
        // view.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding's viewModel property, then only schedules
        // executeBindings rather than running it now.
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.zalvono.moments.viewmodel.AlbumContentVM) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 means all properties changed, so it marks the whole model dirty. Each other id
     * sets one bit; by the flag mapping below, 46 is showEmptyView, 58 showShared, 39
     * sharedAlbumTitle and 52 showLoadingView. Unknown ids return false and trigger nothing.
     */
    private boolean onChangeViewModel(com.zalvono.moments.viewmodel.AlbumContentVM ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 46) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 58) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 39) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 52) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock means a change that arrives during this pass
        // sets a fresh bit for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int androidxDatabindingViewDataBindingSafeUnboxViewModelShowLoadingViewViewVISIBLEViewGONE = 0;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelShowEmptyViewViewGONEViewVISIBLE = 0;
        // With a null model the defaults stand: flags read false and texts null. The loading
        // panel, shared label and empty view become GONE and the list becomes VISIBLE.
        com.zalvono.moments.viewmodel.AlbumContentVM viewModel = mViewModel;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelShowEmptyViewViewVISIBLEViewGONE = 0;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelShowSharedViewVISIBLEViewGONE = 0;
        boolean viewModelShowLoadingView = false;
        java.lang.String viewModelAlbumName = null;
        boolean viewModelShowEmptyView = false;
        boolean viewModelShowShared = false;
        java.lang.String viewModelSharedAlbumTitle = null;

        // 0x3f covers all six mapped bits; when none is set, nothing is read from the model.
        if ((dirtyFlags & 0x3fL) != 0) {


            // Example: a showLoadingView event sets 0x10. Since 0x10 & 0x31 is non-zero, this read
            // and the loadingPanel write below run, while the 0x21, 0x23, 0x25 and 0x29 blocks are
            // skipped.
            if ((dirtyFlags & 0x31L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showLoadingView
                        viewModelShowLoadingView = viewModel.isShowLoadingView();
                    }
                if((dirtyFlags & 0x31L) != 0) {
                    if(viewModelShowLoadingView) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                    androidxDatabindingViewDataBindingSafeUnboxViewModelShowLoadingViewViewVISIBLEViewGONE = ((viewModelShowLoadingView) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // The album name has no bit of its own. It is re-read only when the whole model
            // changes (0x1) or on a full invalidate (0x20).
            if ((dirtyFlags & 0x21L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.albumName
                        viewModelAlbumName = viewModel.getAlbumName();
                    }
            }
            if ((dirtyFlags & 0x23L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showEmptyView
                        viewModelShowEmptyView = viewModel.isShowEmptyView();
                    }
                if((dirtyFlags & 0x23L) != 0) {
                    if(viewModelShowEmptyView) {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x1000L;
                    }
                }
                // The list and the empty container always get opposite visibilities, so exactly
                // one of the two is shown.
                if(viewModelShowEmptyView) {
                        androidxDatabindingViewDataBindingSafeUnboxViewModelShowEmptyViewViewGONEViewVISIBLE = android.view.View.GONE;
                        androidxDatabindingViewDataBindingSafeUnboxViewModelShowEmptyViewViewVISIBLEViewGONE = android.view.View.VISIBLE;
                }
                else {
                        androidxDatabindingViewDataBindingSafeUnboxViewModelShowEmptyViewViewGONEViewVISIBLE = android.view.View.VISIBLE;
                        androidxDatabindingViewDataBindingSafeUnboxViewModelShowEmptyViewViewVISIBLEViewGONE = android.view.View.GONE;
                }
            }
            if ((dirtyFlags & 0x25L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showShared
                        viewModelShowShared = viewModel.isShowShared();
                    }
                if((dirtyFlags & 0x25L) != 0) {
                    if(viewModelShowShared) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                    androidxDatabindingViewDataBindingSafeUnboxViewModelShowSharedViewVISIBLEViewGONE = ((viewModelShowShared) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x29L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.sharedAlbumTitle
                        viewModelSharedAlbumTitle = viewModel.getSharedAlbumTitle();
                    }
            }
        }
        // Each write uses the same mask as the matching read above, so a view is touched only when
        // a value it depends on was re-read.
        if ((dirtyFlags & 0x23L) != 0) {

            this.contentList.setVisibility(androidxDatabindingViewDataBindingSafeUnboxViewModelShowEmptyViewViewGONEViewVISIBLE);
            this.mboundView1.setVisibility(androidxDatabindingViewDataBindingSafeUnboxViewModelShowEmptyViewViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x21L) != 0) {

            // The list receives the model only when the model itself changes or on a full pass,
            // not on single-property events.
            com.zalvono.moments.mvvm.viewmodel.ViewModelBindings.setImageGroupListViewModel(this.contentList, viewModel);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAlbumName, viewModelAlbumName);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            this.loadingPanel.setVisibility(androidxDatabindingViewDataBindingSafeUnboxViewModelShowLoadingViewViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            this.tvShared.setVisibility(androidxDatabindingViewDataBindingSafeUnboxViewModelShowSharedViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvShared, viewModelSharedAlbumTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: viewModel
        0x2L: viewModel.showEmptyView
        0x4L: viewModel.showShared
        0x8L: viewModel.sharedAlbumTitle
        0x10L: viewModel.showLoadingView
        0x20L: null
    flag mapping end*/
}
