/*
 * Binds the "more" tab layout to a single observable view model. The constructor maps the inflated
 * views into slots, and setViewModel registers the model and marks it dirty. Each property change
 * the model reports arrives through onFieldChange, which sets one bit in mDirtyFlags. A rebind
 * then runs executeBindings, which takes and clears those bits under the object lock, reads only
 * the model properties whose bits are set, and pushes text, images, progress and visibility onto
 * the views. mDirtyFlags is the state every method shares, and synchronized(this) guards it.
 */
package com.zalvono.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.R;

public class FragmentTabMoreBindingImpl extends FragmentTabMoreBinding {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by resource id rather than by a binding tag get the fixed slots 12 through
        // 19 in the array that mapBindings fills. The constructor reads those same slots, so a
        // slot number changed here must be changed there too.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.photo_backup_status_layout, 12);
        sViewsWithIds.put(R.id.photo_source_view, 13);
        sViewsWithIds.put(R.id.photo_source_layout, 14);
        sViewsWithIds.put(R.id.photo_source_text, 15);
        sViewsWithIds.put(R.id.upload_queue_layout, 16);
        sViewsWithIds.put(R.id.settings_layout, 17);
        sViewsWithIds.put(R.id.help_layout, 18);
        sViewsWithIds.put(R.id.logout_layout, 19);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;

    public FragmentTabMoreBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Twenty slots cover indices 0 to 19. Slots 0 to 11 hold the tagged views, and slots 12 to
        // 19 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private FragmentTabMoreBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of local observable fields: only the view model, tracked under local
        // id 0. Each cast must match the view type at that slot in the layout, or construction
        // fails with a ClassCastException.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[18]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[6]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[7]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.ProgressBar) bindings[8]
            , (com.zalvono.moments.widget.SquareFrameLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.TextView) bindings[11]
            , (android.widget.LinearLayout) bindings[16]
            );
        // Clearing the tags on the tagged views once they are mapped leaves each view's tag free
        // for other use. The root keeps its binding reference through setRootTag.
        this.accountAddress.setTag(null);
        this.accountName.setTag(null);
        this.avatar.setTag(null);
        this.avatarInitial.setTag(null);
        this.ivUploadStatusIcon.setTag(null);
        this.ivUploadingPhoto.setTag(null);
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.pbFileProgress.setTag(null);
        this.photoBackupImageLayout.setTag(null);
        this.photoBackupStatusSubtitle.setTag(null);
        this.photoBackupStatusTitle.setTag(null);
        this.tvItemCount.setTag(null);
        setRootTag(root);
        // Queues the first full bind and replaces the all-ones initial value of mDirtyFlags with
        // 0x4000.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Every binding mask below includes 0x4000, so one rebind refreshes every view
                // even when no view model is set.
                mDirtyFlags = 0x4000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true whenever any bit is set, including bits from invalidateAll,
            // setViewModel and onChangeViewModel that executeBindings has not yet consumed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any id other than 68, so the caller can tell the variable was not
        // handled here. A value of the wrong type for id 68 fails at the cast.
        boolean variableSet = true;
        // viewModel
        if (68 == variableId) {
            setViewModel((com.zalvono.moments.viewmodel.TabMoreFragmentVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zalvono.moments.viewmodel.TabMoreFragmentVM ViewModel) {
        // Moves the change listener from any earlier model to this one under local field id 0, so
        // the model's later property changes reach onFieldChange. A null model only drops the old
        // listener.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is in every binding mask, so a new or null model makes the next pass reread
            // every property.
            mDirtyFlags |= 0x1L;
        }
        // Announces the variable change under the same id 68 that setVariable accepts.
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the view model, exists. Any other id is ignored and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.zalvono.moments.viewmodel.TabMoreFragmentVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.zalvono.moments.viewmodel.TabMoreFragmentVM ViewModel, int fieldId) {
        // Field id 0 stands for a change of the whole model and sets the same 0x1 bit as a new
        // model, forcing a full reread. Each branch below sets one bit for one property, and
        // returning true asks the base class for a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 30) {
            // personProfilePhotoUrl
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 43) {
            // showAvatarInitail
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 3) {
            // avatarInitail
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 1) {
            // account
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 67) {
            // userInputAddress
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 54) {
            // showPhotoBackupImage
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 33) {
            // photoBackupImagePath
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 55) {
            // showPhotoBackupStatusIcon
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 34) {
            // photoBackupProgress
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 31) {
            // photoBackupEnabledString
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 32) {
            // photoBackupEnabledSubString
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 66) {
            // uploadQueueTaskCount
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 60) {
            // showUploadQueueTaskCount
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        // Changes to properties this layout does not use return false and trigger no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock. A change that arrives while the
            // views are being updated therefore sets fresh bits and gets its own pass instead of
            // being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These locals keep their defaults when the model is null: null strings clear the texts,
        // false flags give GONE, and the progress becomes 0.
        int viewModelShowAvatarInitailViewVISIBLEViewGONE = 0;
        int viewModelShowPhotoBackupImageViewVISIBLEViewGONE = 0;
        int viewModelShowPhotoBackupStatusIconViewVISIBLEViewGONE = 0;
        boolean viewModelShowUploadQueueTaskCount = false;
        java.lang.String viewModelUploadQueueTaskCount = null;
        java.lang.String viewModelAvatarInitail = null;
        boolean viewModelShowAvatarInitail = false;
        java.lang.String viewModelPhotoBackupEnabledString = null;
        int viewModelShowUploadQueueTaskCountViewGONEViewVISIBLE = 0;
        int viewModelShowPhotoBackupStatusIconViewGONEViewVISIBLE = 0;
        boolean viewModelShowPhotoBackupStatusIcon = false;
        java.lang.String viewModelPersonProfilePhotoUrl = null;
        java.lang.String viewModelAccount = null;
        com.zalvono.moments.viewmodel.TabMoreFragmentVM viewModel = mViewModel;
        java.lang.String viewModelPhotoBackupEnabledSubString = null;
        java.lang.String viewModelPhotoBackupImagePath = null;
        int viewModelPhotoBackupProgress = 0;
        boolean viewModelShowPhotoBackupImage = false;
        java.lang.String viewModelUserInputAddress = null;

        // 0x7fff covers bits 0x1 through 0x4000, which is every bit that invalidateAll,
        // setViewModel or onChangeViewModel can set.
        if ((dirtyFlags & 0x7fffL) != 0) {

                // Each mask joins one property bit with 0x1 and 0x4000; here 0x4801 is 0x4000 |
                // 0x800 | 0x1. A change of photoBackupEnabledSubString alone (0x800) rereads only
                // this property, while a new model or invalidateAll rereads all of them.
                if ((dirtyFlags & 0x4801L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.photoBackupEnabledSubString
                            viewModelPhotoBackupEnabledSubString = viewModel.getPhotoBackupEnabledSubString();
                        }
                }

                // The same mask 0x4041 is tested again later, when the layout's visibility is set
                // from the value read here.
                if ((dirtyFlags & 0x4041L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.showPhotoBackupImage
                            viewModelShowPhotoBackupImage = viewModel.isShowPhotoBackupImage();
                        }
                    if((dirtyFlags & 0x4041L) != 0) {
                        if (viewModelShowPhotoBackupImage) {
                                dirtyFlags |= 0x1000000L;
                        }
                        else {
                                dirtyFlags |= 0x800000L;
                        }
                    }


                        // read viewModel.showPhotoBackupImage ? View.VISIBLE : View.GONE
                        viewModelShowPhotoBackupImageViewVISIBLEViewGONE = ((viewModelShowPhotoBackupImage) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }

                if ((dirtyFlags & 0x4003L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.personProfilePhotoUrl
                            viewModelPersonProfilePhotoUrl = viewModel.getPersonProfilePhotoUrl();
                        }
                }

                if ((dirtyFlags & 0x4011L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.account
                            viewModelAccount = viewModel.getAccount();
                        }
                }

                if ((dirtyFlags & 0x4201L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.photoBackupProgress
                            viewModelPhotoBackupProgress = viewModel.getPhotoBackupProgress();
                        }
                }

                // One flag drives opposite visibilities. When showPhotoBackupStatusIcon is true,
                // the status icon is VISIBLE while the uploading photo and progress bar are GONE;
                // when it is false, the reverse holds. The boolean local is negated after the
                // first result, so the second result is computed from the inverted value.
                if ((dirtyFlags & 0x4101L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.showPhotoBackupStatusIcon
                            viewModelShowPhotoBackupStatusIcon = viewModel.isShowPhotoBackupStatusIcon();
                        }
                    if((dirtyFlags & 0x4101L) != 0) {
                        if (viewModelShowPhotoBackupStatusIcon) {
                                dirtyFlags |= 0x10000L;
                                dirtyFlags |= 0x40000L;
                        }
                        else {
                                dirtyFlags |= 0x8000L;
                                dirtyFlags |= 0x20000L;
                        }
                    }


                        // read viewModel.showPhotoBackupStatusIcon ? View.VISIBLE : View.GONE
                        viewModelShowPhotoBackupStatusIconViewVISIBLEViewGONE = ((viewModelShowPhotoBackupStatusIcon) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read !viewModel.showPhotoBackupStatusIcon
                    viewModelShowPhotoBackupStatusIcon = !viewModelShowPhotoBackupStatusIcon;


                        // read (!viewModel.showPhotoBackupStatusIcon) ? View.VISIBLE : View.GONE
                        viewModelShowPhotoBackupStatusIconViewGONEViewVISIBLE = ((viewModelShowPhotoBackupStatusIcon) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }

                if ((dirtyFlags & 0x4009L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.avatarInitail
                            viewModelAvatarInitail = viewModel.getAvatarInitail();
                        }
                }

                if ((dirtyFlags & 0x4401L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.photoBackupEnabledString
                            viewModelPhotoBackupEnabledString = viewModel.getPhotoBackupEnabledString();
                        }
                }

                // Despite its name, viewModelShowUploadQueueTaskCountViewGONEViewVISIBLE holds
                // VISIBLE when the flag is true and GONE when it is false.
                if ((dirtyFlags & 0x6001L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.showUploadQueueTaskCount
                            viewModelShowUploadQueueTaskCount = viewModel.isShowUploadQueueTaskCount();
                        }
                    if((dirtyFlags & 0x6001L) != 0) {
                        if (viewModelShowUploadQueueTaskCount) {
                                dirtyFlags |= 0x100000L;
                        }
                        else {
                                dirtyFlags |= 0x80000L;
                        }
                    }


                        // read viewModel.showUploadQueueTaskCount ? View.VISIBLE : View.GONE
                        viewModelShowUploadQueueTaskCountViewGONEViewVISIBLE = ((viewModelShowUploadQueueTaskCount) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }

                if ((dirtyFlags & 0x4021L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.userInputAddress
                            viewModelUserInputAddress = viewModel.getUserInputAddress();
                        }
                }

                // showAvatarInitail controls only whether avatarInitial is shown. The avatar image
                // is loaded separately under mask 0x4003, with no visibility change.
                if ((dirtyFlags & 0x4005L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.showAvatarInitail
                            viewModelShowAvatarInitail = viewModel.isShowAvatarInitail();
                        }
                    if((dirtyFlags & 0x4005L) != 0) {
                        if (viewModelShowAvatarInitail) {
                                dirtyFlags |= 0x400000L;
                        }
                        else {
                                dirtyFlags |= 0x200000L;
                        }
                    }


                        // read viewModel.showAvatarInitail ? View.VISIBLE : View.GONE
                        viewModelShowAvatarInitailViewVISIBLEViewGONE = ((viewModelShowAvatarInitail) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }

                if ((dirtyFlags & 0x5001L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.uploadQueueTaskCount
                            viewModelUploadQueueTaskCount = viewModel.getUploadQueueTaskCount();
                        }
                }

                if ((dirtyFlags & 0x4081L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.photoBackupImagePath
                            viewModelPhotoBackupImagePath = viewModel.getPhotoBackupImagePath();
                        }
                }
        }
        // The setters below run in a second pass with the same masks, so a view is touched only
        // when one of its inputs changed. With a null model, for example, accountAddress gets null
        // text and tvItemCount becomes GONE.
        if ((dirtyFlags & 0x4021L) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.accountAddress, viewModelUserInputAddress);
        }
        if ((dirtyFlags & 0x4011L) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.accountName, viewModelAccount);
        }
        if ((dirtyFlags & 0x4003L) != 0) {

                // The image loaders are static methods of the view model class that receive the
                // target view and the URL or path. They run even while the model is null, in which
                // case they receive a null URL.
                com.zalvono.moments.viewmodel.TabMoreFragmentVM.loadImage(this.avatar, viewModelPersonProfilePhotoUrl);
        }
        if ((dirtyFlags & 0x4005L) != 0) {

                this.avatarInitial.setVisibility(viewModelShowAvatarInitailViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x4009L) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.avatarInitial, viewModelAvatarInitail);
        }
        if ((dirtyFlags & 0x4081L) != 0) {

                // Both views get the same photoBackupImagePath: one loader feeds the status icon
                // and the other feeds the uploading photo. Which of the two is visible is set
                // under mask 0x4101.
                com.zalvono.moments.viewmodel.TabMoreFragmentVM.loadPhotoBackupIcon(this.ivUploadStatusIcon, viewModelPhotoBackupImagePath);
                com.zalvono.moments.viewmodel.TabMoreFragmentVM.loadPhotoBackupImage(this.ivUploadingPhoto, viewModelPhotoBackupImagePath);
        }
        if ((dirtyFlags & 0x4101L) != 0) {

                // With showPhotoBackupStatusIcon false, for example, the icon becomes GONE and
                // both ivUploadingPhoto and pbFileProgress become VISIBLE.
                this.ivUploadStatusIcon.setVisibility(viewModelShowPhotoBackupStatusIconViewVISIBLEViewGONE);
                this.ivUploadingPhoto.setVisibility(viewModelShowPhotoBackupStatusIconViewGONEViewVISIBLE);
                this.pbFileProgress.setVisibility(viewModelShowPhotoBackupStatusIconViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x4201L) != 0) {

                // The progress value is whatever getPhotoBackupProgress returned, or 0 with no
                // model. No range is enforced here.
                this.pbFileProgress.setProgress(viewModelPhotoBackupProgress);
        }
        if ((dirtyFlags & 0x4041L) != 0) {

                this.photoBackupImageLayout.setVisibility(viewModelShowPhotoBackupImageViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x4801L) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.photoBackupStatusSubtitle, viewModelPhotoBackupEnabledSubString);
        }
        if ((dirtyFlags & 0x4401L) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.photoBackupStatusTitle, viewModelPhotoBackupEnabledString);
        }
        if ((dirtyFlags & 0x5001L) != 0) {

                // The count arrives as a String from getUploadQueueTaskCount and is set as the
                // text unchanged.
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvItemCount, viewModelUploadQueueTaskCount);
        }
        if ((dirtyFlags & 0x6001L) != 0) {

                // The count's visibility has its own bit 0x2000, so it can change without
                // resetting the count text, which is under 0x1000.
                this.tvItemCount.setVisibility(viewModelShowUploadQueueTaskCountViewGONEViewVISIBLE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
