/*
 * Implements the share-link screen binding: it locates the layout's views, watches the bound
 * ShareLinkVM and copies five of its properties into views. Each property change sets one bit in
 * mDirtyFlags, and setViewModel sets the bit for the model itself. executeBindings later takes and
 * clears all bits and updates only the views whose mask overlaps them. Bit 0x40, set by
 * invalidateAll, is part of every mask, so the first pass fills every bound view.
 */
package com.zalvono.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.ShareLinkVM;

public class ActivityShareLinkBindingImpl extends ActivityShareLinkBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots 6 to 22 of the bindings array; slots 0 to 5 hold the root and the
        // five views that receive values, found by their layout tags instead of by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(R.id.enable_share_link_layout, 7);
        sViewsWithIds.put(R.id.enable_share_link_switch, 8);
        sViewsWithIds.put(R.id.share_link_settings_layout, 9);
        sViewsWithIds.put(R.id.share_link_url_copy, 10);
        sViewsWithIds.put(R.id.share_link_url_share, 11);
        sViewsWithIds.put(R.id.allow_others_add_photos_layout, 12);
        sViewsWithIds.put(R.id.cb_allow_others_add_photos, 13);
        sViewsWithIds.put(R.id.allow_others_download_photos_layout, 14);
        sViewsWithIds.put(R.id.allow_comments_layout, 15);
        sViewsWithIds.put(R.id.cb_allow_comments, 16);
        sViewsWithIds.put(R.id.privacy_settings, 17);
        sViewsWithIds.put(R.id.rb_share_public_area, 18);
        sViewsWithIds.put(R.id.tv_share_public, 19);
        sViewsWithIds.put(R.id.rb_share_private_area, 20);
        sViewsWithIds.put(R.id.tv_share_private, 21);
        sViewsWithIds.put(R.id.bt_share_private, 22);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Unnamed TextView at slot 5 that shows privateRoleString.
     */
    @NonNull
    private final android.widget.TextView mboundView5;
    // State
    private long mDirtyFlags = -1L;

    /**
     * Collects the views into an array of 23 slots, one for each index 0 to 22 used above, and
     * hands it to the private constructor.
     */
    public ActivityShareLinkBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private ActivityShareLinkBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count 1 reserves a single observable slot, slot 0, which setViewModel and
        // onFieldChange use for the model.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.CheckBox) bindings[16]
            , (android.widget.CheckBox) bindings[13]
            , (android.widget.CheckBox) bindings[2]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.Switch) bindings[8]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[1]
            , (android.widget.Button) bindings[10]
            , (android.widget.Button) bindings[11]
            , (androidx.appcompat.widget.Toolbar) bindings[6]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[19]
            );
        // Clears the layout tags on the views that receive values, now that they have been
        // located.
        this.cbAllowOthersDownloadPhotos.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.rbSharePrivate.setTag(null);
        this.rbSharePublic.setTag(null);
        this.shareLinkUrl.setTag(null);
        // Stores this binding on the root view so it can be found from the view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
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
        // 68: viewModel
        if (68 == variableId) {
            setViewModel((ShareLinkVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable ShareLinkVM ViewModel) {
        // Points observation slot 0 at the new model before storing it; bit 0x1 is in every mask,
        // so each view is refreshed from the new model, or reset to null or false when it is null.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners of this binding that its viewModel property changed, then schedules a
        // pass.
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((ShareLinkVM) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property id into its dirty bit. For example, downloadEnabled (id 8) sets 0x4, which
     * overlaps only mask 0x45 in executeBindings, so only cbAllowOthersDownloadPhotos is updated.
     * Id 0 means all properties and sets 0x1, found in every mask; unknown ids return false and
     * start no pass.
     */
    private boolean onChangeViewModel(ShareLinkVM ViewModel, int fieldId) {
        // 0: all properties
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 38: shareLinkUrl
        else if (fieldId == 38) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // 8: downloadEnabled
        else if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // 37: publicShare
        else if (fieldId == 37) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // 36: privateShare
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // 35: privateRoleString
        else if (fieldId == 35) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the bits in one locked step, so a change arriving during this pass
        // marks the flags again instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults of null and false are what the views receive when no model is set.
        String viewModelShareLinkUrl = null;
        String viewModelPrivateRoleString = null;
        boolean viewModelPrivateShare = false;
        boolean viewModelDownloadEnabled = false;
        com.zalvono.moments.viewmodel.ShareLinkVM viewModel = mViewModel;
        boolean viewModelPublicShare = false;

        // 0x7f covers all seven bits; each read below uses the mask of the view it feeds, made of
        // that view's property bit plus 0x1 and 0x40.
        if ((dirtyFlags & 0x7fL) != 0) {

                // Mask 0x43 is 0x40 | 0x2 | 0x1: the URL is read after invalidateAll, a new model
                // or a shareLinkUrl change.
                if ((dirtyFlags & 0x43L) != 0 && viewModel != null) {
                    // read viewModel.shareLinkUrl
                    viewModelShareLinkUrl = viewModel.getShareLinkUrl();
                }
                if ((dirtyFlags & 0x61L) != 0 && viewModel != null) {
                    // read viewModel.privateRoleString
                    viewModelPrivateRoleString = viewModel.getPrivateRoleString();
                }
                if ((dirtyFlags & 0x51L) != 0 && viewModel != null) {
                    // read viewModel.privateShare
                    viewModelPrivateShare = viewModel.isPrivateShare();
                }
                if ((dirtyFlags & 0x45L) != 0 && viewModel != null) {
                    // read viewModel.downloadEnabled
                    viewModelDownloadEnabled = viewModel.isDownloadEnabled();
                }
                if ((dirtyFlags & 0x49L) != 0 && viewModel != null) {
                    // read viewModel.publicShare
                    viewModelPublicShare = viewModel.isPublicShare();
                }
        }
        // Writes use the same masks as the reads, so each view is only set from a value read in
        // this pass.
        if ((dirtyFlags & 0x45L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbAllowOthersDownloadPhotos, viewModelDownloadEnabled);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, viewModelPrivateRoleString);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.rbSharePrivate, viewModelPrivateShare);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.rbSharePublic, viewModelPublicShare);
        }
        if ((dirtyFlags & 0x43L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.shareLinkUrl, viewModelShareLinkUrl);
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.shareLinkUrl
        flag 2 (0x4L): viewModel.downloadEnabled
        flag 3 (0x8L): viewModel.publicShare
        flag 4 (0x10L): viewModel.privateShare
        flag 5 (0x20L): viewModel.privateRoleString
        flag 6 (0x40L): null
    flag mapping end*/
}
