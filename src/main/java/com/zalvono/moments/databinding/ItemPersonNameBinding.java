/*
 * Exposes the avatar, the enclosing LinearLayout and the name text view of the item_person_name
 * layout, and holds the bound ImageGroupItemVM. Callers inflate the layout through the static
 * inflate methods, or wrap a view already built from it with bind. They then give it a model
 * through setViewModel, which a concrete subclass implements to fill the views.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.item.ImageGroupItemVM;

public abstract class ItemPersonNameBinding extends ViewDataBinding {
  @NonNull
  public final SimpleDraweeView personAvatar;

  @NonNull
  public final LinearLayout personLayout;

  @NonNull
  public final TextView personName;

  /**
   * getViewModel returns whatever value was last stored here, or null if none was.
   */
  @Bindable
  protected ImageGroupItemVM mViewModel;

  /**
   * _localFieldCount is the number of observable objects the base class can watch for this layout.
   */
  protected ItemPersonNameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SimpleDraweeView personAvatar, LinearLayout personLayout, TextView personName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.personAvatar = personAvatar;
    this.personLayout = personLayout;
    this.personName = personName;
  }

  public abstract void setViewModel(@Nullable ImageGroupItemVM viewModel);

  @Nullable
  public ImageGroupItemVM getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ItemPersonNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the component overload, using the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPersonNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemPersonNameBinding>inflateInternal(inflater, R.layout.item_person_name, root, attachToRoot, component);
  }

  @NonNull
  public static ItemPersonNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPersonNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and false inflate the layout detached from any parent.
    return ViewDataBinding.<ItemPersonNameBinding>inflateInternal(inflater, R.layout.item_person_name, null, false, component);
  }

  public static ItemPersonNameBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemPersonNameBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemPersonNameBinding)bind(component, view, R.layout.item_person_name);
  }
}
