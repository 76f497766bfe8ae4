/*
 * Shows the people in an image as a row of avatar cells, where each item's isMorePeople flag picks
 * either a person layout or a "more" layout. onCreateViewHolder inflates the matching binding,
 * gives it a fresh ImageGroupItemVM, and puts view, binding and view model into one
 * ItemViewHolder. The click listeners are attached once per holder and read the view model's item
 * only when the gesture happens, so they post whatever item that view model holds at that moment.
 * The column count is worked out from the current window width through Utils.
 */
package com.zalvono.moments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;
import com.zalvono.moments.databinding.ItemInfoPersonBinding;
import com.zalvono.moments.databinding.ItemInfoPersonMoreBinding;
import com.zalvono.moments.model.item.ImageGroupItem;
import com.zalvono.moments.mvvm.adapter.ItemViewHolder;
import com.zalvono.moments.mvvm.adapter.MvvmRecyclerViewAdapter;
import com.zalvono.moments.util.Utils;
import com.zalvono.moments.viewmodel.item.ImageGroupItemVM;
import com.zalvono.moments.viewmodel.event.PersonEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The people in one image, as a row of avatars, where the last cell may be the "more" entry. A tap
 * posts PersonEvent.clickPerson and a long press PersonEvent.longClickPerson, with the item and
 * its view.
 */
public class ImageInfoPersonAdapter extends MvvmRecyclerViewAdapter<ImageGroupItem, ImageGroupItemVM> {
    private static final int VIEW_TYPE_PERSON = 0;
    private static final int VIEW_TYPE_MORE = 1;

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;

    public ImageInfoPersonAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Avatar thumbnails, as set by the item bindings.
     */
    public static void setImageThumbUrl(SimpleDraweeView imageView, String url) {
        imageView.setImageURI(url);
    }

    /**
     * Recomputed from the window width on each call rather than cached, so a caller gets the value
     * for the width at that moment.
     */
    public int getColumnCount() {
        return Utils.calculateImageColumns(mContext, Utils.getWindowWidth(mContext), 3);
    }

    @Override
    public int getItemViewType(int position) {
        // items comes from the base adapter, so position must be a valid index into it.
        return items.get(position).isMorePeople() ? VIEW_TYPE_MORE : VIEW_TYPE_PERSON;
    }

    @Override
    public ItemViewHolder<ImageGroupItem, ImageGroupItemVM> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder owns its own view model, and the click lambdas below capture this instance
        // rather than an item.
        ImageGroupItemVM vm = new ImageGroupItemVM();
        ViewDataBinding binding;
        if (viewType == VIEW_TYPE_MORE) {
            ItemInfoPersonMoreBinding moreBinding = ItemInfoPersonMoreBinding.inflate(mLayoutInflater, parent, false);
            moreBinding.setViewModel(vm);
            binding = moreBinding;
        } else {
            ItemInfoPersonBinding personBinding = ItemInfoPersonBinding.inflate(mLayoutInflater, parent, false);
            personBinding.setViewModel(vm);
            binding = personBinding;
        }
        View view = binding.getRoot();
        ItemViewHolder<ImageGroupItem, ImageGroupItemVM> holder = new ItemViewHolder<>(view, binding, vm);
        // vm.getItem() is evaluated inside the lambda, so the item posted is the one bound when
        // the tap happens, not when the holder was created.
        view.setOnClickListener(v -> EventBus.getDefault().post(PersonEvent.clickPerson(vm.getItem(), v)));
        view.setOnLongClickListener(v -> {
            EventBus.getDefault().post(PersonEvent.longClickPerson(vm.getItem(), v));
            // Returning true consumes the long press, so Android does not also deliver a click for
            // the same gesture.
            return true;
        });
        return holder;
    }
}
