/*
 * Fills in ItemAlbumAutoBinding by finding the layout's views, watching one AlbumItemVM and
 * writing the view model's title into albumName whenever a rebind runs. setViewModel and property
 * changes on the model only set bits in mDirtyFlags and request a rebind. executeBindings later
 * takes and clears those bits under the lock, and it reads the title only when bit 0x1 or 0x2 is
 * set. The thumbnail container, cover collage and image are found but receive no values here.
 */
package com.zalvono.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.item.AlbumItemVM;

public class ItemAlbumAutoBindingImpl extends ItemAlbumAutoBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Maps two view ids to slots 3 and 4 of the bindings array, so mapBindings finds these two
    // views by id rather than by binding tag.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.coverCollage, 3);
    sViewsWithIds.put(R.id.thumb_image, 4);
  }

  // views
  @NonNull
  private final LinearLayout mboundView0;

  public ItemAlbumAutoBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings fills a five-slot array: 0 is the root LinearLayout, 1 the thumbnail container,
    // 2 the title view, and 3 and 4 the two id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ItemAlbumAutoBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The 1 reserves a single observable slot, slot 0, which setViewModel registers and
    // onFieldChange handles.
    super(bindingComponent, root, 1
        , (android.widget.TextView) bindings[2]
        , (com.zalvono.moments.widget.SquareFrameLayout) bindings[1]
        , (android.view.View) bindings[3]
        , (com.facebook.drawee.view.SimpleDraweeView) bindings[4]
        );
    // Clears the binding tags that mapBindings used to find these views; slots 3 and 4 were found
    // by id and are left alone.
    this.albumName.setTag(null);
    this.autoAlbumThumbnailContainer.setTag(null);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Starts with a full bind, so the title view is set even if no view model is ever given; with
    // no model it receives null.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replaces rather than merges the flags: 0x2 alone still passes the 0x3 test in
        // executeBindings, so every binding is redone.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Stays true from any setViewModel or property change until executeBindings clears the
      // flags.
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // Any other variable id returns false and leaves the binding untouched; the same id is
      // passed to notifyPropertyChanged when the model is set.
      if (68 == variableId) {
        setViewModel((com.zalvono.moments.viewmodel.item.AlbumItemVM) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  public void setViewModel(@Nullable com.zalvono.moments.viewmodel.item.AlbumItemVM ViewModel) {
    // Moves slot 0's listener to the new model, so property changes on the old model no longer
    // reach onFieldChange.
    updateRegistration(0, ViewModel);
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Example: a new model sets bit 0x1, so the next executeBindings sees 0x1 & 0x3 = 1 and
      // rereads the title.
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
    // Only field id 0 marks the model dirty; a change reported under any other id returns false
    // and the title is not reread.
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
    // Snapshots and clears the flags in one locked step, so a change that arrives while binding
    // runs sets fresh bits and schedules another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String viewModelTitle = null;
    com.zalvono.moments.viewmodel.item.AlbumItemVM viewModel = mViewModel;

    if ((dirtyFlags & 0x3L) != 0) {
        // A null model leaves viewModelTitle null, and albumName is then given null text.
        if (viewModel != null) {
          // read viewModel.title
          viewModelTitle = viewModel.getTitle();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.albumName, viewModelTitle);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel
      flag 1 (0x2L): viewModel.null
    flag mapping end*/
}
