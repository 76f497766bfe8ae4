/*
 * Base type for the timeline fragment's binding. It holds the five views the layout exposes and
 * the @Bindable view model field. Its static factories inflate or bind the fragment_timeline
 * layout through the data binding library, which returns the concrete implementation.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.R;

public abstract class FragmentTimelineBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final com.facebook.drawee.view.SimpleDraweeView animateImageFront;

  @NonNull
  public final android.widget.Button btnUploadPhoto;

  @NonNull
  public final android.widget.RelativeLayout loadingPanel;

  @NonNull
  public final com.zalvono.moments.widget.fastscroll.StickyHeaderRecyclerView photoList;

  @NonNull
  public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout;

  /**
   * Set only through the abstract setViewModel. getViewModel returns it, and it is null until a
   * model is set.
   */
  @Bindable
  protected com.zalvono.moments.viewmodel.TimelineFragmentVM mViewModel;

  protected FragmentTimelineBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                    com.facebook.drawee.view.SimpleDraweeView animateImageFront,
                                    android.widget.Button btnUploadPhoto,
                                    android.widget.RelativeLayout loadingPanel,
                                    com.zalvono.moments.widget.fastscroll.StickyHeaderRecyclerView photoList,
                                    androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout) {
    // The local field count is passed to the base class, which uses it to size its table of
    // tracked observable fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.animateImageFront = animateImageFront;
    this.btnUploadPhoto = btnUploadPhoto;
    this.loadingPanel = loadingPanel;
    this.photoList = photoList;
    this.refreshLayout = refreshLayout;
  }

  public abstract void setViewModel(@Nullable com.zalvono.moments.viewmodel.TimelineFragmentVM viewModel);

  @Nullable
  public com.zalvono.moments.viewmodel.TimelineFragmentVM getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the library's default binding component. attachToRoot decides whether the
    // inflated view is added to root.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTimelineBinding>inflateInternal(inflater, R.layout.fragment_timeline, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTimelineBinding inflate(@NonNull LayoutInflater inflater) {
    // There is no parent, so the delegated overload passes null and false, and the layout's root
    // view is not attached anywhere.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentTimelineBinding>inflateInternal(inflater, R.layout.fragment_timeline, null, false, component);
  }

  @NonNull
  public static FragmentTimelineBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTimelineBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from fragment_timeline, the layout id passed here.
    return (FragmentTimelineBinding)bind(component, view, R.layout.fragment_timeline);
  }
}
