/*
 * Keeps the person profile screen's views in step with a PersonProfileVM. setViewModel and the
 * view model's property callbacks only set bits in mDirtyFlags and ask for a rebind.
 * executeBindings later takes a snapshot of those bits, reads just the getters whose bits are set,
 * and pushes the values into the avatar image, the avatar initial and three text views.
 * mDirtyFlags is shared by these paths, so each read or write of it happens under the object's
 * lock.
 */
package com.zalvono.moments.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.R;

public class ActivityPersonProfileBindingImpl extends ActivityPersonProfileBinding  {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * These views are found by id rather than by binding tag. The toolbar fills slot 6 of the
     * seven-slot bindings array, after the root in slot 0 and the five tagged views in slots 1 to
     * 5.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        final android.util.SparseIntArray sparseIntArray = new android.util.SparseIntArray();
        sparseIntArray.put(R.id.toolbar, 6);
        sViewsWithIds = sparseIntArray;
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;

    /**
     * This is the public entry point: mapBindings walks root's view tree and fills a seven-element
     * array, which the private constructor then unpacks by index.
     */
    public ActivityPersonProfileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityPersonProfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields; only the view model, local field 0, is
        // observed.
        super(bindingComponent, root, 1
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (androidx.appcompat.widget.Toolbar) bindings[6]
            );
        // Clears the tag each bound view carried for matching layout to bindings, which leaves
        // those tags free once matching is done.
        this.avatar.setTag(null);
        this.avatarInitial.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        // Stores this binding on the root view so it can be found again from that view.
        setRootTag(root);
        // Queues the first full bind; without it the views would show their layout defaults until
        // the view model changes.
        invalidateAll();
    }

    /**
     * Sets only bit 0x80, the invalidate-all bit. Every mask tested in executeBindings includes
     * 0x80, so this one bit refreshes every view.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * Returns true while any dirty bit is still waiting for executeBindings to consume it. The
     * constructor leaves 0x80 set, so a new binding reports pending work until its first bind
     * runs.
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

    /**
     * Returns false for any id other than 68, the id this binding pairs with the viewModel
     * variable, so callers can tell the variable was not recognized.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // viewModel
        if (68 == variableId) {
            setViewModel((com.zalvono.moments.viewmodel.PersonProfileVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * updateRegistration moves the property-change listener from the old model to the new one
     * under local field 0, so later property changes reach onFieldChange. Bit 0x1 then marks every
     * model-dependent view and a rebind is requested. A null model is allowed and makes
     * executeBindings fall back to null text and a hidden initial.
     */
    @Override
    public void setViewModel(@Nullable com.zalvono.moments.viewmodel.PersonProfileVM ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    /**
     * Routes a change from observed local field 0 to onChangeViewModel; any other local field id
     * is ignored and returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.zalvono.moments.viewmodel.PersonProfileVM) object, fieldId);
        }
        return false;
    }
    /**
     * Maps the property id reported by the model to one dirty bit and returns true so a rebind
     * follows; id 0 means every property changed and sets the same bit as a new model. For
     * example, a nickName change (id 26) sets 0x10, which only the 0x91 mask matches, so only
     * mboundView3 is rewritten. Unknown ids return false and set nothing.
     */
    private boolean onChangeViewModel(com.zalvono.moments.viewmodel.PersonProfileVM ViewModel, int fieldId) {
        // _all
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // personProfilePhotoUrl
        else if (fieldId == 30) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // showAvatarInitail
        else if (fieldId == 43) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // avatarInitail
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // nickName
        else if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // email
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // title
        else if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Copies and clears mDirtyFlags in one locked step. A change that arrives while binding runs
     * then sets a fresh bit and gets its own later pass instead of being wiped.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelIsShowAvatarInitail = false;
        int viewModelIsShowAvatarInitailViewVISIBLEViewGONE = 0;
        java.lang.String viewModelPersonProfilePhotoUrl = null;
        java.lang.String viewModelAvatarInitail = null;
        java.lang.String viewModelTitle = null;
        com.zalvono.moments.viewmodel.PersonProfileVM viewModel = mViewModel;
        java.lang.String viewModelEmail = null;
        java.lang.String viewModelNickName = null;

        // 0xff covers all eight bits; with none set there is nothing to read and no setter below
        // can match.
        if ((dirtyFlags & 0xffL) != 0) {


            // Each mask is the property's own bit plus 0x1 (model replaced or all properties
            // changed) plus 0x80 (invalidate all). For example, 0x89 is 0x80 plus 0x08 for
            // avatarInitail plus 0x01.
            if ((dirtyFlags & 0x89L) != 0) {
                    // read viewModel != null ? viewModel.getAvatarInitail() : null
                    viewModelAvatarInitail = ((viewModel) != (null)) ? viewModel.getAvatarInitail() : null;
            }
            if ((dirtyFlags & 0xa1L) != 0) {
                    // read viewModel != null ? viewModel.getEmail() : null
                    viewModelEmail = ((viewModel) != (null)) ? viewModel.getEmail() : null;
            }
            if ((dirtyFlags & 0x83L) != 0) {
                    // read viewModel != null ? viewModel.getPersonProfilePhotoUrl() : null
                    viewModelPersonProfilePhotoUrl = ((viewModel) != (null)) ? viewModel.getPersonProfilePhotoUrl() : null;
            }
            if ((dirtyFlags & 0xc1L) != 0) {
                    // read viewModel != null ? viewModel.getTitle() : null
                    viewModelTitle = ((viewModel) != (null)) ? viewModel.getTitle() : null;
            }

            // A null model yields false here, which hides the avatar initial with GONE rather than
            // INVISIBLE, so it takes no space.
            if ((dirtyFlags & 0x85L) != 0) {

                    // read viewModel != null ? viewModel.isShowAvatarInitail() : false
                    viewModelIsShowAvatarInitail = ((viewModel) != (null)) ? viewModel.isShowAvatarInitail() : false;
                if((dirtyFlags & 0x85L) != 0) {
                    if(viewModelIsShowAvatarInitail) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                    // read viewModel.isShowAvatarInitail() ? View.VISIBLE : View.GONE
                    viewModelIsShowAvatarInitailViewVISIBLEViewGONE = ((viewModelIsShowAvatarInitail) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x91L) != 0) {
                    // read viewModel != null ? viewModel.getNickName() : null
                    viewModelNickName = ((viewModel) != (null)) ? viewModel.getNickName() : null;
            }
        }
        // Each setter uses the same mask as its read above, so it only runs when a freshly read
        // value, possibly null, is in hand. The URL and the avatar view go to the static
        // PersonProfileVM.loadImage.
        if ((dirtyFlags & 0x83L) != 0) {

            com.zalvono.moments.viewmodel.PersonProfileVM.loadImage(this.avatar, viewModelPersonProfilePhotoUrl);
        }
        // Visibility and text of avatarInitial are gated separately (0x85 and 0x89), so a change
        // to one does not rewrite the other.
        if ((dirtyFlags & 0x85L) != 0) {

            this.avatarInitial.setVisibility(viewModelIsShowAvatarInitailViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x89L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.avatarInitial, viewModelAvatarInitail);
        }
        // mboundView3, 4 and 5 receive nickName, email and title respectively; a null from a
        // missing model is passed to TextViewBindingAdapter.setText as is.
        if ((dirtyFlags & 0x91L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewModelNickName);
        }
        if ((dirtyFlags & 0xa1L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, viewModelEmail);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, viewModelTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.personProfilePhotoUrl
        flag 2 (0x4L): viewModel.showAvatarInitail
        flag 3 (0x8L): viewModel.avatarInitail
        flag 4 (0x10L): viewModel.nickName
        flag 5 (0x20L): viewModel.email
        flag 6 (0x40L): viewModel.title
        flag 7 (0x80L): null
    flag mapping end*/
}
