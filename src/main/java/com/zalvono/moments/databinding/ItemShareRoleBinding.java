/*
 * Declares the typed view fields and the ShareRoleItemVM variable for the item_share_role layout,
 * and offers static ways to get an instance. Each inflate and bind overload ends in
 * ViewDataBinding with R.layout.item_share_role, and the object returned is a concrete subclass
 * that implements setViewModel. Overloads without a component pass DataBindingUtil's default one.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.item.ShareRoleItemVM;

public abstract class ItemShareRoleBinding extends ViewDataBinding {
    @NonNull
    public final TextView avatarInitial;

    @NonNull
    public final SimpleDraweeView shareRoleAvatar;

    @NonNull
    public final AppCompatCheckBox shareRoleChecked;

    @NonNull
    public final LinearLayout shareRoleLayout;

    @NonNull
    public final TextView shareRoleName;

    /**
     * Set by the subclass's setViewModel and returned as is by getViewModel, so it is null until a
     * view model has been set.
     */
    @Bindable
    protected ShareRoleItemVM mViewModel;

    /**
     * _localFieldCount tells the base class how many observable slots to track; the views arrive
     * already found in the inflated tree and are stored once.
     */
    protected ItemShareRoleBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                   TextView avatarInitial, SimpleDraweeView shareRoleAvatar,
                                   AppCompatCheckBox shareRoleChecked, LinearLayout shareRoleLayout,
                                   TextView shareRoleName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarInitial = avatarInitial;
        this.shareRoleAvatar = shareRoleAvatar;
        this.shareRoleChecked = shareRoleChecked;
        this.shareRoleLayout = shareRoleLayout;
        this.shareRoleName = shareRoleName;
    }

    /**
     * ItemShareRoleBindingImpl registers the view model for change notices, stores it in
     * mViewModel and schedules a rebind.
     */
    public abstract void setViewModel(@Nullable ShareRoleItemVM viewModel);

    @Nullable
    public ShareRoleItemVM getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ItemShareRoleBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemShareRoleBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup root, boolean attachToRoot,
                                               @Nullable Object component) {
        // With attachToRoot true the new row is added to root; with false, root only lends layout
        // parameters and the caller adds the view later.
        return ViewDataBinding.<ItemShareRoleBinding>inflateInternal(inflater, R.layout.item_share_role, root, attachToRoot, component);
    }

    @NonNull
    public static ItemShareRoleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemShareRoleBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable Object component) {
        // Inflates with no parent and no attachment, so the row gets no layout parameters from a
        // container.
        return ViewDataBinding.<ItemShareRoleBinding>inflateInternal(inflater, R.layout.item_share_role, null, false, component);
    }

    @NonNull
    public static ItemShareRoleBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemShareRoleBinding bind(@NonNull View view, @Nullable Object component) {
        // Builds a binding around a view already inflated from this layout instead of inflating a
        // new one. The library chooses the class by the layout id, and the result is cast to this
        // type.
        return (ItemShareRoleBinding)bind(component, view, R.layout.item_share_role);
    }
}
