/*
 * Writes an ImageGroupItemVM's title and item count into the name and count text views of
 * item_person_more_group, and rewrites them when the model announces a change. setViewModel
 * registers a listener on the model in slot 0 and sets the model bit, and notices with field id 0
 * set the same bit. executeBindings takes the bits under the lock and, if the model bit or the
 * full-refresh bit is set, reads both strings and applies them.
 */
package com.zalvono.moments.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvono.moments.R;

public class ItemPersonMoreGroupBindingImpl extends ItemPersonMoreGroupBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the thumbnail is found by id, at slot 3. The text views at slots 1 and 2 and the
        // root at slot 0 are found by their binding tags.
        sViewsWithIds.put(R.id.thumb_image, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ItemPersonMoreGroupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemPersonMoreGroupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[3]
            );
        this.groupItemCount.setTag(null);
        this.groupName.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 forces a full refresh. executeBindings tests 0x3, so either this bit or the
                // model bit rewrites both texts.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 68: viewModel variable id
        if (68 == variableId) {
            setViewModel((com.zalvono.moments.viewmodel.item.ImageGroupItemVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.zalvono.moments.viewmodel.item.ImageGroupItemVM ViewModel) {
        // Moves the change listener to the new model, or removes it when null is passed.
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
    private boolean onChangeViewModel(com.zalvono.moments.viewmodel.item.ImageGroupItemVM ViewModel, int fieldId) {
        // Field id 0 means all properties changed and is the only id handled. A notice for one
        // property, such as the title alone, returns false and the texts are not refreshed.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelItemCountStr = null;
        java.lang.String viewModelTitle = null;
        com.zalvono.moments.viewmodel.item.ImageGroupItemVM viewModel = mViewModel;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null model leaves both strings null, so setText clears the two text views.
                if (viewModel != null) {
                    // read viewModel.itemCountStr
                    viewModelItemCountStr = viewModel.getItemCountStr();
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // TextViewBindingAdapter.setText skips the update when the text is unchanged, so
            // rebinding the same values does not reset the views.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.groupItemCount, viewModelItemCountStr);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.groupName, viewModelTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
    flag mapping end*/
}
