/*
 * Declares the two views and the factory methods for the item_info_person_more layout, which binds
 * an ImageGroupItemVM. Overloads without a component take DataBindingUtil's default component and
 * forward to the deprecated overloads, which inflate or bind against the layout id. A subclass
 * such as ItemInfoPersonMoreBindingImpl fills both view fields through the protected constructor
 * and implements setViewModel.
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
 * Both views are public final fields set once in the constructor.
 */
public abstract class ItemInfoPersonMoreBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout infoPersonLayout;
    @NonNull
    public final android.widget.TextView infoPersonMoreText;
    /**
     * Read back through getViewModel; null until setViewModel is called.
     */
    @Bindable
    protected com.zalvono.moments.viewmodel.item.ImageGroupItemVM mViewModel;

    /**
     * View arguments arrive cast from the subclass's mapped array; _localFieldCount sizes the
     * observable slots.
     */
    protected ItemInfoPersonMoreBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout infoPersonLayout
        , android.widget.TextView infoPersonMoreText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.infoPersonLayout = infoPersonLayout;
        this.infoPersonMoreText = infoPersonMoreText;
    }
    public abstract void setViewModel(@Nullable com.zalvono.moments.viewmodel.item.ImageGroupItemVM viewModel);
    @Nullable
    public com.zalvono.moments.viewmodel.item.ImageGroupItemVM getViewModel() {
        return mViewModel;
    }
    /**
     * attachToRoot true adds the layout to root; root may be null.
     */
    @NonNull
    public static ItemInfoPersonMoreBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemInfoPersonMoreBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ItemInfoPersonMoreBinding>inflateInternal(inflater, R.layout.item_info_person_more, root, attachToRoot, component);
    }
    /**
     * Inflates detached, with no parent.
     */
    @NonNull
    public static ItemInfoPersonMoreBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemInfoPersonMoreBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ItemInfoPersonMoreBinding>inflateInternal(inflater, R.layout.item_info_person_more, null, false, component);
    }
    /**
     * Wraps a root view already inflated from item_info_person_more.
     */
    @NonNull
    public static ItemInfoPersonMoreBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemInfoPersonMoreBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        return (ItemInfoPersonMoreBinding)bind(component, view, R.layout.item_info_person_more);
    }
}
