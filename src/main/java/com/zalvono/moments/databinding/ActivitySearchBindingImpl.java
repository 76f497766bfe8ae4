/*
 * Drives the search screen's visibility states and list view models from a SearchVM. Setting the
 * model, or a property change from it, marks bits in mDirtyFlags and requests a rebind.
 * executeBindings then reads the boolean flags its set bits call for, turns each into VISIBLE or
 * GONE, and applies them to the empty view, the loading panel and the two lists. The two
 * ViewModelBindings list setters run only when the model itself is replaced or everything is
 * invalidated, and every access to mDirtyFlags is locked.
 */
package com.zalvono.moments.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.R;

public class ActivitySearchBindingImpl extends ActivitySearchBinding  {

    /**
     * There are no included layouts, so mapBindings gets null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Four views are looked up by id and take slots 5 to 8 of the nine-slot bindings array; slot 0
     * is the root LinearLayout and slots 1 to 4 hold the tagged views.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        final android.util.SparseIntArray sparseIntArray = new android.util.SparseIntArray(9);
        sparseIntArray.put(R.id.toolbar, 5);
        sparseIntArray.put(R.id.search_text, 6);
        sparseIntArray.put(R.id.empty_view_image, 7);
        sparseIntArray.put(R.id.btn_upload_photo, 8);
        sViewsWithIds = sparseIntArray;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * mapBindings fills a nine-element array from root's view tree, and the private constructor
     * casts each slot to its widget type.
     */
    public ActivitySearchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivitySearchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; only the view model is observed.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[8]
            , (androidx.core.widget.NestedScrollView) bindings[1]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.RelativeLayout) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (androidx.appcompat.widget.SearchView) bindings[6]
            , (com.zalvono.moments.widget.fastscroll.FastScrollRecyclerView) bindings[2]
            , (androidx.appcompat.widget.Toolbar) bindings[5]
            );
        // Clears the tags of the bound views and the root, so those tags are free once matching is
        // done.
        this.emptyView.setTag(null);
        this.loadingPanel.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.recyclerView.setTag(null);
        this.timelineList.setTag(null);
        setRootTag(root);
        // Queues the first full bind so the views show the model's state rather than layout
        // defaults.
        invalidateAll();
    }

    /**
     * Sets only 0x20. Every mask in executeBindings includes it, so this single bit refreshes all
     * visibilities and both list setters.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    /**
     * Returns true until executeBindings has consumed every dirty bit.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only id 68, the one paired with viewModel, is accepted; any other id returns false and
     * leaves the binding unchanged.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // viewModel
        if (68 == variableId) {
            setViewModel((com.zalvono.moments.viewmodel.SearchVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Swaps the change listener to the new model under local field 0, then marks bit 0x1 so every
     * view and both list setters are rebound. notifyPropertyChanged(68) tells listeners on this
     * binding that its viewModel changed. A null model is accepted and reads as all flags false.
     */
    @Override
    public void setViewModel(@Nullable com.zalvono.moments.viewmodel.SearchVM ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    /**
     * Only local field 0 exists; changes from anything else are reported as not handled.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.zalvono.moments.viewmodel.SearchVM) object, fieldId);
        }
        return false;
    }
    /**
     * Each recognized property id sets one bit and returns true to request a rebind. For instance,
     * showLoadingView (52) sets 0x10, which only the 0x31 mask matches, so only loadingPanel
     * changes. Unrecognized ids return false and change nothing.
     */
    private boolean onChangeViewModel(com.zalvono.moments.viewmodel.SearchVM ViewModel, int fieldId) {
        // _all
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // showEmptyView
        else if (fieldId == 46) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // showSearchResult
        else if (fieldId == 57) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // performSearch
        else if (fieldId == 27) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // showLoadingView
        else if (fieldId == 52) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Takes and clears mDirtyFlags under the lock before reading the model, so changes arriving
     * mid-bind mark a new pass instead of being wiped.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelShowEmptyViewViewVISIBLEViewGONE = 0;
        boolean viewModelShowLoadingView = false;
        boolean viewModelShowEmptyView = false;
        boolean viewModelShowSearchResult = false;
        boolean viewModelPerformSearch = false;
        int viewModelShowSearchResultRecyclerViewVISIBLERecyclerViewGONE = 0;
        int viewModelShowLoadingViewSheetVISIBLESheetGONE = 0;
        int viewModelPerformSearchSearchResultRecyclerViewVISIBLESearchResultRecyclerViewGONE = 0;
        com.zalvono.moments.viewmodel.SearchVM viewModel = mViewModel;

        if ((dirtyFlags & 0x3fL) != 0) {


            // Each mask combines the property bit with 0x1 and 0x20; 0x31 is 0x20 plus 0x10 for
            // showLoadingView plus 0x01.
            if ((dirtyFlags & 0x31L) != 0) {

                    // read viewModel != null ? viewModel.isShowLoadingView() : false
                    viewModelShowLoadingView = ((viewModel) != (null)) ? viewModel.isShowLoadingView() : false;
                if((dirtyFlags & 0x31L) != 0) {
                    if(viewModelShowLoadingView) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                    // read viewModel.isShowLoadingView() ? View.VISIBLE : View.GONE
                    viewModelShowLoadingViewSheetVISIBLESheetGONE = ((viewModelShowLoadingView) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }

            if ((dirtyFlags & 0x25L) != 0) {

                    // read viewModel != null ? viewModel.isShowSearchResult() : false
                    viewModelShowSearchResult = ((viewModel) != (null)) ? viewModel.isShowSearchResult() : false;
                if((dirtyFlags & 0x25L) != 0) {
                    if(viewModelShowSearchResult) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                    // read viewModel.isShowSearchResult() ? View.VISIBLE : View.GONE
                    viewModelShowSearchResultRecyclerViewVISIBLERecyclerViewGONE = ((viewModelShowSearchResult) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // The mapping is inverted here: performSearch true hides recyclerView with GONE, and
            // false shows it, unlike the other three flags. A null model therefore leaves
            // recyclerView visible.
            if ((dirtyFlags & 0x29L) != 0) {

                    // read viewModel != null ? viewModel.isPerformSearch() : false
                    viewModelPerformSearch = ((viewModel) != (null)) ? viewModel.isPerformSearch() : false;
                if((dirtyFlags & 0x29L) != 0) {
                    if(viewModelPerformSearch) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                    // read viewModel.isPerformSearch() ? View.GONE : View.VISIBLE
                    viewModelPerformSearchSearchResultRecyclerViewVISIBLESearchResultRecyclerViewGONE = ((viewModelPerformSearch) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }

            // With a null model, showEmptyView reads false, so the empty view is GONE.
            if ((dirtyFlags & 0x23L) != 0) {


                    // read viewModel != null ? viewModel.isShowEmptyView() : false
                    viewModelShowEmptyView = ((viewModel) != (null)) ? viewModel.isShowEmptyView() : false;
                if((dirtyFlags & 0x23L) != 0) {
                    if(viewModelShowEmptyView) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
                    // read viewModel.isShowEmptyView() ? View.VISIBLE : View.GONE
                    viewModelShowEmptyViewViewVISIBLEViewGONE = ((viewModelShowEmptyView) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        if ((dirtyFlags & 0x23L) != 0) {

            this.emptyView.setVisibility(viewModelShowEmptyViewViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            this.loadingPanel.setVisibility(viewModelShowLoadingViewSheetVISIBLESheetGONE);
        }
        // Mask 0x21 holds no property bits, so these two setters run only when the model is
        // replaced or all bindings are invalidated, never on a flag change. Both receive the same
        // model, possibly null.
        if ((dirtyFlags & 0x21L) != 0) {

            com.zalvono.moments.mvvm.viewmodel.ViewModelBindings.setSearchRecyclerViewViewModel(this.recyclerView, viewModel);
            com.zalvono.moments.mvvm.viewmodel.ViewModelBindings.setTimelineAlbumRecyclerViewViewModel(this.timelineList, viewModel);
        }
        // recyclerView's visibility follows performSearch while timelineList's follows
        // showSearchResult. The two lists are therefore controlled by separate flags and can be
        // visible at the same time.
        if ((dirtyFlags & 0x29L) != 0) {

            this.recyclerView.setVisibility(viewModelPerformSearchSearchResultRecyclerViewVISIBLESearchResultRecyclerViewGONE);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            this.timelineList.setVisibility(viewModelShowSearchResultRecyclerViewVISIBLERecyclerViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.showEmptyView
        flag 2 (0x4L): viewModel.showSearchResult
        flag 3 (0x8L): viewModel.performSearch
        flag 4 (0x10L): viewModel.showLoadingView
        flag 5 (0x20L): null
    flag mapping end*/
}
