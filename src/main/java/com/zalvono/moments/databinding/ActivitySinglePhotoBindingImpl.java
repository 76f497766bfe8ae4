/*
 * Concrete binding for the single-photo layout: it finds the layout's views, listens to the
 * SinglePhotoVM, and copies model values into those views. setViewModel and the model's change
 * notices set bits in mDirtyFlags and ask for a rebind. executeBindings then takes and clears
 * those bits, reads the model's getters, and turns each boolean into VISIBLE or GONE. It then
 * applies the text, visibility, click listeners and pager model. Bit 0x1 means the model was
 * swapped or all of its properties changed, 0x2 means property 20 changed, and 0x4 means a full
 * refresh.
 */
package com.zalvono.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.R;

public class ActivitySinglePhotoBindingImpl extends ActivitySinglePhotoBinding {

    /**
     * No included sub-layouts are bound, so mapBindings gets null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps ids of views that have no binding expressions to their slots 10 to 22 in the bindings
     * array; slots 0 to 9 hold views marked with binding tags in the layout.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.live_view, 10);
        sViewsWithIds.put(R.id.controls, 11);
        sViewsWithIds.put(R.id.bg_top, 12);
        sViewsWithIds.put(R.id.bg_bottom, 13);
        sViewsWithIds.put(R.id.toolbar, 14);
        sViewsWithIds.put(R.id.sr_icon, 15);
        sViewsWithIds.put(R.id.brief_info_layout, 16);
        // This one id comes from a different R class than the others, so the layout must declare
        // snackbar_parent under that package's resources.
        sViewsWithIds.put(com.zalvono.moments.cn.R.id.snackbar_parent, 17);
        sViewsWithIds.put(R.id.bottom_tool_bar, 18);
        sViewsWithIds.put(R.id.btn_share, 19);
        sViewsWithIds.put(R.id.btn_edit_photo, 20);
        sViewsWithIds.put(R.id.btn_info, 21);
        sViewsWithIds.put(R.id.del_btn, 22);
    }
    /**
     * Cached so the same listener object is reused across binding passes instead of being created
     * on each one.
     */
    private OnClickListenerImpl mViewModelOnClickLivePhotoButtonAndroidViewViewOnClickListener;

    public ActivitySinglePhotoBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's view tree and fills an array of 23 slots, 0 through 22, one
        // per view the binding knows about.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private ActivitySinglePhotoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 gives one observable slot, slot 0, used for the view model; each cast index must
        // match the layout slot for that parameter, for example bindings[13] is bg_bottom and goes
        // to bgBottom.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageButton) bindings[20]
            , (android.widget.ImageButton) bindings[21]
            , (android.widget.ImageButton) bindings[19]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.ImageButton) bindings[22]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (com.zalvono.moments.widget.HackyViewPager) bindings[1]
            , (com.airbnb.lottie.LottieAnimationView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (com.google.android.exoplayer2.ui.PlayerView) bindings[10]
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.FrameLayout) bindings[0]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[17]
            , (android.widget.ImageView) bindings[15]
            , (androidx.appcompat.widget.Toolbar) bindings[14]
            );
        // Clears the tags mapBindings used to find the expression-bound views, so those views
        // carry no binding marker afterwards.
        this.briefInfoDate.setTag(null);
        this.briefInfoLocation.setTag(null);
        this.briefInfoSeparator.setTag(null);
        this.enhancementIcon.setTag(null);
        this.enhancementText.setTag(null);
        this.gallary.setTag(null);
        this.liveButtonIcon.setTag(null);
        this.liveButtonText.setTag(null);
        this.liveViewProgressBar.setTag(null);
        this.rootLayout.setTag(null);
        // Stores this binding on the root view so a later bind on the same root can find it.
        setRootTag(root);
        // Forces a first full pass, so every view gets its value even before a model is set.
        invalidateAll();
    }

    /**
     * Replaces all pending bits with 0x4, which lies inside both the 0x5 and 0x7 masks in
     * executeBindings, so every bound view is refreshed on the next pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * True while any change bit is still waiting for executeBindings to clear it.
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
     * Variable id 68 is the same id setViewModel reports through notifyPropertyChanged; any other
     * id returns false so the caller knows this layout has no such variable.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (68 == variableId) {
            setViewModel((com.zalvono.moments.viewmodel.SinglePhotoVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * updateRegistration moves the listener in slot 0 from the old model to the new one, or
     * removes it when the new model is null, before the field changes.
     */
    public void setViewModel(@Nullable com.zalvono.moments.viewmodel.SinglePhotoVM ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Marks the model as swapped, so the next pass rereads every getter.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    /**
     * Only slot 0 exists, so a change from any other slot is ignored and needs no rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.zalvono.moments.viewmodel.SinglePhotoVM) object, fieldId);
        }
        return false;
    }
    /**
     * Field 0 means all properties changed and sets 0x1; field 20 sets only 0x2, so the next pass
     * updates just the progress bar. Any other field returns false and starts no rebind.
     */
    private boolean onChangeViewModel(com.zalvono.moments.viewmodel.SinglePhotoVM ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared under the lock, so a change that arrives during the pass
        // sets new bits and triggers a later pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelDate = null;
        int viewModelShowBriefInfoViewVISIBLEViewGONE = 0;
        // With a null model every value keeps its default below: texts null, flags false, and so
        // views GONE and no click listener.
        com.zalvono.moments.viewmodel.SinglePhotoVM viewModel = mViewModel;
        boolean isLiveProgressBarVisible = false;
        int isLivePhotoViewVISIBLEViewGONE = 0;
        android.view.View.OnClickListener viewModelOnClickLivePhotoButtonAndroidViewViewOnClickListener = null;
        int viewModelIsEnhancementAppliedViewVISIBLEViewGONE = 0;
        boolean viewModelShowBriefInfo = false;
        boolean isLivePhoto = false;
        java.lang.String viewModelAddress = null;
        boolean viewModelIsEnhancementApplied = false;
        boolean viewModelIsShowAddress = false;
        int isLiveProgressBarVisibleViewVISIBLEViewGONE = 0;
        int viewModelIsShowAddressViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x7L) != 0) {

            if ((dirtyFlags & 0x5L) != 0) {

                // All these getters are read only when the model or a full refresh is pending
                // (mask 0x5); a property-20 change alone skips them.
                if (viewModel != null) {
                    // read viewModel.date
                    viewModelDate = viewModel.getDate();
                    // read viewModel::onClickLivePhotoButton
                    viewModelOnClickLivePhotoButtonAndroidViewViewOnClickListener = (((mViewModelOnClickLivePhotoButtonAndroidViewViewOnClickListener == null) ? (mViewModelOnClickLivePhotoButtonAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewModelOnClickLivePhotoButtonAndroidViewViewOnClickListener).setValue(viewModel));
                    // read viewModel.showBriefInfo()
                    viewModelShowBriefInfo = viewModel.showBriefInfo();
                    // read viewModel.isLivePhoto
                    isLivePhoto = viewModel.getIsLivePhoto();
                    // read viewModel.address
                    viewModelAddress = viewModel.getAddress();
                    // read viewModel.isEnhancementApplied()
                    viewModelIsEnhancementApplied = viewModel.isEnhancementApplied();
                    // read viewModel.isShowAddress()
                    viewModelIsShowAddress = viewModel.isShowAddress();
                }
            // These branches set bits only in the local copy, because mDirtyFlags was already
            // cleared.
            if ((dirtyFlags & 0x5L) != 0) {
                if(viewModelShowBriefInfo) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if(isLivePhoto) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if(viewModelIsEnhancementApplied) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if(viewModelIsShowAddress) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }


                // read viewModel.showBriefInfo() ? View.VISIBLE : View.GONE
                viewModelShowBriefInfoViewVISIBLEViewGONE = ((viewModelShowBriefInfo) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.isLivePhoto ? View.VISIBLE : View.GONE
                isLivePhotoViewVISIBLEViewGONE = ((isLivePhoto) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.isEnhancementApplied() ? View.VISIBLE : View.GONE
                viewModelIsEnhancementAppliedViewVISIBLEViewGONE = ((viewModelIsEnhancementApplied) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.isShowAddress() ? View.VISIBLE : View.GONE
                viewModelIsShowAddressViewVISIBLEViewGONE = ((viewModelIsShowAddress) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // The progress-bar flag is reread on any of the three bits, so a property-20 change
        // updates it without touching the other views.
        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isLiveProgressBarVisible
                    isLiveProgressBarVisible = viewModel.getIsLiveProgressBarVisible();
                }
            if ((dirtyFlags & 0x7L) != 0) {
                if(isLiveProgressBarVisible) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }


                // read viewModel.isLiveProgressBarVisible ? View.VISIBLE : View.GONE
                isLiveProgressBarVisibleViewVISIBLEViewGONE = ((isLiveProgressBarVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Text, visibility, listeners and the pager model are applied only for a swapped model or
        // a full refresh.
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.briefInfoDate, viewModelDate);
            this.briefInfoDate.setVisibility(viewModelShowBriefInfoViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.briefInfoLocation, viewModelAddress);
            this.briefInfoLocation.setVisibility(viewModelIsShowAddressViewVISIBLEViewGONE);
            // The separator shares the address visibility, so it hides together with the location
            // text.
            this.briefInfoSeparator.setVisibility(viewModelIsShowAddressViewVISIBLEViewGONE);
            this.enhancementIcon.setVisibility(viewModelIsEnhancementAppliedViewVISIBLEViewGONE);
            this.enhancementText.setVisibility(viewModelIsEnhancementAppliedViewVISIBLEViewGONE);
            // The pager receives the model even when it is null.
            com.zalvono.moments.mvvm.viewmodel.ViewModelBindings.setViewPagerViewModel(this.gallary, viewModel);
            this.liveButtonIcon.setVisibility(isLivePhotoViewVISIBLEViewGONE);
            // Icon and label get the same listener, so tapping either one triggers the same model
            // action.
            this.liveButtonIcon.setOnClickListener(viewModelOnClickLivePhotoButtonAndroidViewViewOnClickListener);
            this.liveButtonText.setVisibility(isLivePhotoViewVISIBLEViewGONE);
            this.liveButtonText.setOnClickListener(viewModelOnClickLivePhotoButtonAndroidViewViewOnClickListener);
        }
        // Runs for any of the three bits, matching the block that read the progress flag.
        if ((dirtyFlags & 0x7L) != 0) {

            this.liveViewProgressBar.setVisibility(isLiveProgressBarVisibleViewVISIBLEViewGONE);
        }
    }
    // pending changes; every bit is set until the first binding pass
    private  long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Forwards a click to the model's onClickLivePhotoButton; one instance per binding is reused,
     * and each pass replaces its model.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private com.zalvono.moments.viewmodel.SinglePhotoVM value;

        // returns null when there is no view model, so no listener gets attached
        public OnClickListenerImpl setValue(com.zalvono.moments.viewmodel.SinglePhotoVM value) {
            this.value = value;
            // Returning null with no model means executeBindings would set a null listener rather
            // than one that calls into a missing model.
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // value is not null here whenever this listener is attached, because setValue returns
            // null instead of this for a null model.
            this.value.onClickLivePhotoButton(arg0);
        }
    }
}
