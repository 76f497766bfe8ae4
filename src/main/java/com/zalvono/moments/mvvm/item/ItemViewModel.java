/*
 * Holds one item of type ITEM_T for a row's view model; setItem stores it and then calls
 * notifyChange.
 */
package com.zalvono.moments.mvvm.item;

import com.zalvono.moments.mvvm.viewmodel.ViewModel;

public abstract class ItemViewModel<ITEM_T> extends ViewModel {

    public ItemViewModel() {
        super(null, null);
    }

    ITEM_T mItem;

    public void setItem(ITEM_T item) {
        mItem = item;
        notifyChange();
    }

    public ITEM_T getItem() {
        return mItem;
    }
}
