/*
 * Drives the shared-with-others screen from a SharedWithOthersVM, hiding the list and showing the
 * empty view whenever showEmptyView is true, and the reverse otherwise. One long under the
 * instance lock tracks pending work: bit 0x1 for a new or changed view model and 0x2 for a full
 * invalidation. setViewModel, onFieldChange and invalidateAll set these bits and ask for a rebind.
 * executeBindings then consumes the mask, and it touches the views only when either bit is
 * present.
 */
package com.zalvono.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.SharedWithOthersVM;

public class FragmentSharedWithOthersBindingImpl extends FragmentSharedWithOthersBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 3 and 4 here must equal the indices the private constructor casts to ImageView and
    // Button.
    sViewsWithIds.put(R.id.empty_view_image, 3);
    sViewsWithIds.put(R.id.btn_upload_photo, 4);
  }

  // State
  private long mDirtyFlags = -1L;

  public FragmentSharedWithOthersBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The five-slot array from mapBindings is handed straight to the private constructor, which
    // reads it by index.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private FragmentSharedWithOthersBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // One observable slot is reserved, and it is filled at index 0 by setViewModel. The view order
    // must match the parameters of FragmentSharedWithOthersBinding's constructor.
    super(bindingComponent, root, 1
        , (Button) bindings[4]
        , (NestedScrollView) bindings[2]
        , (ImageView) bindings[3]
        , (SwipeRefreshLayout) bindings[0]
        , (RecyclerView) bindings[1]
        );
    // After mapping, these tags are reset to null and the binding is attached to the root through
    // setRootTag.
    this.emptyView.setTag(null);
    this.refreshLayout.setTag(null);
    this.sharedWithOthersList.setTag(null);
    setRootTag(root);
    // Ensures a first bind happens even if no view model is ever set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Overwrites the mask with 0x2, which falls inside executeBindings' 0x3 test and so
        // refreshes all bound views.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Returns true while any bit is still set, meaning a bind is pending.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Variable id 68 is the only one handled, and it matches the id passed to
    // notifyPropertyChanged. Other ids return false without changes.
    if (68 == variableId) {
      setViewModel((SharedWithOthersVM) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable SharedWithOthersVM ViewModel) {
    // Slot 0 now observes the new view model, or nothing if it is null, replacing the previous
    // observation.
    updateRegistration(0, ViewModel);
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // The field and bit 0x1 are updated before the rebind is requested, so the pass sees the new
    // value.
    notifyPropertyChanged(68);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only slot 0 is ever registered, and changes from other slots return false.
    switch (localFieldId) {
      case 0 :
      return onChangeViewModel((SharedWithOthersVM) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModel(SharedWithOthersVM ViewModel, int fieldId) {
    // Field id 0 alone sets bit 0x1 and returns true. Any other field id is ignored.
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
    // Copying and clearing under the lock lets a change made mid-bind set new bits for a later
    // pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    SharedWithOthersVM viewModel = mViewModel;
    int viewModelShowEmptyViewEmptyViewViewGONESharedWithOthersListListViewVISIBLEViewGONEViewVISIBLE = 0;
    int viewModelShowEmptyViewSharedWithOthersListListViewGONEListViewVISIBLE = 0;
    boolean viewModelShowEmptyView = false;

    if ((dirtyFlags & 0x3L) != 0) {



      // A null view model leaves showEmptyView false, so the list becomes VISIBLE and the empty
      // view GONE.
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
      viewModelShowEmptyViewEmptyViewViewGONESharedWithOthersListListViewVISIBLEViewGONEViewVISIBLE = ((viewModelShowEmptyView) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
      // read viewModel.showEmptyView ? View.VISIBLE : View.GONE
      viewModelShowEmptyViewSharedWithOthersListListViewGONEListViewVISIBLE = ((viewModelShowEmptyView) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
    }
    // For example, when showEmptyView is true the empty view is VISIBLE and the list GONE. The
    // list is also given the current view model, which may be null.
    if ((dirtyFlags & 0x3L) != 0) {

      this.emptyView.setVisibility(viewModelShowEmptyViewSharedWithOthersListListViewGONEListViewVISIBLE);
      this.sharedWithOthersList.setVisibility(viewModelShowEmptyViewEmptyViewViewGONESharedWithOthersListListViewVISIBLEViewGONEViewVISIBLE);
      com.zalvono.moments.mvvm.viewmodel.ViewModelBindings.setRecyclerViewViewModel(this.sharedWithOthersList, viewModel);
    }
  }
}
