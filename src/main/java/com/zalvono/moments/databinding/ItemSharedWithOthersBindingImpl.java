/*
 * Binds an AlbumItemVM to a shared-with-others row: title, share interval and its visibility, item
 * count, shared-to text, and a thumbnail from the small path. Setters and view-model notifications
 * set bits in mDirtyFlags under the object lock and request a rebind. executeBindings takes and
 * clears the bits, then reads every property and sets every bound view as one group. Only
 * setViewModel, invalidateAll or a whole-model notification (field id 0) triggers that pass. The
 * menu icon, its click area and the share layout are found by id but are not bound here.
 */
package com.zalvono.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.item.AlbumItemVM;

public class ItemSharedWithOthersBindingImpl extends ItemSharedWithOthersBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // These three views are found by id into slots 6 to 8. The root is slot 0 and the bound
        // text and image views are slots 1 to 5.
        sViewsWithIds.put(R.id.album_share_layout, 6);
        sViewsWithIds.put(R.id.album_more, 7);
        sViewsWithIds.put(R.id.album_more_click_area, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ItemSharedWithOthersBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // An array size of 9 covers slots 0 to 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ItemSharedWithOthersBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[7]
            , (android.view.View) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[1]
            );
        this.albumName.setTag(null);
        this.albumShareDate.setTag(null);
        this.albumShareItemsCount.setTag(null);
        this.albumShareTo.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.thumbImage.setTag(null);
        setRootTag(root);
        // Sets 0x2 in place of the all-ones initializer. 0x2 lies inside mask 0x3, so the first
        // pass binds every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This overwrites rather than ORs, because 0x2 alone already selects every
                // binding.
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
        // 68 is the only variable id accepted. Any other id returns false and changes nothing.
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
        // Slot 0 is the one local field declared in the constructor, and the previous model's
        // listener is dropped.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x1 rebinds everything. With a null model the getters are skipped, texts are set to
            // null and the date is hidden.
            mDirtyFlags |= 0x1L;
        }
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
        // Only field id 0 marks the binding dirty. A notification that names a single property
        // returns false, and the views keep their values until setViewModel, invalidateAll or a
        // whole-model notification.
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
        // Takes and clears the bits under the lock, so bits set while views are being updated
        // cause another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelInterval = null;
        java.lang.String viewModelTitle = null;
        boolean viewModelIsShowDate = false;
        java.lang.String viewModelSharedToStr = null;
        java.lang.String viewModelItemCountStr = null;
        int viewModelShowDateInt8 = 0;
        java.lang.String viewModelSmPath = null;

        // Read once, so all the getters in this pass use the same model.
        AlbumItemVM viewModel = mViewModel;

        // 0x3 is the only mask here, so either bit means a full re-read.
        if ((dirtyFlags & 0x3L) != 0) {


            if ((dirtyFlags & 0x3L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showDate
                        viewModelIsShowDate = viewModel.isShowDate();
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                        // read viewModel.smPath
                        viewModelSmPath = viewModel.getSmPath();
                        // read viewModel.itemCountStr
                        viewModelItemCountStr = viewModel.getItemCountStr();
                        // read viewModel.sharedToStr
                        viewModelSharedToStr = viewModel.getSharedToStr();
                        // read viewModel.interval
                        viewModelInterval = viewModel.getInterval();
                    }
                // A false or missing showDate yields 8 (View.GONE) and hides the date, while true
                // yields 0 (View.VISIBLE).
                if((dirtyFlags & 0x3L) != 0) {
                    if(viewModelIsShowDate) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }


                    // read viewModel.showDate ? 0 : 8
                    viewModelShowDateInt8 = ((viewModelIsShowDate) ? (0) : (8));
            }
        }
        // All six writes run together. For example, after setViewModel(null) the flags are 0x1:
        // every text is cleared, the date is gone and the thumbnail helper receives null.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.albumName, viewModelTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.albumShareDate, viewModelInterval);
            this.albumShareDate.setVisibility(viewModelShowDateInt8);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.albumShareItemsCount, viewModelItemCountStr);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.albumShareTo, viewModelSharedToStr);
            // The thumbnail comes from the small path through AlbumAdapter's static helper,
            // whereas the shared-with-me row passes XLPath to the same helper.
            com.zalvono.moments.adapter.AlbumAdapter.setAlbumThumbUrl(this.thumbImage, viewModelSmPath);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
        flag 2 (0x4L): viewModel.showDate ? 0 : 8 (false)
        flag 3 (0x8L): viewModel.showDate ? 0 : 8 (true)
    flag mapping end*/
}
