/*
 * Fills the count text of the person-info more cell from an ImageGroupItemVM. Each bind copies
 * getPersonMoreCountStr into infoPersonMoreText through TextViewBindingAdapter.setText. Both views
 * are found without an id table. setViewModel, invalidateAll and whole-object notifications set
 * bits in mDirtyFlags and queue a rebind, and executeBindings consumes those bits under the
 * object's lock.
 */
package com.zalvono.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemInfoPersonMoreBindingImpl extends ItemInfoPersonMoreBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    public ItemInfoPersonMoreBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 2 slots: 0 is the root LinearLayout, 1 the count text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ItemInfoPersonMoreBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            );
        this.infoPersonLayout.setTag(null);
        this.infoPersonMoreText.setTag(null);
        setRootTag(root);
        // invalidateAll makes the first pass bind the text even before any view model is set,
        // writing null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Reports any nonzero flags; after construction 0x2 stays set until executeBindings runs.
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
     * updateRegistration runs before the store so the change observer tracks the new model;
     * notifyPropertyChanged(68) then tells listeners on this binding.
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
     * Property-level notifications return false, so a changed count string shows only after a
     * whole-object notification or a new setViewModel.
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
     * Flags are copied and cleared under the lock, so a change during binding is not lost but sets
     * bits for another pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelPersonMoreCountStr = null;
        com.zalvono.moments.viewmodel.item.ImageGroupItemVM viewModel = mViewModel;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model the text is set to null.
                if (viewModel != null) {
                    // read viewModel.personMoreCountStr
                    viewModelPersonMoreCountStr = viewModel.getPersonMoreCountStr();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // TextViewBindingAdapter.setText returns early when the new text equals the current
            // one, so repeated binds of the same count do not reset the view.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.infoPersonMoreText, viewModelPersonMoreCountStr);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
