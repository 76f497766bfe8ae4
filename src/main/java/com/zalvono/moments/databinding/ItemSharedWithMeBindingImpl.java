/*
 * Binds one AlbumItemVM to a shared-album row: title, share interval, item count, person avatar,
 * album thumbnail and an avatar initial, with the date and the initial shown or hidden by
 * view-model booleans. Setters and view-model change callbacks only OR bits into mDirtyFlags under
 * the object lock and request a rebind. executeBindings later takes and clears those bits in one
 * step and sets only the groups of views whose bits are set. Bit 0x1 stands for the whole model,
 * 0x2 and 0x4 for single avatar-initial properties, and 0x8 for a full refresh from invalidateAll.
 */
package com.zalvono.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.item.AlbumItemVM;

public class ItemSharedWithMeBindingImpl extends ItemSharedWithMeBinding {

    /**
     * The row has no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The click area is found by its id into slot 7. It is handed to the base class but is
        // never bound in executeBindings.
        sViewsWithIds.put(R.id.person_avatar_click_area, 7);
    }

    public ItemSharedWithMeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // A slot count of 8 sizes the array that mapBindings fills, and slots 0 to 7 match the
        // casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemSharedWithMeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[6]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[5]
            , (android.widget.FrameLayout) bindings[7]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[1]
            );
        // Clears the layout tags that mapBindings used to find the bound views, once they are held
        // in fields.
        this.albumName.setTag(null);
        this.albumShareDate.setTag(null);
        this.albumShareItemsCount.setTag(null);
        this.albumShareLayout.setTag(null);
        this.avatarInitial.setTag(null);
        this.personAvatar.setTag(null);
        this.thumbImage.setTag(null);
        setRootTag(root);
        // Replaces the all-ones field initializer with 0x8 and schedules the first pass. 0x8 lies
        // inside the 0x9, 0xb and 0xd masks, so that first pass sets every bound view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, because 0x8 on its own already selects every
                // branch.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from any setter or callback until executeBindings takes and zeroes the
            // flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 68 is the only variable id this binding accepts. Any other id leaves the binding
        // unchanged and returns false, so the caller can tell the variable was not set.
        if (68 == variableId) {
            setViewModel((AlbumItemVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable AlbumItemVM ViewModel) {
        // Registers the model under local slot 0, the single slot passed to super, and drops the
        // listener on any previous model. The model's notifications then arrive in onFieldChange
        // with localFieldId 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x1 is in every mask, so a new model rebinds all views. With null, every getter is
            // skipped and the defaults apply: null text and visibility 8.
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners on this binding that variable 68 changed.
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
        // Field id 0 means every property changed, so the whole-model bit is set. Returning true
        // has the base class schedule a rebind, while false ignores the notification.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 43) {
            // Field 43 sets 0x2, which only reaches the avatar-initial visibility branch (mask
            // 0xb).
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 3) {
            // Field 3 sets 0x4, which only reaches the avatar-initial text branch (mask 0xd).
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits under the lock, so changes that arrive while views are being
        // set leave bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are bound when viewModel is null.
        java.lang.String viewModelAvatarInitail = null;
        java.lang.String viewModelInterval = null;
        java.lang.String viewModelTitle = null;
        java.lang.String viewModelPersonProfileAvatar = null;
        java.lang.String viewModelItemCountStr = null;
        boolean viewModelIsShowDate = false;
        boolean viewModelIsShowAvatarInitail = false;
        java.lang.String viewModelXLPath = null;
        int viewModelShowAvatarInitailInt8 = 0;
        int viewModelShowDateInt8 = 0;

        // Read once, so every getter in this pass uses the same model.
        AlbumItemVM viewModel = mViewModel;

        // 0xf is the union of the three masks below, so all reads are skipped when no relevant bit
        // is set.
        if ((dirtyFlags & 0xfL) != 0) {


            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.avatarInitail
                        viewModelAvatarInitail = viewModel.getAvatarInitail();
                    }
            }
            // 0x9 means the whole model or a full refresh. For example, after a field-43
            // notification alone the flags are 0x2, which misses both 0x9 and 0xd, so only the
            // initial's visibility is recomputed.
            if ((dirtyFlags & 0x9L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showDate
                        viewModelIsShowDate = viewModel.isShowDate();
                        // read viewModel.XLPath
                        viewModelXLPath = viewModel.getXLPath();
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                        // read viewModel.personProfileAvatar
                        viewModelPersonProfileAvatar = viewModel.getPersonProfileAvatar();
                        // read viewModel.itemCountStr
                        viewModelItemCountStr = viewModel.getItemCountStr();
                        // read viewModel.interval
                        viewModelInterval = viewModel.getInterval();
                    }
                // The visibility below uses 0 for View.VISIBLE and 8 for View.GONE. A false
                // showDate therefore removes the date from the layout instead of leaving a gap.
                if((dirtyFlags & 0x9L) != 0) {
                    if(viewModelIsShowDate) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }


                    // read viewModel.showDate ? 0 : 8
                    viewModelShowDateInt8 = ((viewModelIsShowDate) ? (0) : (8));
            }
            // 0xb means the whole model, a showAvatarInitail change, or a full refresh.
            if ((dirtyFlags & 0xbL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showAvatarInitail
                        viewModelIsShowAvatarInitail = viewModel.isShowAvatarInitail();
                    }
                if((dirtyFlags & 0xbL) != 0) {
                    if(viewModelIsShowAvatarInitail) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    // read viewModel.showAvatarInitail ? 0 : 8
                    viewModelShowAvatarInitailInt8 = ((viewModelIsShowAvatarInitail) ? (0) : (8));
            }
        }
        // The writes are grouped by the same masks as the reads, so each view is set only from
        // values computed in this pass.
        if ((dirtyFlags & 0x9L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.albumName, viewModelTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.albumShareDate, viewModelInterval);
            this.albumShareDate.setVisibility(viewModelShowDateInt8);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.albumShareItemsCount, viewModelItemCountStr);
            // The avatar URL goes through a static helper on AlbumItemVM, while the thumbnail uses
            // the one on AlbumAdapter. Both take the target view and a string that may be null.
            com.zalvono.moments.viewmodel.item.AlbumItemVM.setAlbumThumbUrl(this.personAvatar, viewModelPersonProfileAvatar);
            com.zalvono.moments.adapter.AlbumAdapter.setAlbumThumbUrl(this.thumbImage, viewModelXLPath);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            this.avatarInitial.setVisibility(viewModelShowAvatarInitailInt8);
        }
        // The initial's text is bound apart from its visibility, so a field-3 change (0x4) updates
        // the text without touching whether it is shown.
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.avatarInitial, viewModelAvatarInitail);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.showAvatarInitail
        flag 2 (0x4L): viewModel.avatarInitail
        flag 3 (0x8L): null
        flag 4 (0x10L): viewModel.showDate ? 0 : 8 (false)
        flag 5 (0x20L): viewModel.showDate ? 0 : 8 (true)
        flag 6 (0x40L): viewModel.showAvatarInitail ? 0 : 8 (false)
        flag 7 (0x80L): viewModel.showAvatarInitail ? 0 : 8 (true)
    flag mapping end*/
}
