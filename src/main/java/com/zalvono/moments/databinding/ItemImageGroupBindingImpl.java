/*
 * Keeps a group row's root layout, thumbnail and two text views in step with an ImageGroupItemVM.
 * setViewModel, invalidateAll and whole-object change notifications only set bits in mDirtyFlags
 * and queue a rebind. executeBindings later takes and clears those bits under the object's lock.
 * If any bit was set, it writes the title, the item-count text and smPath onto the views. A null
 * view model is accepted and passes null for all three values.
 */
package com.zalvono.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemImageGroupBindingImpl extends ItemImageGroupBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    public ItemImageGroupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    /**
     * Slot 0 is the root LinearLayout, 1 the thumbnail, 2 the group name and 3 the item count. The
     * 1 passed to super reserves one observable slot, which the view model fills.
     */
    private ItemImageGroupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[1]
            );
        this.groupItemCount.setTag(null);
        this.groupName.setTag(null);
        this.itemContainer.setTag(null);
        this.thumbImage.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Assigns rather than ORs, so every pending bit is replaced by 0x2. executeBindings handles
     * 0x2 like a view-model change because it tests the mask 0x3.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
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

    /**
     * Any id other than 68 returns false, telling the caller this layout has no such variable. A
     * value that is not an ImageGroupItemVM passed with id 68 fails the cast with
     * ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 68 is the binding id of viewModel
        if (68 == variableId) {
            setViewModel((com.zalvono.moments.viewmodel.item.ImageGroupItemVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * updateRegistration first moves the change observer on local field 0 to the new model, or
     * drops it for null. Then the field is stored, the dirty bit is set, property 68 is announced
     * and a rebind is queued.
     */
    public void setViewModel(@Nullable com.zalvono.moments.viewmodel.item.ImageGroupItemVM ViewModel) {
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
                return onChangeViewModel((com.zalvono.moments.viewmodel.item.ImageGroupItemVM) object, fieldId);
        }
        return false;
    }
    /**
     * A notification for a single property id returns false and marks nothing dirty, so such
     * changes never reach the views.
     */
    private boolean onChangeViewModel(com.zalvono.moments.viewmodel.item.ImageGroupItemVM ViewModel, int fieldId) {
        // 0 means all properties changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Copies and zeroes the flags inside the lock, so a change that lands during binding sets
     * fresh bits and triggers another pass instead of being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelItemCountStr = null;
        java.lang.String viewModelTitle = null;
        com.zalvono.moments.viewmodel.item.ImageGroupItemVM viewModel = mViewModel;
        java.lang.String viewModelSmPath = null;

        // Either bit passes. After invalidateAll, 0x2 & 0x3 = 2; after setViewModel, 0x1 & 0x3 =
        // 1. Only 0 skips the reads.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null view model all three locals stay null and are still written to the
                // views below.
                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                    // read viewModel.smPath
                    viewModelSmPath = viewModel.getSmPath();
                    // read viewModel.itemCountStr
                    viewModelItemCountStr = viewModel.getItemCountStr();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.groupItemCount, viewModelItemCountStr);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.groupName, viewModelTitle);
            com.zalvono.moments.adapter.ImageInfoPersonAdapter.setImageThumbUrl(this.thumbImage, viewModelSmPath);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
