/*
 * Implements ItemAlbumManualHBinding by watching one AlbumItemVM. On each rebind it puts the
 * model's title into albumName and hands its smPath to AlbumAdapter.setAlbumThumbUrl for
 * thumbImage. Setting the model, or a change on it, only marks bits in mDirtyFlags and requests a
 * rebind. executeBindings takes the bits under the lock and reads both values together whenever
 * bit 0x1 or 0x2 is set; every bound view is found through its binding tag.
 */
package com.zalvono.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.viewmodel.item.AlbumItemVM;

public class ItemAlbumManualHBindingImpl extends ItemAlbumManualHBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Null because each bound view in this layout carries a binding tag, so none has to be found by
   * id.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  // views
  @NonNull
  private final LinearLayout mboundView0;

  public ItemAlbumManualHBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Three slots: 0 the root LinearLayout, 1 the thumbnail image, 2 the title.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ItemAlbumManualHBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // One observable slot, slot 0, later tied to the view model.
    super(bindingComponent, root, 1
        , (android.widget.TextView) bindings[2]
        , (com.facebook.drawee.view.SimpleDraweeView) bindings[1]
        );
    // Clears the tags used to locate the three views once they are held in fields.
    this.albumName.setTag(null);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.thumbImage.setTag(null);
    setRootTag(root);
    // Forces a first bind, so that with no model both views still receive null values.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets only 0x2, which still passes the 0x3 mask, so a full rebind reads both title and
        // smPath.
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
      // Other ids return false so the caller can tell the variable was not accepted.
      if (68 == variableId) {
        setViewModel((com.zalvono.moments.viewmodel.item.AlbumItemVM) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  public void setViewModel(@Nullable com.zalvono.moments.viewmodel.item.AlbumItemVM ViewModel) {
    // Unhooks slot 0 from any earlier model and hooks it to this one, or leaves it empty for null.
    updateRegistration(0, ViewModel);
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Example: with flags at 0 after a bind, this makes them 0x1, so hasPendingBindings turns
      // true and the next pass rereads both values.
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
    // Field id 0 is the only change that dirties the binding; for other ids nothing is reread.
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
    // Reading and zeroing the flags in one lock keeps any change that arrives during the pass for
    // the next one.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String viewModelSmPath = null;
    com.zalvono.moments.viewmodel.item.AlbumItemVM viewModel = mViewModel;
    java.lang.String viewModelTitle = null;

    if ((dirtyFlags & 0x3L) != 0) {
        // Both getters run only for a non-null model; otherwise setText and setAlbumThumbUrl each
        // receive null.
        if (viewModel != null) {
          // read viewModel.title
          viewModelTitle = viewModel.getTitle();
          // read viewModel.smPath
          viewModelSmPath = viewModel.getSmPath();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.albumName, viewModelTitle);
      com.zalvono.moments.adapter.AlbumAdapter.setAlbumThumbUrl(this.thumbImage, viewModelSmPath);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel
      flag 1 (0x2L): viewModel.null
    flag mapping end*/
}
