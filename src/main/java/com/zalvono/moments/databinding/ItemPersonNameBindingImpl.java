/*
 * Fills a person row from an ImageGroupItemVM: the avatar gets the view model's smPath through
 * ImageInfoPersonAdapter, and the name text gets its title. The constructor maps the three views,
 * clears their tags and forces a first full pass. After that, setViewModel or a whole-object
 * change notice sets a dirty bit and asks for a rebind. executeBindings later takes and clears
 * those bits under the lock and pushes both values whenever either bit is set.
 */
package com.zalvono.moments.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ItemPersonNameBindingImpl extends ItemPersonNameBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    /**
     * Bit 0x1 marks a replaced or wholly changed view model, and 0x2 marks a full invalidation.
     * Starting at -1 keeps hasPendingBindings true until the constructor's invalidateAll narrows
     * the value to 0x2.
     */
    private long mDirtyFlags = -1L;

    public ItemPersonNameBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills a three-slot array by binding tag: slot 0
        // is the root layout, 1 the avatar and 2 the name.
        this(bindingComponent, root, com.zalvono.moments.databinding.ItemPersonNameBindingImpl.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ItemPersonNameBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
                                      Object[] bindings) {
        super(bindingComponent, root, 1
                , (com.facebook.drawee.view.SimpleDraweeView) bindings[1] /* PersonAvatar */
                , (android.widget.LinearLayout) bindings[0] /* PersonLayout */
                , (android.widget.TextView) bindings[2] /* PersonName */
        );
        this.personAvatar.setTag(null);
        this.personLayout.setTag(null);
        this.personName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 68, the same id setViewModel notifies with, is handled; any other id
        // returns false and leaves the binding untouched.
        if (68 == variableId) {
            setViewModel((com.zalvono.moments.viewmodel.item.ImageGroupItemVM) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable com.zalvono.moments.viewmodel.item.ImageGroupItemVM ViewModel) {
        // Registers the new view model as local field 0 and drops any earlier registration, so its
        // later notices arrive in onFieldChange with localFieldId 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((com.zalvono.moments.viewmodel.item.ImageGroupItemVM) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(com.zalvono.moments.viewmodel.item.ImageGroupItemVM ViewModel, int fieldId) {
        switch (fieldId) {
            // Only the whole-object notice marks the view model dirty; a notice for any single
            // field returns false and triggers no rebind.
            case com.zalvono.moments.BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and zeroing the bits inside the lock means a change that arrives while views are
        // being set raises new bits and a new pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelTitle = null;
        com.zalvono.moments.viewmodel.item.ImageGroupItemVM viewModel = mViewModel;
        java.lang.String viewModelSmPath = null;

        if ((dirtyFlags & 0x3L) != 0) {

            // With a null view model both locals stay null and are still pushed. For example,
            // after setViewModel(null) the bits are 0x1, 0x1 & 0x3 is nonzero, and the avatar and
            // name both receive null.
            if (viewModel != null) {
                // read viewModel.title
                viewModelTitle = viewModel.getTitle();
                // read viewModel.smPath
                viewModelSmPath = viewModel.getSmPath();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            com.zalvono.moments.adapter.ImageInfoPersonAdapter.setImageThumbUrl(this.personAvatar, viewModelSmPath);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.personName, viewModelTitle);
        }
    }
}
