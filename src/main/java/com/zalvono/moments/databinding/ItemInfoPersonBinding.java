/*
 * Declares the two views and the factory methods of the item_info_person layout, whose bindable
 * variable is an ImageGroupItemVM. Overloads without a component read DataBindingUtil's default
 * component and forward to the deprecated overloads, which inflate or bind against the layout id.
 * A subclass such as ItemInfoPersonBindingImpl fills both view fields through the protected
 * constructor and implements setViewModel.
 */
package com.zalvono.moments.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.R;

public abstract class ItemInfoPersonBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout infoPersonLayout;
    @NonNull
    public final com.facebook.drawee.view.SimpleDraweeView thumbImage;
    /**
     * This is the same view model type the group row binding takes, so one ImageGroupItemVM can be
     * set on both layouts.
     */
    @Bindable
    protected com.zalvono.moments.viewmodel.item.ImageGroupItemVM mViewModel;

    /**
     * The subclass passes views cast from its mapped array; _localFieldCount sizes
     * ViewDataBinding's observable slots.
     */
    protected ItemInfoPersonBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout infoPersonLayout
        , com.facebook.drawee.view.SimpleDraweeView thumbImage
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.infoPersonLayout = infoPersonLayout;
        this.thumbImage = thumbImage;
    }
    /**
     * The subclass's version also registers the model for change notifications and queues a
     * rebind.
     */
    public abstract void setViewModel(@Nullable com.zalvono.moments.viewmodel.item.ImageGroupItemVM viewModel);
    @Nullable
    public com.zalvono.moments.viewmodel.item.ImageGroupItemVM getViewModel() {
        return mViewModel;
    }
    /**
     * attachToRoot true adds the result to root; a null root inflates it detached.
     */
    @NonNull
    public static ItemInfoPersonBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemInfoPersonBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ItemInfoPersonBinding>inflateInternal(inflater, R.layout.item_info_person, root, attachToRoot, component);
    }
    @NonNull
    public static ItemInfoPersonBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemInfoPersonBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ItemInfoPersonBinding>inflateInternal(inflater, R.layout.item_info_person, null, false, component);
    }
    /**
     * Wraps a root view already inflated from item_info_person.
     */
    @NonNull
    public static ItemInfoPersonBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemInfoPersonBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        return (ItemInfoPersonBinding)bind(component, view, R.layout.item_info_person);
    }
}
