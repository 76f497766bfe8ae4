/*
 * Gives typed access to the item_person_more_group layout's name and count text views and its
 * thumbnail, and holds the bound ImageGroupItemVM. The static inflate methods inflate that layout
 * and return its binding, with or without a parent, and bind returns the binding for a view
 * already built from it. Filling the views from the model is left to the subclass through
 * setViewModel.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.item.ImageGroupItemVM;

public abstract class ItemPersonMoreGroupBinding extends ViewDataBinding {
  @NonNull
  public final TextView groupItemCount;

  @NonNull
  public final TextView groupName;

  @NonNull
  public final SimpleDraweeView thumbImage;

  /**
   * Read back by getViewModel and by the subclass when it writes the group title and count into
   * the text views.
   */
  @Bindable
  protected ImageGroupItemVM mViewModel;

  /**
   * The subclass locates the views and passes them in; this class only keeps the references.
   */
  protected ItemPersonMoreGroupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView groupItemCount, TextView groupName, SimpleDraweeView thumbImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.groupItemCount = groupItemCount;
    this.groupName = groupName;
    this.thumbImage = thumbImage;
  }

  public abstract void setViewModel(@Nullable ImageGroupItemVM viewModel);

  @Nullable
  public ImageGroupItemVM getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ItemPersonMoreGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPersonMoreGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the new view is added to root at once. With false, root only lends
    // its layout params.
    return ViewDataBinding.<ItemPersonMoreGroupBinding>inflateInternal(inflater, R.layout.item_person_more_group, root, attachToRoot, component);
  }

  @NonNull
  public static ItemPersonMoreGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPersonMoreGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemPersonMoreGroupBinding>inflateInternal(inflater, R.layout.item_person_more_group, null, false, component);
  }

  public static ItemPersonMoreGroupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemPersonMoreGroupBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemPersonMoreGroupBinding)bind(component, view, R.layout.item_person_more_group);
  }
}
