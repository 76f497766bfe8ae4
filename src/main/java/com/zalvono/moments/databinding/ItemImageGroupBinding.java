/*
 * Holds typed references to the item_image_group layout's item count and name text views, its
 * LinearLayout container and its SimpleDraweeView, together with the ImageGroupItemVM bound to
 * them. Static inflate and bind methods create a binding, either by inflating that layout or by
 * attaching to its existing root. Each overload without a component passes DataBindingUtil's
 * default component on, and the remaining ones hand R.layout.item_image_group to ViewDataBinding.
 * setViewModel is abstract, so a subclass defines how the model reaches the views.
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

public abstract class ItemImageGroupBinding extends ViewDataBinding {
  @NonNull
  public final TextView groupItemCount;

  @NonNull
  public final TextView groupName;

  @NonNull
  public final LinearLayout itemContainer;

  @NonNull
  public final SimpleDraweeView thumbImage;

  /**
   * Null until a subclass's setViewModel stores a model; getViewModel hands back the stored
   * reference.
   */
  @Bindable
  protected ImageGroupItemVM mViewModel;

  /**
   * The four views are received already located and kept as final, non-null fields.
   */
  protected ItemImageGroupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView groupItemCount, TextView groupName, LinearLayout itemContainer,
      SimpleDraweeView thumbImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.groupItemCount = groupItemCount;
    this.groupName = groupName;
    this.itemContainer = itemContainer;
    this.thumbImage = thumbImage;
  }

  public abstract void setViewModel(@Nullable ImageGroupItemVM viewModel);

  @Nullable
  public ImageGroupItemVM getViewModel() {
    return mViewModel;
  }

  /**
   * attachToParent true adds the root to parent; false only uses parent for layout parameters.
   */
  @NonNull
  public static ItemImageGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemImageGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ItemImageGroupBinding>inflateInternal(inflater, R.layout.item_image_group, parent, attachToParent, component);
  }

  /**
   * No parent is used, so the root is returned detached.
   */
  @NonNull
  public static ItemImageGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemImageGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemImageGroupBinding>inflateInternal(inflater, R.layout.item_image_group, null, false, component);
  }

  /**
   * Expects the root view of an item_image_group layout.
   */
  public static ItemImageGroupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemImageGroupBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemImageGroupBinding)bind(component, view, R.layout.item_image_group);
  }
}
