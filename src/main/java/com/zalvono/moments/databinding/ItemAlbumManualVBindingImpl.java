/*
 * Implements ItemAlbumManualVBinding for one AlbumItemVM. It writes the model's interval, item
 * count string and title into three TextViews and gives its XLPath to
 * AlbumAdapter.setAlbumThumbUrl for the thumbnail. The root LinearLayout is itself
 * albumItemContainer, so no separate root field is kept. setViewModel and model changes set dirty
 * bits and request a rebind; executeBindings later reads all four values together when bit 0x1 or
 * 0x2 is set.
 */
package com.zalvono.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.viewmodel.item.AlbumItemVM;

public class ItemAlbumManualVBindingImpl extends ItemAlbumManualVBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  public ItemAlbumManualVBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Five slots: 0 the root container, 1 the image, 2 the title, 3 the interval and 4 the item
    // count, all found by binding tag since sViewsWithIds is null.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ItemAlbumManualVBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 0 goes straight into albumItemContainer, which is why the root needs no field of its
    // own.
    super(bindingComponent, root, 1
        , (android.widget.TextView) bindings[3]
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[2]
        , (com.facebook.drawee.view.SimpleDraweeView) bindings[1]
        );
    // Clears each view's binding tag after it has been located.
    this.albumInterval.setTag(null);
    this.albumItemContainer.setTag(null);
    this.albumItemCount.setTag(null);
    this.albumName.setTag(null);
    this.thumbImage.setTag(null);
    setRootTag(root);
    // Binds once at construction so all four views hold values, null ones if no model is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Only bit 0x2 is set; it still matches the 0x3 mask, so every view is rebound.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // Any other id returns false without touching the model.
      if (68 == variableId) {
        setViewModel((com.zalvono.moments.viewmodel.item.AlbumItemVM) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  public void setViewModel(@Nullable com.zalvono.moments.viewmodel.item.AlbumItemVM ViewModel) {
    // Slot 0 now follows this model, and the previous model's changes stop arriving.
    updateRegistration(0, ViewModel);
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Example: with flags at 0, setting a model gives 0x1; hasPendingBindings then returns true
      // until executeBindings zeroes them.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(68);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewModel((AlbumItemVM) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModel(AlbumItemVM ViewModel, int fieldId) {
    // Changes with any field id other than 0 are reported as unhandled and leave the views as they
    // are.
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
    synchronized(this) {
      // The swap happens under the lock so that bits set by a concurrent change survive to the
      // next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String viewModelInterval = null;
    java.lang.String viewModelTitle = null;
    java.lang.String viewModelItemCountStr = null;
    com.zalvono.moments.viewmodel.item.AlbumItemVM viewModel = mViewModel;
    java.lang.String viewModelXLPath = null;

    if ((dirtyFlags & 0x3L) != 0) {
        // With a null model all four values stay null and each view is given null.
        if (viewModel != null) {
          // read viewModel.XLPath
          viewModelXLPath = viewModel.getXLPath();
          // read viewModel.title
          viewModelTitle = viewModel.getTitle();
          // read viewModel.itemCountStr
          viewModelItemCountStr = viewModel.getItemCountStr();
          // read viewModel.interval
          viewModelInterval = viewModel.getInterval();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      // The three text views and the image are updated together, so a change to any one model
      // value rebinds all four.
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.albumInterval, viewModelInterval);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.albumItemCount, viewModelItemCountStr);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.albumName, viewModelTitle);
      com.zalvono.moments.adapter.AlbumAdapter.setAlbumThumbUrl(this.thumbImage, viewModelXLPath);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel
      flag 1 (0x2L): viewModel.null
    flag mapping end*/
}
