/*
 * Keeps each view of a share-role row in step with single properties of a ShareRoleItemVM.
 * onChangeViewModel turns four field notices into separate dirty bits. executeBindings reads and
 * writes only the values whose mask meets the current bits, so one property change refreshes one
 * view. Replacing the view model sets 0x1 and invalidateAll sets 0x20; both bits sit in every
 * mask, so either refreshes all four views.
 */
package com.zalvono.moments.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ItemShareRoleBindingImpl extends ItemShareRoleBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    /**
     * There are six bits: 0x1 for a replaced or wholly changed view model, 0x2, 0x4, 0x8 and 0x10
     * for one field notice each, and 0x20 for a full invalidation. The value -1 keeps everything
     * pending until the constructor narrows it.
     */
    private long mDirtyFlags = -1L;

    public ItemShareRoleBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots by binding tag: 0 row layout, 1 avatar, 2 initial, 3 name, 4 checkbox.
        this(bindingComponent, root, com.zalvono.moments.databinding.ItemShareRoleBindingImpl.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ItemShareRoleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
                                     Object[] bindings) {
        super(bindingComponent, root, 1
                , (android.widget.TextView) bindings[2] /* AvatarInitial */
                , (com.facebook.drawee.view.SimpleDraweeView) bindings[1] /* ShareRoleAvatar */
                , (androidx.appcompat.widget.AppCompatCheckBox) bindings[4] /* ShareRoleChecked */
                , (android.widget.LinearLayout) bindings[0] /* ShareRoleLayout */
                , (android.widget.TextView) bindings[3] /* ShareRoleName */
        );
        this.avatarInitial.setTag(null);
        this.shareRoleAvatar.setTag(null);
        this.shareRoleChecked.setTag(null);
        this.shareRoleLayout.setTag(null);
        this.shareRoleName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x20L;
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
        if (68 == variableId) {
            setViewModel((com.zalvono.moments.viewmodel.item.ShareRoleItemVM) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable com.zalvono.moments.viewmodel.item.ShareRoleItemVM ViewModel) {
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
                return onChangeViewModel((com.zalvono.moments.viewmodel.item.ShareRoleItemVM) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(com.zalvono.moments.viewmodel.item.ShareRoleItemVM ViewModel, int fieldId) {
        switch (fieldId) {
            case com.zalvono.moments.BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            // Field id 5 sets 0x2, which only the mask 0x23 contains, so it refreshes the avatar
            // colour alone. In the same way 25 reaches the initial, 24 the name and 4 the
            // checkbox. Unknown ids return false and schedule nothing.
            case 5: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 25: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 24: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 4: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelColorResId = 0;
        boolean viewModelChecked = false;
        java.lang.String viewModelName = null;
        java.lang.String viewModelNameInitail = null;
        com.zalvono.moments.viewmodel.item.ShareRoleItemVM viewModel = mViewModel;

        // 0x3f is the union of all six bits, so any pending change enters the read phase.
        if ((dirtyFlags & 0x3fL) != 0) {


            // Each mask is 0x20 | 0x1 plus one field bit. For example, a notice for field 24
            // leaves dirtyFlags at 0x8: 0x8 & 0x29 is nonzero while 0x23, 0x31 and 0x25 give 0, so
            // only getName is called.
            if ((dirtyFlags & 0x23L) != 0) {

                // A null view model leaves the defaults 0, false and null in place, and these are
                // then written to the views.
                if (viewModel != null) {
                    // read viewModel.colorResId
                    viewModelColorResId = viewModel.getColorResId();
                }
            }
            if ((dirtyFlags & 0x31L) != 0) {

                if (viewModel != null) {
                    // read viewModel.checked
                    viewModelChecked = viewModel.isChecked();
                }
            }
            if ((dirtyFlags & 0x29L) != 0) {


                if (viewModel != null) {
                    // read viewModel.name
                    viewModelName = viewModel.getName();
                }
            }
            if ((dirtyFlags & 0x25L) != 0) {


                if (viewModel != null) {
                    // read viewModel.nameInitail
                    viewModelNameInitail = viewModel.getNameInitail();
                }
            }
        }
        // Each write is guarded by the same mask as its read, so a view never receives a default
        // left over from a skipped read.
        if ((dirtyFlags & 0x25L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.avatarInitial, viewModelNameInitail);
        }
        if ((dirtyFlags & 0x23L) != 0) {

            // The avatar is given only a colour resource id here, through ShareRoleItemVM's static
            // setAvatarColor.
            com.zalvono.moments.viewmodel.item.ShareRoleItemVM.setAvatarColor(this.shareRoleAvatar, viewModelColorResId);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.shareRoleChecked, viewModelChecked);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.shareRoleName, viewModelName);
        }
    }
}
