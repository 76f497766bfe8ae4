/*
 * Fills the album header views from an AlbumItemVM and keeps them in step with it through a bit
 * set of pending changes. setViewModel and the model's property callbacks set bits in mDirtyFlags
 * and ask for a rebind. executeBindings later takes and clears those bits under the object lock,
 * reads only the model values the bits call for, and writes them to the views. The constructor
 * locates the views, stores this binding on the root and marks everything dirty, so the first pass
 * fills every view.
 */
package com.zalvono.moments.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemManualAlbumHeaderBindingImpl extends ItemManualAlbumHeaderBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    /**
     * Row whose visibility follows showDate.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView3;

    public ItemManualAlbumHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // sViewsWithIds is null, so mapBindings returns an array of 7 views indexed by their
        // binding tags, with the root at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemManualAlbumHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves a single observable slot, slot 0, which setViewModel fills with the
        // model.
        super(bindingComponent, root, 1
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
        this.cover.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.tvAlbumName.setTag(null);
        this.tvDate.setTag(null);
        this.tvItemCount.setTag(null);
        this.tvShared.setTag(null);
        // Records this binding on the root so that bind can return it for the same view later.
        setRootTag(root);
        // The first pass must write every view, whatever state the model is in.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-refresh bit. Every mask tested in executeBindings includes it,
                // so all four groups of views are rewritten.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, including the all-ones value the field starts with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 68: viewModel variable id
        if (68 == variableId) {
            setViewModel((com.zalvono.moments.viewmodel.item.AlbumItemVM) variable);
        }
        else {
            variableSet = false;
        }
            // A false result means the value was not taken.
            return variableSet;
    }

    public void setViewModel(@Nullable com.zalvono.moments.viewmodel.item.AlbumItemVM ViewModel) {
        // Moves the change listener from any previous model to this one, or drops it for null, so
        // later notices from the model reach onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Reports the same id that setVariable accepts to this binding's listeners. requestRebind
        // then schedules executeBindings.
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.zalvono.moments.viewmodel.item.AlbumItemVM) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a property notice to a dirty bit. Field id 0 marks the whole model, and 21, 58 and 39
     * set 0x2, 0x4 and 0x8. For example, if only 21 arrives, the dirty value is 0x2, so 0x2 & 0x13
     * is nonzero and only tvItemCount is rewritten, while the other masks give zero. Any other id
     * returns false and schedules nothing.
     */
    private boolean onChangeViewModel(com.zalvono.moments.viewmodel.item.AlbumItemVM ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 21) {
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
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock means a change that arrives while the
            // views are being written sets new bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelXLPath = null;
        java.lang.String viewModelTitle = null;
        java.lang.String viewModelItemCountStr = null;
        int viewModelShowSharedViewVISIBLEViewGONE = 0;
        java.lang.String viewModelSharedAlbumTitle = null;
        com.zalvono.moments.viewmodel.item.AlbumItemVM viewModel = mViewModel;
        boolean viewModelShowDate = false;
        int viewModelShowDateViewVISIBLEViewGONE = 0;
        java.lang.String viewModelInterval = null;
        boolean viewModelShowShared = false;

        // 0x1f covers bits 0 to 4. With none of them set, nothing is read from the model.
        if ((dirtyFlags & 0x1fL) != 0) {


            if ((dirtyFlags & 0x11L) != 0) {

                    // With a null model the locals keep null and false, so the texts are cleared
                    // and the date row and shared label become GONE.
                    if (viewModel != null) {
                        // read viewModel.showDate
                        viewModelShowDate = viewModel.isShowDate();
                        // read viewModel.XLPath
                        viewModelXLPath = viewModel.getXLPath();
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                        // read viewModel.interval
                        viewModelInterval = viewModel.getInterval();
                    }
                if((dirtyFlags & 0x11L) != 0) {
                    if(viewModelShowDate) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                    // read viewModel.showDate ? View.VISIBLE : View.GONE
                    viewModelShowDateViewVISIBLEViewGONE = ((viewModelShowDate) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x13L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.itemCountStr
                        viewModelItemCountStr = viewModel.getItemCountStr();
                    }
            }
            if ((dirtyFlags & 0x15L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showShared
                        viewModelShowShared = viewModel.isShowShared();
                    }
                if((dirtyFlags & 0x15L) != 0) {
                    if(viewModelShowShared) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }


                    // read viewModel.showShared ? View.VISIBLE : View.GONE
                    viewModelShowSharedViewVISIBLEViewGONE = ((viewModelShowShared) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.sharedAlbumTitle
                        viewModelSharedAlbumTitle = viewModel.getSharedAlbumTitle();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x11L) != 0) {

            // The cover, date row, title and interval are refreshed only on a new model or a full
            // refresh, because no single-field bit belongs to them.
            com.zalvono.moments.viewmodel.AlbumContentVM.setCoverImage(this.cover, viewModelXLPath);
            this.mboundView3.setVisibility(viewModelShowDateViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAlbumName, viewModelTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDate, viewModelInterval);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvItemCount, viewModelItemCountStr);
        }
        // tvShared's visibility and text have separate masks. A showShared notice (0x4) does not
        // rewrite the text, and a sharedAlbumTitle notice (0x8) does not touch the visibility.
        if ((dirtyFlags & 0x15L) != 0) {

            this.tvShared.setVisibility(viewModelShowSharedViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvShared, viewModelSharedAlbumTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.itemCountStr
        flag 2 (0x4L): viewModel.showShared
        flag 3 (0x8L): viewModel.sharedAlbumTitle
        flag 4 (0x10L): null
        flag 5 (0x20L): viewModel.showDate ? View.VISIBLE : View.GONE
        flag 6 (0x40L): viewModel.showDate ? View.VISIBLE : View.GONE
        flag 7 (0x80L): viewModel.showShared ? View.VISIBLE : View.GONE
        flag 8 (0x100L): viewModel.showShared ? View.VISIBLE : View.GONE
    flag mapping end*/
}
