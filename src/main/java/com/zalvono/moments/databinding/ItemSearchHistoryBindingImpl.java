/*
 * Fills a search-history row from a SearchHistoryItemVM: the icon view gets the view model's
 * iconId through SearchHistoryItemVM.setImageViewResource, and the keyword view gets its keyword.
 * The delete button, spacer, swipe container and inner layout are found by resource id and only
 * handed to the base class as fields; nothing is bound to them here. Updates follow a dirty-bit
 * cycle: setViewModel or a whole-object notice sets 0x1, invalidateAll sets 0x2, and
 * executeBindings reads and writes both values when either bit is set.
 */
package com.zalvono.moments.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.item.SearchHistoryItemVM;

public class ItemSearchHistoryBindingImpl extends ItemSearchHistoryBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps resource ids to slots in the bindings array for views that carry no binding expression,
     * so slots 3 to 6 are found by id while 0 to 2 are found by binding tag.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.middle_space, 3);
        sViewsWithIds.put(R.id.delete, 4);
        sViewsWithIds.put(R.id.swipe_container, 5);
        sViewsWithIds.put(R.id.search_history_layout, 6);
    }
    /**
     * The root FrameLayout has no field in the base class, so it is kept here; its tag is cleared
     * like those of the bound views.
     */
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    private long mDirtyFlags = -1L;

    public ItemSearchHistoryBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The array needs seven slots: 0 root, 1 icon, 2 keyword, and 3 to 6 filled from
        // sViewsWithIds.
        this(bindingComponent, root, com.zalvono.moments.databinding.ItemSearchHistoryBindingImpl.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ItemSearchHistoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
                                         Object[] bindings) {
        super(bindingComponent, root, 1
                , (android.widget.Button) bindings[4] /* Delete */
                , (android.widget.Space) bindings[3] /* MiddleSpace */
                , (android.widget.ImageView) bindings[1] /* SearchHistoryIcon */
                , (android.widget.TextView) bindings[2] /* SearchHistoryKeyword */
                , (android.widget.LinearLayout) bindings[6] /* SearchHistoryLayout */
                , (android.widget.RelativeLayout) bindings[5] /* SwipeContainer */
        );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.searchHistoryIcon.setTag(null);
        this.searchHistoryKeyword.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (68 == variableId) {
            setViewModel((com.zalvono.moments.viewmodel.item.SearchHistoryItemVM) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable com.zalvono.moments.viewmodel.item.SearchHistoryItemVM ViewModel) {
        // updateRegistration ties the view model to local field 0, which is the only case
        // onFieldChange dispatches.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((com.zalvono.moments.viewmodel.item.SearchHistoryItemVM) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(com.zalvono.moments.viewmodel.item.SearchHistoryItemVM ViewModel, int fieldId) {
        switch (fieldId) {
            // Any notice other than the whole-object one is ignored. A field notice for just the
            // keyword or the icon therefore leaves the row as it was until a full change or a new
            // setViewModel.
            case com.zalvono.moments.BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelKeyword = null;
        // Stays 0 when the view model is null, and that 0 is then passed to setImageViewResource
        // alongside a null keyword.
        int viewModelIconId = 0;
        com.zalvono.moments.viewmodel.item.SearchHistoryItemVM viewModel = mViewModel;

        if ((dirtyFlags & 0x3L) != 0) {

            if (viewModel != null) {
                // read viewModel.keyword
                viewModelKeyword = viewModel.getKeyword();
                // read viewModel.iconId
                viewModelIconId = viewModel.getIconId();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            SearchHistoryItemVM.setImageViewResource(this.searchHistoryIcon, viewModelIconId);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.searchHistoryKeyword, viewModelKeyword);
        }
    }
}
