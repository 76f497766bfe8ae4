package com.zalvono.moments.mvvm.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.moments.mvvm.item.ItemViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a plain item list whose rows are ItemViewHolders; binding a row hands it its item.
 */
public abstract class MvvmRecyclerViewAdapter<ITEM_T, VIEW_MODEL_T extends ItemViewModel<ITEM_T>>
        extends RecyclerView.Adapter<ItemViewHolder<ITEM_T, VIEW_MODEL_T>> {

    protected List<ITEM_T> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(ItemViewHolder<ITEM_T, VIEW_MODEL_T> holder, int position) {
        // The position must lie within items. There is no bounds check here.
        holder.setItem(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<ITEM_T> getItems() {
        // This returns the live list. Changes made to it show only after a notify call.
        return items;
    }

    /**
     * The list is kept as given, not copied, and the whole list is redrawn.
     */
    public void setItems(List<ITEM_T> items) {
        // A null list makes getItemCount throw.
        this.items = items;
        notifyDataSetChanged();
    }
}
