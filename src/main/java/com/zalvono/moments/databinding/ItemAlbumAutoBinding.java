/*
 * Holds typed references to the views of the item_album_auto layout and the AlbumItemVM bound to
 * it, with static factories that either inflate that layout or attach to a view already inflated
 * from it. Each inflate and bind overload without a component argument passes DataBindingUtil's
 * default component to the overload that takes one. Those overloads then hand
 * R.layout.item_album_auto to ViewDataBinding. A subclass sets the view model and decides which
 * views it updates; this class only keeps the fields and the getter.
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
import com.zalvono.moments.viewmodel.item.AlbumItemVM;
import com.zalvono.moments.widget.SquareFrameLayout;

public abstract class ItemAlbumAutoBinding extends ViewDataBinding {
  @NonNull
  public final TextView albumName;

  @NonNull
  public final SquareFrameLayout autoAlbumThumbnailContainer;

  @NonNull
  public final View coverCollage;

  @NonNull
  public final SimpleDraweeView thumbImage;

  /**
   * Null until the subclass's setViewModel stores a model; getViewModel returns it exactly as
   * stored.
   */
  @Bindable
  protected AlbumItemVM mViewModel;

  /**
   * The four views arrive already located in the inflated layout and are stored as given;
   * _localFieldCount is the number of observable slots the subclass watches.
   */
  protected ItemAlbumAutoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView albumName, SquareFrameLayout autoAlbumThumbnailContainer, View coverCollage,
      SimpleDraweeView thumbImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.albumName = albumName;
    this.autoAlbumThumbnailContainer = autoAlbumThumbnailContainer;
    this.coverCollage = coverCollage;
    this.thumbImage = thumbImage;
  }

  public abstract void setViewModel(@Nullable AlbumItemVM viewModel);

  @Nullable
  public AlbumItemVM getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToParent true the inflated root is added to parent; with false, parent only
   * supplies layout parameters.
   */
  @NonNull
  public static ItemAlbumAutoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemAlbumAutoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ItemAlbumAutoBinding>inflateInternal(inflater, R.layout.item_album_auto, parent, attachToParent, component);
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout parameters from a
   * container.
   */
  @NonNull
  public static ItemAlbumAutoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemAlbumAutoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemAlbumAutoBinding>inflateInternal(inflater, R.layout.item_album_auto, null, false, component);
  }

  /**
   * The view must be the root of a view inflated from item_album_auto.
   */
  public static ItemAlbumAutoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAlbumAutoBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemAlbumAutoBinding)bind(component, view, R.layout.item_album_auto);
  }
}
