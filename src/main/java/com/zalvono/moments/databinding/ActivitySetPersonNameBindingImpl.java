/*
 * Connects the set-person-name screen's RecyclerView to a SetPersonNameVM. Setting the model, or a
 * whole-model change, marks dirty bits and requests a rebind. executeBindings then hands the
 * current model to ViewModelBindings.setRecyclerViewViewModel, while individual property changes
 * from the model are ignored.
 */
package com.zalvono.moments.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.R;

public class ActivitySetPersonNameBindingImpl extends ActivitySetPersonNameBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The toolbar and the text field are found by id into slots 2 and 3; slot 0 is the root
     * LinearLayout and slot 1 the tagged RecyclerView.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        final android.util.SparseIntArray sparseIntArray = new android.util.SparseIntArray(4);
        sparseIntArray.put(R.id.toolbar, 2);
        sparseIntArray.put(R.id.auto_complete_text, 3);
        sViewsWithIds = sparseIntArray;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivitySetPersonNameBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivitySetPersonNameBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Following the superclass constructor's parameter order, slot 3 becomes autoCompleteText,
        // slot 1 recyclerView and slot 2 toolbar.
        super(bindingComponent, root, 1
            , (com.rengwuxian.materialedittext.MaterialEditText) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bit 0x2 is the invalidate-all bit; together with 0x1 it forms the 0x3 mask tested in
     * executeBindings.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // viewModel
        if (68 == variableId) {
            setViewModel((com.zalvono.moments.viewmodel.SetPersonNameVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Re-registers the listener on the new model under local field 0, marks bit 0x1 and requests a
     * rebind. The RecyclerView setter then receives the new model, null included.
     */
    @Override
    public void setViewModel(@Nullable com.zalvono.moments.viewmodel.SetPersonNameVM ViewModel) {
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
                return onChangeViewModel((com.zalvono.moments.viewmodel.SetPersonNameVM) object, fieldId);
        }
        return false;
    }
    /**
     * Only id 0, meaning every property changed, sets a bit. Any single-property change returns
     * false and triggers no rebind.
     */
    private boolean onChangeViewModel(com.zalvono.moments.viewmodel.SetPersonNameVM ViewModel, int fieldId) {
        // _all
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * The snapshot and reset happen under the lock, so a change during binding is kept for the
     * next pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zalvono.moments.viewmodel.SetPersonNameVM viewModel = mViewModel;

        // Runs when either bit is set; a new binding reaches here through the 0x2 set by
        // invalidateAll.
        if ((dirtyFlags & 0x3L) != 0) {

            com.zalvono.moments.mvvm.viewmodel.ViewModelBindings.setRecyclerViewViewModel(this.recyclerView, viewModel);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
