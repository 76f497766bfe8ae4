/*
 * Holds typed references to the views of the image group list screen, inflated from
 * activity_image_group_list, together with the ImageGroupListVM bound to them. The static inflate
 * and bind methods ask ViewDataBinding to build the concrete subclass, which passes each located
 * view to the protected constructor. After construction the view fields are fixed, and only the
 * view model can change.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.ImageGroupListVM;

public abstract class ActivityImageGroupListBinding extends ViewDataBinding {
  @NonNull
  public final NestedScrollView emptyView;

  @NonNull
  public final ImageView emptyViewImage;

  @NonNull
  public final RecyclerView imageGroupList;

  @NonNull
  public final RelativeLayout loadingPanel;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Null until the subclass's setViewModel stores a model; getViewModel returns this field as is.
   */
  @Bindable
  protected ImageGroupListVM mViewModel;

  /**
   * _localFieldCount is the number of observable objects the subclass watches. The six view
   * arguments have already been found in the inflated tree.
   */
  protected ActivityImageGroupListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, NestedScrollView emptyView, ImageView emptyViewImage,
      RecyclerView imageGroupList, RelativeLayout loadingPanel, SwipeRefreshLayout refreshLayout,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyView = emptyView;
    this.emptyViewImage = emptyViewImage;
    this.imageGroupList = imageGroupList;
    this.loadingPanel = loadingPanel;
    this.refreshLayout = refreshLayout;
    this.toolbar = toolbar;
  }

  /**
   * Declared here and implemented by the subclass; callers set the model through this method
   * rather than the field.
   */
  public abstract void setViewModel(@Nullable ImageGroupListVM viewModel);

  @Nullable
  public ImageGroupListVM getViewModel() {
    return mViewModel;
  }

  /**
   * Uses DataBindingUtil's default component. With attachToRoot true the inflated layout is added
   * to root, as LayoutInflater does.
   */
  @NonNull
  public static ActivityImageGroupListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityImageGroupListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates activity_image_group_list and returns the binding for its root
    // view.
    return ViewDataBinding.<ActivityImageGroupListBinding>inflateInternal(inflater, R.layout.activity_image_group_list, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityImageGroupListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityImageGroupListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller adds the returned root view
    // itself.
    return ViewDataBinding.<ActivityImageGroupListBinding>inflateInternal(inflater, R.layout.activity_image_group_list, null, false, component);
  }

  /**
   * Binds a view that was already inflated from activity_image_group_list, using the default
   * component.
   */
  public static ActivityImageGroupListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityImageGroupListBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from activity_image_group_list, the layout id
    // passed to bind.
    return (ActivityImageGroupListBinding)bind(component, view, R.layout.activity_image_group_list);
  }
}
