package com.zalvono.moments.mvvm.adapter;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.zalvono.moments.mvvm.item.ItemViewModel;

/**
 * Row holder whose views are bound to an item view model; setItem swaps the item and binds at
 * once. Rows are swipeable where the adapter allows it, sliding the whole row by default.
 */
public class ItemViewHolder<ITEM_T, VIEW_MODEL_T extends ItemViewModel<ITEM_T>> extends AbstractSwipeableItemViewHolder {

    protected final VIEW_MODEL_T viewModel;
    private final ViewDataBinding binding;

    public ItemViewHolder(View itemView, ViewDataBinding binding, VIEW_MODEL_T viewModel) {
        super(itemView);
        this.binding = binding;
        this.viewModel = viewModel;
    }

    public void setItem(ITEM_T item) {
        viewModel.setItem(item);
        // Binding now rather than on the next frame stops a recycled row from briefly showing its
        // previous item.
        binding.executePendingBindings();
    }

    @Override
    public View getSwipeableContainerView() {
        // The whole row slides. Subclasses can return an inner view to swipe only that part.
        return itemView;
    }
}
