/*
 * Keeps the smart-content screen's views in step with a SmartContentVM. setViewModel registers the
 * model as the one observed field and marks it dirty. Property callbacks reach onFieldChange and
 * set bits in mDirtyFlags. executeBindings later takes and clears those bits and pushes only the
 * affected values into the empty view, its image, the loading panel and the timeline list; the app
 * bar, toolbar, refresh layout and upload button are only located by id. Every read and write of
 * mDirtyFlags happens under the instance lock, so a change that lands mid-bind leaves fresh bits
 * for the next pass.
 */
package com.zalvono.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.R;
import com.zalvono.moments.mvvm.viewmodel.ViewModelBindings;

public class ActivitySmartContentBindingImpl extends ActivitySmartContentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with these ids land at indexes 5 to 8 of the bindings array; indexes 0 to 4 hold
        // the views whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appBar, 5);
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(com.zalvono.moments.cn.R.id.refresh_layout, 7);
        sViewsWithIds.put(R.id.btn_upload_photo, 8);
    }
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    /**
     * Starts with every bit set, so hasPendingBindings reports true before the first
     * executeBindings.
     */
    private long mDirtyFlags = -1L;

    public ActivitySmartContentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 9 slots, one for each index the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivitySmartContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; slot 0 is the view model, registered in
        // setViewModel.
        super(bindingComponent, root, 1
            , (com.google.android.material.appbar.AppBarLayout) bindings[5]
            , (android.widget.Button) bindings[8]
            , (androidx.core.widget.NestedScrollView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.RelativeLayout) bindings[2]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[7]
            , (com.zalvono.moments.widget.fastscroll.FastScrollRecyclerView) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[6]
            );
        // The bound views carry tags only so mapBindings can find them; once cast and stored, the
        // tags are cleared.
        this.emptyView.setTag(null);
        this.emptyViewImage.setTag(null);
        this.loadingPanel.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.timelineList.setTag(null);
        setRootTag(root);
        // Starts with a full invalidate, so the first executeBindings refreshes every bound view
        // from the model or from the null defaults.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the refresh-everything bit; every mask tested in executeBindings (0x1f,
                // 0x11, 0x15, 0x19, 0x13) includes it.
                mDirtyFlags = 0x10L;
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
        // 68 is the only variable id accepted; any other id returns false and the value is
        // ignored, while an object that is not a SmartContentVM fails the cast.
        if (68 == variableId) {
            setViewModel((com.zalvono.moments.viewmodel.SmartContentVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zalvono.moments.viewmodel.SmartContentVM ViewModel) {
        // Registering at slot 0 routes the model's property callbacks to onFieldChange with
        // localFieldId 0 and replaces any earlier registration in that slot.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 marks the model reference itself as changed; every view update in
            // executeBindings reacts to it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.zalvono.moments.viewmodel.SmartContentVM) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property id into dirty bits and returns true when a rebind is needed; ids not listed
     * return false and leave the views untouched. Id 0 marks the whole model as changed.
     */
    private boolean onChangeViewModel(com.zalvono.moments.viewmodel.SmartContentVM ViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 46: {
                synchronized(this) {
                        // 0xa sets both 0x8, which gates emptyView's visibility, and 0x2, which
                        // gates timelineList's, so one callback refreshes both sides of the same
                        // flag.
                        mDirtyFlags |= 0xaL;
                }
                return true;
            }
            case 52: {
                synchronized(this) {
                        // 0x4 gates only the loading panel: with mDirtyFlags at 0x4, the masks
                        // 0x11, 0x19 and 0x13 all give zero and 0x15 gives 0x4.
                        mDirtyFlags |= 0x4L;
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
            // Taking the bits and zeroing them in one locked step means a change arriving during
            // this pass sets new bits that the next pass will see.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable viewModelEmptyViewImageGetViewerRes0xdeda7e2AndroidGraphicsDrawableDrawable = null;
        boolean showLoadingViewViewModelIsShowLoadingView = false;
        int showEmptyViewJavaLangObjectNullViewVISIBLEViewGone = 0;
        // With a null model every read keeps its default: no image, emptyView and loadingPanel
        // GONE, timelineList VISIBLE.
        com.zalvono.moments.viewmodel.SmartContentVM viewModel = mViewModel;
        int showEmptyViewViewModelIsShowEmptyViewViewGONEViewVISIBLE = 0;
        int showLoadingViewJavaLangObjectNullViewVISIBLEViewGone = 0;
        boolean showEmptyViewViewModelIsShowEmptyView = false;

        if ((dirtyFlags & 0x1fL) != 0) {


            // Only a new model, a whole-model callback (0x1) or a full invalidate reloads the
            // image; the per-property bits 0x2, 0x4 and 0x8 never reach this block.
            if ((dirtyFlags & 0x11L) != 0) {
                    // read viewModel.emptyViewImage
                    viewModelEmptyViewImageGetViewerRes0xdeda7e2AndroidGraphicsDrawableDrawable = viewModel != null ? viewModel.getEmptyViewImage() : null;
            }
            if ((dirtyFlags & 0x15L) != 0) {

                    // read viewModel.showLoadingView
                    showLoadingViewViewModelIsShowLoadingView = viewModel != null ? viewModel.isShowLoadingView() : false;
                if((dirtyFlags & 0x15L) != 0) {
                    if(showLoadingViewViewModelIsShowLoadingView) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                    // read showLoadingView ? View.VISIBLE : View.GONE
                    showLoadingViewJavaLangObjectNullViewVISIBLEViewGone = ((showLoadingViewViewModelIsShowLoadingView) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x19L) != 0) {

                    // read viewModel.showEmptyView
                    showEmptyViewViewModelIsShowEmptyView = viewModel != null ? viewModel.isShowEmptyView() : false;
                if((dirtyFlags & 0x19L) != 0) {
                    if(showEmptyViewViewModelIsShowEmptyView) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
                    // read showEmptyView ? View.VISIBLE : View.GONE
                    showEmptyViewJavaLangObjectNullViewVISIBLEViewGone = ((showEmptyViewViewModelIsShowEmptyView) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // The flag is read again because this block can run without the one above, for example
            // with bits 0x2 alone; the result is inverted so the list shows exactly when the empty
            // view is hidden.
            if ((dirtyFlags & 0x13L) != 0) {

                    // read viewModel.showEmptyView
                    showEmptyViewViewModelIsShowEmptyView = viewModel != null ? viewModel.isShowEmptyView() : false;
                if((dirtyFlags & 0x13L) != 0) {
                    if(showEmptyViewViewModelIsShowEmptyView) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                    // read showEmptyView ? View.GONE : View.VISIBLE
                    showEmptyViewViewModelIsShowEmptyViewViewGONEViewVISIBLE = ((showEmptyViewViewModelIsShowEmptyView) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.emptyView.setVisibility(showEmptyViewJavaLangObjectNullViewVISIBLEViewGone);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.emptyViewImage, viewModelEmptyViewImageGetViewerRes0xdeda7e2AndroidGraphicsDrawableDrawable);
            // The recycler view is handed the model only under 0x11, so it is not re-handed for
            // single-property callbacks.
            ViewModelBindings.setTimelineAlbumRecyclerViewViewModel(this.timelineList, viewModel);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            this.loadingPanel.setVisibility(showLoadingViewJavaLangObjectNullViewVISIBLEViewGone);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            this.timelineList.setVisibility(showEmptyViewViewModelIsShowEmptyViewViewGONEViewVISIBLE);
        }
    }
}
