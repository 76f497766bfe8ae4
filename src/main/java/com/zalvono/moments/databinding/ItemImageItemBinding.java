/*
 * Declares the view fields and the factory methods for the item_image_item layout, whose one
 * bindable variable is an ImageItemVM. The inflate and bind overloads without a component take
 * DataBindingUtil's default component and forward to the deprecated overloads. Those overloads
 * call ViewDataBinding's inflateInternal or bind with the layout id. A subclass such as
 * ItemImageItemBindingImpl fills the seven view fields through the protected constructor and
 * implements setViewModel.
 */
package com.zalvono.moments.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.R;

/**
 * Each view field is final and set once by the protected constructor, so callers read the views
 * directly instead of looking them up.
 */
public abstract class ItemImageItemBinding extends ViewDataBinding {
    @NonNull
    public final com.zalvono.moments.upload.ToggleImageView cbSelect;
    @NonNull
    public final android.widget.ImageView durationImage;
    @NonNull
    public final android.widget.TextView durationText;
    @NonNull
    public final android.view.View overlay;
    @NonNull
    public final com.zalvono.moments.widget.SquareConstraintLayout thumbContainer;
    @NonNull
    public final com.facebook.drawee.view.SimpleDraweeView thumbImage;
    @NonNull
    public final android.view.View videoOverlay;
    /**
     * Written only by the subclass's setViewModel; getViewModel returns it unchanged.
     */
    @Bindable
    protected com.zalvono.moments.viewmodel.item.ImageItemVM mViewModel;

    /**
     * _localFieldCount is the number of observable slots ViewDataBinding allocates. The views
     * arrive already cast by the subclass from its mapped array.
     */
    protected ItemImageItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.zalvono.moments.upload.ToggleImageView cbSelect
        , android.widget.ImageView durationImage
        , android.widget.TextView durationText
        , android.view.View overlay
        , com.zalvono.moments.widget.SquareConstraintLayout thumbContainer
        , com.facebook.drawee.view.SimpleDraweeView thumbImage
        , android.view.View videoOverlay
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cbSelect = cbSelect;
        this.durationImage = durationImage;
        this.durationText = durationText;
        this.overlay = overlay;
        this.thumbContainer = thumbContainer;
        this.thumbImage = thumbImage;
        this.videoOverlay = videoOverlay;
    }
    public abstract void setViewModel(@Nullable com.zalvono.moments.viewmodel.item.ImageItemVM viewModel);
    /**
     * Null until setViewModel runs, or after it is given null.
     */
    @Nullable
    public com.zalvono.moments.viewmodel.item.ImageItemVM getViewModel() {
        return mViewModel;
    }
    /**
     * With attachToRoot true the inflated layout is added to root; a null root inflates it
     * detached.
     */
    @NonNull
    public static ItemImageItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemImageItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ItemImageItemBinding>inflateInternal(inflater, R.layout.item_image_item, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent and without attaching, using the default component.
     */
    @NonNull
    public static ItemImageItemBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemImageItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ItemImageItemBinding>inflateInternal(inflater, R.layout.item_image_item, null, false, component);
    }
    /**
     * Wraps a root view that was already inflated from item_image_item.
     */
    @NonNull
    public static ItemImageItemBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemImageItemBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        return (ItemImageItemBinding)bind(component, view, R.layout.item_image_item);
    }
}
