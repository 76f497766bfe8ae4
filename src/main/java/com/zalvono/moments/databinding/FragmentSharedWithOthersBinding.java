/*
 * Holds typed references to the views of the fragment_shared_with_others layout and the
 * SharedWithOthersVM they display. Its static inflate and bind methods turn a layout or an
 * existing view into an instance of this type, and a concrete subclass supplies setViewModel and
 * the binding logic.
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
import com.zalvono.moments.viewmodel.SharedWithOthersVM;

/**
 * Every view field is final and assigned once in the constructor, so the references stay fixed for
 * the life of the binding.
 */
public abstract class FragmentSharedWithOthersBinding extends ViewDataBinding {
  @NonNull
  public final Button btnUploadPhoto;

  @NonNull
  public final NestedScrollView emptyView;

  @NonNull
  public final ImageView emptyViewImage;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView sharedWithOthersList;

  /**
   * Read by getViewModel and written only by the subclass's setViewModel, so it is null until a
   * view model is set.
   */
  @Bindable
  protected SharedWithOthersVM mViewModel;

  /**
   * The subclass passes the views in exactly this parameter order, and _localFieldCount sets how
   * many observable slots the base class reserves.
   */
  protected FragmentSharedWithOthersBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnUploadPhoto, NestedScrollView emptyView,
      ImageView emptyViewImage, SwipeRefreshLayout refreshLayout,
      RecyclerView sharedWithOthersList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnUploadPhoto = btnUploadPhoto;
    this.emptyView = emptyView;
    this.emptyViewImage = emptyViewImage;
    this.refreshLayout = refreshLayout;
    this.sharedWithOthersList = sharedWithOthersList;
  }

  public abstract void setViewModel(@Nullable SharedWithOthersVM viewModel);

  @Nullable
  public SharedWithOthersVM getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentSharedWithOthersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSharedWithOthersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the inflated view is
    // returned unattached.
    return ViewDataBinding.<FragmentSharedWithOthersBinding>inflateInternal(inflater, R.layout.fragment_shared_with_others, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSharedWithOthersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSharedWithOthersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null root and false means the inflated view has no parent and no layout parameters
    // from one.
    return ViewDataBinding.<FragmentSharedWithOthersBinding>inflateInternal(inflater, R.layout.fragment_shared_with_others, null, false, component);
  }

  public static FragmentSharedWithOthersBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSharedWithOthersBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated view of this layout, and the cast assumes the view came from
    // fragment_shared_with_others.
    return (FragmentSharedWithOthersBinding)bind(component, view, R.layout.fragment_shared_with_others);
  }
}
