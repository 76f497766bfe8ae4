/*
 * Declares the view references and the bindable SharedWithMeVM for the fragment_shared_with_me
 * layout: an upload button, an empty view with its image, a refresh layout and a list. It also
 * provides static inflate and bind entry points, each resolving to that layout with the default
 * binding component unless one is given. A concrete subclass provides setViewModel and the code
 * that moves model values into these views.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.SharedWithMeVM;

public abstract class FragmentSharedWithMeBinding extends ViewDataBinding {
  @NonNull
  public final Button btnUploadPhoto;

  @NonNull
  public final NestedScrollView emptyView;

  @NonNull
  public final ImageView emptyViewImage;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView sharedWithMeList;

  /**
   * Returned by getViewModel; null until a subclass's setViewModel stores a model.
   */
  @Bindable
  protected SharedWithMeVM mViewModel;

  /**
   * The subclass passes the views it casts from its bindings array, in this parameter order, and
   * the number of observables it watches.
   */
  protected FragmentSharedWithMeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnUploadPhoto, NestedScrollView emptyView,
      ImageView emptyViewImage, SwipeRefreshLayout refreshLayout, RecyclerView sharedWithMeList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnUploadPhoto = btnUploadPhoto;
    this.emptyView = emptyView;
    this.emptyViewImage = emptyViewImage;
    this.refreshLayout = refreshLayout;
    this.sharedWithMeList = sharedWithMeList;
  }

  public abstract void setViewModel(@Nullable SharedWithMeVM viewModel);

  @Nullable
  public SharedWithMeVM getViewModel() {
    return mViewModel;
  }

  /**
   * When attachToRoot is false, root is used only for the inflated view's layout parameters.
   */
  @NonNull
  public static FragmentSharedWithMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSharedWithMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSharedWithMeBinding>inflateInternal(inflater, R.layout.fragment_shared_with_me, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSharedWithMeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent, so the view is never attached.
   */
  @NonNull
  @Deprecated
  public static FragmentSharedWithMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSharedWithMeBinding>inflateInternal(inflater, R.layout.fragment_shared_with_me, null, false, component);
  }

  public static FragmentSharedWithMeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Expects view to be the root of an inflated fragment_shared_with_me layout; the base result is
   * cast to this type.
   */
  @Deprecated
  public static FragmentSharedWithMeBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentSharedWithMeBinding)bind(component, view, R.layout.fragment_shared_with_me);
  }
}
