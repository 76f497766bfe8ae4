/*
 * Holds typed references to the views of the shared-with-me album screen, inflated from
 * activity_album_shared_with_me_content, together with the AlbumSharedWithMeContentVM they show.
 * The static inflate and bind methods let ViewDataBinding build the concrete subclass, which
 * passes each located view to the protected constructor. Unlike the owner's album screen, the
 * empty-state container is exposed here as emptyView, and there is no loading panel or shared
 * label.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.zalvono.moments.viewmodel.AlbumSharedWithMeContentVM;

public abstract class ActivityAlbumSharedWithMeContentBinding extends ViewDataBinding {
  @NonNull
  public final Button btnAddPhoto;

  @NonNull
  public final RecyclerView contentList;

  @NonNull
  public final NestedScrollView emptyView;

  @NonNull
  public final ImageView emptyViewImage;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAlbumName;

  /**
   * Null until the subclass's setViewModel stores a model; getViewModel only returns this field.
   */
  @Bindable
  protected AlbumSharedWithMeContentVM mViewModel;

  /**
   * _localFieldCount is the number of observable objects the subclass watches. The views arrive
   * already found in the inflated tree and are fixed from here on.
   */
  protected ActivityAlbumSharedWithMeContentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnAddPhoto, RecyclerView contentList, NestedScrollView emptyView,
      ImageView emptyViewImage, SwipeRefreshLayout refreshLayout, Toolbar toolbar,
      TextView tvAlbumName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddPhoto = btnAddPhoto;
    this.contentList = contentList;
    this.emptyView = emptyView;
    this.emptyViewImage = emptyViewImage;
    this.refreshLayout = refreshLayout;
    this.toolbar = toolbar;
    this.tvAlbumName = tvAlbumName;
  }

  /**
   * The subclass also registers for the model's change events and schedules a rebind, so the field
   * should not be written directly.
   */
  public abstract void setViewModel(@Nullable AlbumSharedWithMeContentVM viewModel);

  @Nullable
  public AlbumSharedWithMeContentVM getViewModel() {
    return mViewModel;
  }

  /**
   * Uses DataBindingUtil's default component. attachToRoot follows LayoutInflater's meaning and
   * adds the layout to root when true.
   */
  @NonNull
  public static ActivityAlbumSharedWithMeContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAlbumSharedWithMeContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates activity_album_shared_with_me_content and returns the binding for
    // its root view.
    return ViewDataBinding.<ActivityAlbumSharedWithMeContentBinding>inflateInternal(inflater, R.layout.activity_album_shared_with_me_content, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAlbumSharedWithMeContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAlbumSharedWithMeContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached with no parent, so the caller must place the returned root view itself.
    return ViewDataBinding.<ActivityAlbumSharedWithMeContentBinding>inflateInternal(inflater, R.layout.activity_album_shared_with_me_content, null, false, component);
  }

  /**
   * Binds a view that was already inflated from this layout, using the default component.
   */
  public static ActivityAlbumSharedWithMeContentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAlbumSharedWithMeContentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only when the view came from activity_album_shared_with_me_content.
    return (ActivityAlbumSharedWithMeContentBinding)bind(component, view, R.layout.activity_album_shared_with_me_content);
  }
}
