/*
 * Declares the avatar image, initial text and toolbar of R.layout.activity_person_profile together
 * with a PersonProfileVM slot, plus static factories that inflate that layout or bind an already
 * inflated view of it. A subclass supplies the views through the constructor and implements
 * setViewModel to apply the view model to them.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.PersonProfileVM;

public abstract class ActivityPersonProfileBinding extends ViewDataBinding {

    @Bindable
    protected PersonProfileVM mViewModel;
    public final SimpleDraweeView avatar;
    public final TextView avatarInitial;
    public final Toolbar toolbar;
    /**
     * localFieldCount sizes the base class's table of observed objects; the three views arrive
     * already located by the subclass.
     */
    protected ActivityPersonProfileBinding(Object bindingComponent, View root, int localFieldCount
        , SimpleDraweeView avatar
        , TextView avatarInitial
        , Toolbar toolbar
    ) {
        super(bindingComponent, root, localFieldCount);
        this.avatar = avatar;
        this.avatarInitial = avatarInitial;
        this.toolbar = toolbar;
    }
    /**
     * Null is allowed; the subclass stores, observes and rebinds the given view model.
     */
    public abstract void setViewModel(@Nullable PersonProfileVM viewModel);
    @Nullable
    public PersonProfileVM getViewModel() {
        return mViewModel;
    }
    /**
     * Uses the default DataBindingComponent; with attachToRoot true the new tree is added to root.
     */
    @NonNull
    public static ActivityPersonProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityPersonProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityPersonProfileBinding>inflateInternal(inflater, R.layout.activity_person_profile, root, attachToRoot, component);
    }
    @NonNull
    public static ActivityPersonProfileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and no attachment, using the given component.
     */
    @NonNull
    @Deprecated
    public static ActivityPersonProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ActivityPersonProfileBinding>inflateInternal(inflater, R.layout.activity_person_profile, null, false, component);
    }
    /**
     * The view must come from R.layout.activity_person_profile, since the overload below casts the
     * result to this binding type.
     */
    public static ActivityPersonProfileBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityPersonProfileBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityPersonProfileBinding)bind(component, view, R.layout.activity_person_profile);
    }
}
