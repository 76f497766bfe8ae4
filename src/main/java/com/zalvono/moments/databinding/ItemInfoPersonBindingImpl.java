/*
 * Shows an ImageGroupItemVM's thumbnail in the person-info layout. Each bind passes the model's
 * smPath to ImageInfoPersonAdapter.setImageThumbUrl, the same adapter the group row uses for its
 * thumbnail. Both views are found without an id table. setViewModel, invalidateAll and
 * whole-object notifications set bits in mDirtyFlags and queue a rebind, and executeBindings
 * consumes them under the object's lock.
 */
package com.zalvono.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemInfoPersonBindingImpl extends ItemInfoPersonBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    public ItemInfoPersonBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 2 slots: slot 0 is the root LinearLayout and slot 1 the thumbnail, in the order the
        // private constructor casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ItemInfoPersonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves the single observable slot that setViewModel fills through
        // updateRegistration(0, ...).
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[0]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[1]
            );
        this.infoPersonLayout.setTag(null);
        this.thumbImage.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Overwrites any pending bits with 0x2 rather than adding to them. executeBindings treats 0x2
     * like a view-model change since it tests 0x3.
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
     * Only id 68 is accepted; other ids return false and leave the binding untouched.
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
     * The bit is set inside the lock before requestRebind, so the queued pass sees it.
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

    /**
     * Local field 0 is the only observed slot; other ids report no change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.zalvono.moments.viewmodel.item.ImageGroupItemVM) object, fieldId);
        }
        return false;
    }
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
     * Reads smPath only when bit 0x1 or 0x2 is set. For example, 0x1 & 0x3 = 1 binds, while flags
     * of 0 do nothing.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zalvono.moments.viewmodel.item.ImageGroupItemVM viewModel = mViewModel;
        java.lang.String viewModelSmPath = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null model still sends a null path to the adapter.
                if (viewModel != null) {
                    // read viewModel.smPath
                    viewModelSmPath = viewModel.getSmPath();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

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
