/*
 * Binds the timeline fragment's layout to one observable view model whose four boolean flags only
 * switch view visibility. setViewModel and the model's change callbacks set bits in mDirtyFlags
 * under the object lock. executeBindings takes and clears those bits, rereads the flags they mark,
 * and shows or hides the animated image, the loading panel, the empty-state scroll view and the
 * photo list.
 */
package com.zalvono.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.R;

public class FragmentTimelineBindingImpl extends FragmentTimelineBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the upload button is found by id. It takes slot 5 and, having no bindings, never
        // gets a visibility update.
        sViewsWithIds.put(R.id.btn_upload_photo, 5);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView4;

    public FragmentTimelineBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are six slots: indices 0 to 4 hold the tagged views, with the swipe refresh layout
        // at 0 as the root, and index 5 holds the button from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentTimelineBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[2]
            , (android.widget.Button) bindings[5]
            , (android.widget.RelativeLayout) bindings[3]
            , (com.zalvono.moments.widget.fastscroll.StickyHeaderRecyclerView) bindings[1]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[0]
            );
        this.animateImageFront.setTag(null);
        this.loadingPanel.setTag(null);
        // The scroll view at slot 4 is kept only in this class, and its visibility follows
        // showEmptyView.
        this.mboundView4 = (androidx.core.widget.NestedScrollView) bindings[4];
        this.mboundView4.setTag(null);
        this.photoList.setTag(null);
        this.refreshLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is part of every binding mask, so the first pass after construction sets
                // all four visibilities.
                mDirtyFlags = 0x10L;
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
        // Only id 68, the view model, is accepted; other ids return false.
        boolean variableSet = true;
        // viewModel
        if (68 == variableId) {
            setViewModel((com.zalvono.moments.viewmodel.TimelineFragmentVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zalvono.moments.viewmodel.TimelineFragmentVM ViewModel) {
        // Registers the model under local field 0 so its property changes reach onFieldChange,
        // dropping any earlier listener.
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
                return onChangeViewModel((com.zalvono.moments.viewmodel.TimelineFragmentVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.zalvono.moments.viewmodel.TimelineFragmentVM ViewModel, int fieldId) {
        // The bits are 0x1 for the whole model, 0x2 for showEmptyView, 0x4 for showAnimateImage,
        // 0x8 for showLoadingView and 0x10 for invalidateAll.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 46) {
            // showEmptyView
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 42) {
            // showAnimateImage
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 52) {
            // showLoadingView
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // Other property ids return false and cause no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copying and clearing under the lock means a flag change during this pass schedules a
            // new pass.
            mDirtyFlags = 0;
        }
        int viewModelShowLoadingViewGONEViewVISIBLE = 0;
        int viewModelShowEmptyViewViewGONEViewVISIBLE = 0;
        int viewModelShowEmptyViewViewVISIBLEViewGONE = 0;
        com.zalvono.moments.viewmodel.TimelineFragmentVM viewModel = mViewModel;
        boolean viewModelShowEmptyView = false;
        int viewModelShowAnimateImageViewVISIBLEViewGONE = 0;
        boolean viewModelShowLoadingView = false;
        // With a null model every flag stays false. The image, loading panel and scroll view then
        // end up GONE, and the photo list VISIBLE.
        boolean viewModelShowAnimateImage = false;

        // 0x1f covers all five bits that are set outside this method.
        if ((dirtyFlags & 0x1fL) != 0) {

                // 0x15 is 0x10 | 0x4 | 0x1, so the animated image's visibility is recomputed on
                // invalidateAll, on a new model, or when showAnimateImage changes.
                if ((dirtyFlags & 0x15L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.showAnimateImage
                            viewModelShowAnimateImage = viewModel.isShowAnimateImage();
                        }
                    if((dirtyFlags & 0x15L) != 0) {
                        if (viewModelShowAnimateImage) {
                                dirtyFlags |= 0x40L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                        }
                    }


                        // read viewModel.showAnimateImage ? View.VISIBLE : View.GONE
                        viewModelShowAnimateImageViewVISIBLEViewGONE = ((viewModelShowAnimateImage) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }

                // Despite its name, viewModelShowLoadingViewGONEViewVISIBLE holds VISIBLE when
                // showLoadingView is true.
                if ((dirtyFlags & 0x19L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.showLoadingView
                            viewModelShowLoadingView = viewModel.isShowLoadingView();
                        }
                    if((dirtyFlags & 0x19L) != 0) {
                        if (viewModelShowLoadingView) {
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x200L;
                        }
                    }


                        // read viewModel.showLoadingView ? View.VISIBLE : View.GONE
                        viewModelShowLoadingViewGONEViewVISIBLE = ((viewModelShowLoadingView) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }

                // showEmptyView drives two opposite results. True gives mboundView4 VISIBLE and
                // photoList GONE; false gives the reverse.
                if ((dirtyFlags & 0x13L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.showEmptyView
                            viewModelShowEmptyView = viewModel.isShowEmptyView();
                        }
                    if((dirtyFlags & 0x13L) != 0) {
                        if (viewModelShowEmptyView) {
                                dirtyFlags |= 0x100L;
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                                dirtyFlags |= 0x800L;
                        }
                    }


                        // read viewModel.showEmptyView ? View.GONE : View.VISIBLE
                        viewModelShowEmptyViewViewGONEViewVISIBLE = ((viewModelShowEmptyView) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                        // read viewModel.showEmptyView ? View.VISIBLE : View.GONE
                        viewModelShowEmptyViewViewVISIBLEViewGONE = ((viewModelShowEmptyView) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
        }
        if ((dirtyFlags & 0x15L) != 0) {

                this.animateImageFront.setVisibility(viewModelShowAnimateImageViewVISIBLEViewGONE);
        }
        // loadingPanel depends only on mask 0x19, so a change to showEmptyView alone (0x2) leaves
        // it as it is.
        if ((dirtyFlags & 0x19L) != 0) {

                this.loadingPanel.setVisibility(viewModelShowLoadingViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x13L) != 0) {

                this.mboundView4.setVisibility(viewModelShowEmptyViewViewVISIBLEViewGONE);
                // Both views switch together from one flag, so exactly one of the scroll view and
                // the photo list is visible after each pass.
                this.photoList.setVisibility(viewModelShowEmptyViewViewGONEViewVISIBLE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
