/*
 * Holds typed references to the album screen's views, inflated from activity_album_content,
 * together with the AlbumContentVM they display. The static inflate and bind methods pass a layout
 * or an existing view to ViewDataBinding, which creates the concrete subclass; that subclass hands
 * each located view to the protected constructor. The view fields are fixed once constructed. The
 * subclass implements setViewModel, and getViewModel only reads the field it stores.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.AlbumContentVM;
import com.zalvono.moments.widget.fastscroll.FastScrollRecyclerView;

public abstract class ActivityAlbumContentBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Button btnAddPhoto;

  @NonNull
  public final FastScrollRecyclerView contentList;

  @NonNull
  public final ImageView emptyViewImage;

  @NonNull
  public final RelativeLayout loadingPanel;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAlbumName;

  @NonNull
  public final TextView tvShared;

  /**
   * Stays null until the subclass's setViewModel stores a model; getViewModel returns whatever was
   * stored last, including null.
   */
  @Bindable
  protected AlbumContentVM mViewModel;

  /**
   * _localFieldCount tells the base class how many observable objects the subclass will watch.
   * Each view argument has already been found in the inflated tree.
   */
  protected ActivityAlbumContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, Button btnAddPhoto, FastScrollRecyclerView contentList,
      ImageView emptyViewImage, RelativeLayout loadingPanel, SwipeRefreshLayout refreshLayout,
      Toolbar toolbar, TextView tvAlbumName, TextView tvShared) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.btnAddPhoto = btnAddPhoto;
    this.contentList = contentList;
    this.emptyViewImage = emptyViewImage;
    this.loadingPanel = loadingPanel;
    this.refreshLayout = refreshLayout;
    this.toolbar = toolbar;
    this.tvAlbumName = tvAlbumName;
    this.tvShared = tvShared;
  }

  /**
   * The subclass also registers for the model's change events and schedules a rebind, so callers
   * should set the model here rather than writing the field.
   */
  public abstract void setViewModel(@Nullable AlbumContentVM viewModel);

  @Nullable
  public AlbumContentVM getViewModel() {
    return mViewModel;
  }

  /**
   * Uses DataBindingUtil's default component. With attachToRoot true the inflated layout is added
   * to root, as with LayoutInflater.
   */
  @NonNull
  public static ActivityAlbumContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAlbumContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates activity_album_content and returns the binding created for its root
    // view.
    return ViewDataBinding.<ActivityAlbumContentBinding>inflateInternal(inflater, R.layout.activity_album_content, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAlbumContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAlbumContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a parent itself.
    return ViewDataBinding.<ActivityAlbumContentBinding>inflateInternal(inflater, R.layout.activity_album_content, null, false, component);
  }

  /**
   * For a view already inflated from activity_album_content, using the default component.
   */
  public static ActivityAlbumContentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAlbumContentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from activity_album_content, the layout id
    // passed to bind.
    return (ActivityAlbumContentBinding)bind(component, view, R.layout.activity_album_content);
  }
}
