/*
 * Keeps the play button of a single-photo item in step with an ImageItemVM. setViewModel registers
 * the model and marks it dirty, property callbacks set bits in mDirtyFlags, and executeBindings
 * takes and clears those bits under the instance lock, then sets playBtn's visibility from
 * isShowPlayBtn. The other views are only located by id and exposed as fields.
 */
package com.zalvono.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.cn.R;

public class ContentSinglePhotoBindingImpl extends ContentSinglePhotoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These views land at indexes 2 to 6 of the seven-slot bindings array; index 0 (container)
        // and index 1 (playBtn) are the views whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.large_photo, 2);
        sViewsWithIds.put(com.zalvono.moments.R.id.error_indicator, 3);
        sViewsWithIds.put(com.zalvono.moments.R.id.dark_layer, 4);
        sViewsWithIds.put(com.zalvono.moments.R.id.play_360_btn, 5);
        sViewsWithIds.put(com.zalvono.moments.R.id.vr_hint, 6);
    }
    /**
     * Every bit is set at the start, so a binding that has never executed reports pending work.
     */
    private long mDirtyFlags = -1L;

    public ContentSinglePhotoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ContentSinglePhotoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.view.View) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (com.zalvono.moments.widget.MyPhotoDraweeView) bindings[2]
            , (com.airbnb.lottie.LottieAnimationView) bindings[5]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[6]
            );
        this.container.setTag(null);
        this.playBtn.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the refresh-everything bit; the 0x7 mask used in executeBindings includes
                // it.
                mDirtyFlags = 0x4L;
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
        // Only variable id 68 is accepted; other ids return false, and a value that is not an
        // ImageItemVM fails the cast.
        if (68 == variableId) {
            setViewModel((com.zalvono.moments.viewmodel.item.ImageItemVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zalvono.moments.viewmodel.item.ImageItemVM ViewModel) {
        // Slot 0 is the single observed field counted in the constructor; registering there routes
        // the model's callbacks to onFieldChange.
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
                return onChangeViewModel((com.zalvono.moments.viewmodel.item.ImageItemVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.zalvono.moments.viewmodel.item.ImageItemVM ViewModel, int fieldId) {
        // Id 0 sets 0x1 and id 56 sets 0x2; both fall inside 0x7, so either one recomputes the
        // play button. Other ids return false and cause no rebind.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 56: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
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
        int showPlayBtnJavaLangObjectNullViewVISIBLEViewGone = 0;
        boolean showPlayBtnViewModelIsShowPlayBtn = false;
        // With a null model isShowPlayBtn is never called, and the button ends up GONE.
        com.zalvono.moments.viewmodel.item.ImageItemVM viewModel = mViewModel;

        // Example: a callback for id 56 leaves 0x2, and 0x2 & 0x7 is nonzero, so isShowPlayBtn is
        // read; true gives VISIBLE, false gives GONE.
        if ((dirtyFlags & 0x7L) != 0) {


                // read viewModel.showPlayBtn
                showPlayBtnViewModelIsShowPlayBtn = viewModel != null ? viewModel.isShowPlayBtn() : false;
            if((dirtyFlags & 0x7L) != 0) {
                if(showPlayBtnViewModelIsShowPlayBtn) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                // read showPlayBtn ? View.VISIBLE : View.GONE
                showPlayBtnJavaLangObjectNullViewVISIBLEViewGone = ((showPlayBtnViewModelIsShowPlayBtn) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x7L) != 0) {

            this.playBtn.setVisibility(showPlayBtnJavaLangObjectNullViewVISIBLEViewGone);
        }
    }
}
