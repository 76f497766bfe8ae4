/*
 * Keeps the shared-with-me screen in step with a SharedWithMeVM, showing either the empty view or
 * the list according to the view model's showEmptyView value. A bitmask guarded by the instance
 * lock records why a rebind is pending: setViewModel and observed view-model changes set bit 0x1,
 * and invalidateAll sets 0x2. Each of these then requests a rebind. executeBindings later takes a
 * snapshot of the mask, clears it, and pushes visibility and the view model into the views only
 * when bit 0x1 or 0x2 was set.
 */
package com.zalvono.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.SharedWithMeVM;

public class FragmentSharedWithMeBindingImpl extends FragmentSharedWithMeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the image and the upload button are looked up by resource id, and their slots 3 and
        // 4 must match the indices the private constructor reads from the bindings array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.empty_view_image, 3);
        sViewsWithIds.put(R.id.btn_upload_photo, 4);
    }

    // State
    private long mDirtyFlags = -1L;

    public FragmentSharedWithMeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects the layout's views into a five-slot array, indexed 0 to 4, which the private
        // constructor unpacks by position.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentSharedWithMeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 gives the base class one observable slot, which setViewModel fills at index 0. The
        // views follow in the order the abstract constructor declares them, so reordering either
        // side assigns views to the wrong fields.
        super(bindingComponent, root, 1
            , (Button) bindings[4]
            , (NestedScrollView) bindings[2]
            , (ImageView) bindings[3]
            , (SwipeRefreshLayout) bindings[0]
            , (RecyclerView) bindings[1]
            );
        // Tags on the empty view, refresh layout and list are reset to null once mapping has read
        // them, and setRootTag then attaches this binding to the root view.
        this.emptyView.setTag(null);
        this.refreshLayout.setTag(null);
        this.sharedWithMeList.setTag(null);
        setRootTag(root);
        // Schedules the first full bind, so the views reflect the view model, or its absence,
        // before any setViewModel call.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR: bit 0x2 on its own makes executeBindings
                // refresh every bound view, because its test covers mask 0x3.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, whether from a new view model, an observed change or a full
            // invalidation, means the views may be stale.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 68 is accepted, the same id setViewModel announces through
        // notifyPropertyChanged. Any other id leaves the binding untouched and returns false, and
        // a non-null object of another type fails the cast.
        if (68 == variableId) {
            setViewModel((SharedWithMeVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable SharedWithMeVM ViewModel) {
        // A new view model, or null, replaces whatever slot 0 observed before, so later change
        // notifications arrive through onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // The field is stored and bit 0x1 is set before the rebind request, so the next
        // executeBindings reads the new view model.
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered slot, so reports from any other slot return false and
        // request no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((SharedWithMeVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(SharedWithMeVM ViewModel, int fieldId) {
        // Only field id 0 marks the view model dirty. Notifications carrying any other field id
        // return false and leave the mask unchanged.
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
        // The snapshot and clear happen together under the lock, so a change arriving during the
        // bind sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SharedWithMeVM viewModel = mViewModel;
        int viewModelShowEmptyViewEmptyViewViewGONESharedWithMeListListViewVISIBLEViewGONEViewVISIBLE = 0;
        int viewModelShowEmptyViewSharedWithMeListListViewGONEListViewVISIBLE = 0;
        boolean viewModelShowEmptyView = false;

        if ((dirtyFlags & 0x3L) != 0) {



                // With no view model, showEmptyView stays false, so the list is shown and the
                // empty view hidden.
                if (viewModel != null) {
                    // read viewModel.showEmptyView
                    viewModelShowEmptyView = viewModel.isShowEmptyView();
                }
            if((dirtyFlags & 0x3L) != 0) {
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
                viewModelShowEmptyViewEmptyViewViewGONESharedWithMeListListViewVISIBLEViewGONEViewVISIBLE = ((viewModelShowEmptyView) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read viewModel.showEmptyView ? View.VISIBLE : View.GONE
                viewModelShowEmptyViewSharedWithMeListListViewGONEListViewVISIBLE = ((viewModelShowEmptyView) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // For example, showEmptyView true gives the empty view VISIBLE and the list GONE, and
        // false gives the reverse, so only one of the two is visible. The list also receives the
        // current view model, possibly null, on each pass that reaches here.
        if ((dirtyFlags & 0x3L) != 0) {

            this.emptyView.setVisibility(viewModelShowEmptyViewSharedWithMeListListViewGONEListViewVISIBLE);
            this.sharedWithMeList.setVisibility(viewModelShowEmptyViewEmptyViewViewGONESharedWithMeListListViewVISIBLEViewGONEViewVISIBLE);
            com.zalvono.moments.mvvm.viewmodel.ViewModelBindings.setRecyclerViewViewModel(this.sharedWithMeList, viewModel);
        }
    }
}
