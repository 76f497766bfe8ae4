/*
 * Abstract data-binding class for the smart-content list screen, holding the app bar, upload
 * button, empty-state views, loading panel, pull-to-refresh layout, fast-scroll list and toolbar,
 * plus a bindable SmartContentVM. The static inflate and bind methods create or wrap the
 * R.layout.activity_smart_content view tree through ViewDataBinding, using the default component
 * unless one is passed. A subclass must implement setViewModel.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.SmartContentVM;
import com.zalvono.moments.widget.fastscroll.FastScrollRecyclerView;

public abstract class ActivitySmartContentBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Button btnUploadPhoto;

  @NonNull
  public final NestedScrollView emptyView;

  @NonNull
  public final ImageView emptyViewImage;

  @NonNull
  public final RelativeLayout loadingPanel;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final FastScrollRecyclerView timelineList;

  @NonNull
  public final Toolbar toolbar;

  @Bindable
  protected SmartContentVM mViewModel;

  /**
   * Each view argument is stored in the field of the same name, so callers must pass them in this
   * exact order.
   */
  protected ActivitySmartContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, Button btnUploadPhoto, NestedScrollView emptyView,
      ImageView emptyViewImage, RelativeLayout loadingPanel, SwipeRefreshLayout refreshLayout,
      FastScrollRecyclerView timelineList, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.btnUploadPhoto = btnUploadPhoto;
    this.emptyView = emptyView;
    this.emptyViewImage = emptyViewImage;
    this.loadingPanel = loadingPanel;
    this.refreshLayout = refreshLayout;
    this.timelineList = timelineList;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(@Nullable SmartContentVM viewModel);

  @Nullable
  public SmartContentVM getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToRoot false the root only supplies layout parameters, and the caller must add the
   * returned root view itself.
   */
  @NonNull
  public static ActivitySmartContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySmartContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySmartContentBinding>inflateInternal(inflater, R.layout.activity_smart_content, root, attachToRoot, component);
  }

  /**
   * No parent is used, so the root view gets no parent layout parameters and stays unattached.
   */
  @NonNull
  public static ActivitySmartContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySmartContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySmartContentBinding>inflateInternal(inflater, R.layout.activity_smart_content, null, false, component);
  }

  /**
   * Wraps an existing view tree; the base bind's result is cast, so the view must come from
   * activity_smart_content.
   */
  public static ActivitySmartContentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySmartContentBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitySmartContentBinding)bind(component, view, R.layout.activity_smart_content);
  }
}
