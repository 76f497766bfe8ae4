/*
 * Binds an ImageItemVM to the image item layout, where only the thumbnail depends on data. Each
 * bind hands the model's smPath to AlbumContentAdapter.setImageThumbUrl. The checkbox, overlays
 * and duration views are located through a static id table and exposed, but this class never
 * writes to them. setViewModel, invalidateAll and whole-object notifications set bits in
 * mDirtyFlags and queue a rebind, which executeBindings consumes under the object's lock.
 */
package com.zalvono.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.R;

public class ItemImageItemBindingImpl extends ItemImageItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view's id to its slot in the bindings array, so these five views are placed by
        // id. Slots 0 and 1 are the container and the thumbnail, which are found without this
        // table.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.overlay, 2);
        sViewsWithIds.put(R.id.cb_select, 3);
        sViewsWithIds.put(R.id.video_overlay, 4);
        sViewsWithIds.put(R.id.duration_image, 5);
        sViewsWithIds.put(R.id.duration_text, 6);
    }

    /**
     * 7 slots: the two views found without ids plus the five mapped above.
     */
    public ItemImageItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    /**
     * Indices must agree with the table: 2 overlay, 3 checkbox, 4 video overlay, 5 duration icon,
     * 6 duration text.
     */
    private ItemImageItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (com.zalvono.moments.upload.ToggleImageView) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.view.View) bindings[2]
            , (com.zalvono.moments.widget.SquareConstraintLayout) bindings[0]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[1]
            , (android.view.View) bindings[4]
            );
        // Only the two views not found by id have their tags cleared.
        this.thumbContainer.setTag(null);
        this.thumbImage.setTag(null);
        setRootTag(root);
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
     * Any nonzero flags count as pending. The constructor's invalidateAll leaves 0x2 set until the
     * first executeBindings.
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
            setViewModel((com.zalvono.moments.viewmodel.item.ImageItemVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * updateRegistration(0, ...) runs before the field is stored, so the observer follows the new
     * model; passing null removes it.
     */
    public void setViewModel(@Nullable com.zalvono.moments.viewmodel.item.ImageItemVM ViewModel) {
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
    /**
     * Single-property notifications return false, so only a whole-object change re-reads smPath.
     */
    private boolean onChangeViewModel(com.zalvono.moments.viewmodel.item.ImageItemVM ViewModel, int fieldId) {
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
     * The flags are swapped for 0 inside the lock, so a change arriving mid-bind sets new bits and
     * schedules another pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zalvono.moments.viewmodel.item.ImageItemVM viewModel = mViewModel;
        java.lang.String viewModelSmPath = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null model leaves viewModelSmPath null, and that null is still passed to the
                // thumbnail adapter.
                if (viewModel != null) {
                    // read viewModel.smPath
                    viewModelSmPath = viewModel.getSmPath();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            com.zalvono.moments.adapter.AlbumContentAdapter.setImageThumbUrl(this.thumbImage, viewModelSmPath);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
