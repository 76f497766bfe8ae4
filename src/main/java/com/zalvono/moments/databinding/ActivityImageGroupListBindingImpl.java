/*
 * Binds an image-group list screen to an ImageGroupListVM: the view model's empty-state flag and
 * image drive an empty panel and hide or show the list, and a loading flag drives a loading panel.
 * Setting the view model or receiving its change callbacks only raises bits in mDirtyFlags and
 * asks for a rebind. executeBindings later takes and clears those bits under the instance lock and
 * pushes fresh values to the views. Bit 0x1 marks a replaced or wholly changed view model, 0x2 a
 * change of field 52, and 0x4 a full invalidation.
 */
package com.zalvono.moments.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvono.moments.R;
import com.zalvono.moments.mvvm.viewmodel.ViewModelBindings;
import com.zalvono.moments.viewmodel.ImageGroupListVM;

public class ActivityImageGroupListBindingImpl extends ActivityImageGroupListBinding   {

    /**
     * The toolbar and refresh layout are located by their view ids and placed in slots 5 and 6 of
     * the seven-slot array built by mapBindings; slots 0 to 4 hold the other bound views.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(com.zalvono.moments.cn.R.id.refresh_layout, 6);
    }
    // views
    @NonNull
    private final CoordinatorLayout mboundView0;

    /**
     * Scans the inflated tree once into a seven-slot array, then hands the slots to the private
     * constructor.
     */
    public ActivityImageGroupListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    /**
     * Passes 1 as the count of observed fields, matching the single registration slot 0 used for
     * the view model; the slot indexes cast here must agree with those set in the static block.
     */
    private ActivityImageGroupListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (NestedScrollView) bindings[3]
            , (ImageView) bindings[4]
            , (RecyclerView) bindings[1]
            , (RelativeLayout) bindings[2]
            , (SwipeRefreshLayout) bindings[6]
            , (Toolbar) bindings[5]
            );
        // Clears the tags on the bound views, records this binding on the root, then invalidates
        // so the first executeBindings pass applies every value.
        this.emptyView.setTag(null);
        this.emptyViewImage.setTag(null);
        this.imageGroupList.setTag(null);
        this.loadingPanel.setTag(null);
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces all bits with 0x4 alone; because both the 0x5 and 0x7 masks include 0x4, the next
     * pass refreshes every view. Called from the constructor, this also drops the all-ones initial
     * value of mDirtyFlags.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Reports true while any dirty bit is still set, that is, between a change and the
     * executeBindings pass that clears the bits.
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
     * Accepts only variable id 68, the same id setViewModel announces through
     * notifyPropertyChanged; any other id returns false and leaves state untouched, and a value
     * that is not an ImageGroupListVM fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (68 == variableId) {
            setViewModel((ImageGroupListVM) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Registers the new view model in observed slot 0 so its change callbacks reach onFieldChange,
     * stores it, raises bit 0x1 and requests a rebind; with null, the next pass leaves every view
     * at its default.
     */
    @Override
    public void setViewModel(@Nullable ImageGroupListVM ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    /**
     * Routes callbacks from observed slot 0 to onChangeViewModel; any other slot returns false,
     * meaning no rebind is scheduled.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((ImageGroupListVM) object, fieldId);
        }
        return false;
    }
    /**
     * A notification for all fields raises 0x1 and a change of field 52 raises 0x2; returning true
     * tells the caller to schedule a rebind, while any other field id returns false and changes
     * nothing.
     */
    private boolean onChangeViewModel(ImageGroupListVM ViewModel, int fieldId) {
        if (fieldId == com.zalvono.moments.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 52) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Snapshots the dirty bits and zeroes them inside the lock, so a change arriving during this
     * pass raises fresh bits and earns another pass instead of being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Defaults used when the view model is null: no empty-view image and both flags false,
        // which leaves the empty panel and loading panel GONE and the list VISIBLE.
        Drawable viewModelEmptyViewImage = null;
        int viewModelIsShowEmptyViewVisibleGone = 0;
        boolean viewModelShowLoadingView = false;
        int viewModelShowLoadingViewVisibleGone = 0;
        boolean viewModelIsShowEmptyViewBooleanFalse = false;
        ImageGroupListVM viewModel = mViewModel;
        int viewModelIsShowEmptyViewBooleanFalseVisibleGone = 0;
        boolean viewModelIsShowEmptyView = false;

        if ((dirtyFlags & 0x7L) != 0) {


            // Bits 0x1 or 0x4 re-read the empty-view image and flag; bit 0x2 alone skips this
            // block and reaches only the loading panel below. For example, with isShowEmptyView
            // true the empty panel becomes VISIBLE and the list GONE.
            if ((dirtyFlags & 0x5L) != 0) {

                if (viewModel != null) {
                    // read viewModel.emptyViewImage
                    viewModelEmptyViewImage = viewModel.getEmptyViewImage();
                    // read viewModel.isShowEmptyView
                    viewModelIsShowEmptyView = viewModel.isShowEmptyView();
                }


                if ((dirtyFlags & 0x5L) != 0) {
                    if(viewModelIsShowEmptyView) {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x80L;
                    }
                }
                // read viewModel.isShowEmptyView ? View.VISIBLE : View.GONE
                viewModelIsShowEmptyViewVisibleGone = ((viewModelIsShowEmptyView) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read !viewModel.isShowEmptyView
                viewModelIsShowEmptyViewBooleanFalse = !viewModelIsShowEmptyView;
                // read !viewModel.isShowEmptyView ? View.VISIBLE : View.GONE
                viewModelIsShowEmptyViewBooleanFalseVisibleGone = ((viewModelIsShowEmptyViewBooleanFalse) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }


                // The loading flag is re-read for any dirty bit, so a field-52 change alone still
                // refreshes it.
                if (viewModel != null) {
                    // read viewModel.isShowLoadingView
                    viewModelShowLoadingView = viewModel.isShowLoadingView();
                }


                if((dirtyFlags & 0x7L) != 0) {
                    if(viewModelShowLoadingView) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                // read viewModel.isShowLoadingView ? View.VISIBLE : View.GONE
                viewModelShowLoadingViewVisibleGone = ((viewModelShowLoadingView) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The list receives the view model through ViewModelBindings even when it is null, but
        // only on a 0x1 or 0x4 pass.
        if ((dirtyFlags & 0x5L) != 0) {

            this.emptyView.setVisibility(viewModelIsShowEmptyViewVisibleGone);
            ImageViewBindingAdapter.setImageDrawable(this.emptyViewImage, viewModelEmptyViewImage);
            this.imageGroupList.setVisibility(viewModelIsShowEmptyViewBooleanFalseVisibleGone);
            ViewModelBindings.setImageGroupListViewModel(this.imageGroupList, viewModel);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            this.loadingPanel.setVisibility(viewModelShowLoadingViewVisibleGone);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
