/*
 * Holds the title TextView and SimpleDraweeView of the item_album_manual_h layout, together with
 * the AlbumItemVM shown in them. It also offers static factories that inflate that layout or bind
 * an existing root view. Overloads without a component use DataBindingUtil's default component and
 * forward to the variants that pass R.layout.item_album_manual_h to ViewDataBinding. Setting the
 * model is left to the subclass.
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

public abstract class ItemAlbumManualHBinding extends ViewDataBinding {
  @NonNull
  public final TextView albumName;

  @NonNull
  public final SimpleDraweeView thumbImage;

  /**
   * Null until the subclass's setViewModel stores a model; getViewModel returns it as stored.
   */
  @Bindable
  protected AlbumItemVM mViewModel;

  /**
   * _localFieldCount tells ViewDataBinding how many observable slots the subclass will register.
   */
  protected ItemAlbumManualHBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView albumName, SimpleDraweeView thumbImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.albumName = albumName;
    this.thumbImage = thumbImage;
  }

  public abstract void setViewModel(@Nullable AlbumItemVM viewModel);

  @Nullable
  public AlbumItemVM getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToParent false the root is returned unattached, and parent only supplies layout
   * parameters.
   */
  @NonNull
  public static ItemAlbumManualHBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemAlbumManualHBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ItemAlbumManualHBinding>inflateInternal(inflater, R.layout.item_album_manual_h, parent, attachToParent, component);
  }

  @NonNull
  public static ItemAlbumManualHBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemAlbumManualHBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemAlbumManualHBinding>inflateInternal(inflater, R.layout.item_album_manual_h, null, false, component);
  }

  /**
   * Expects the root view of an inflated item_album_manual_h layout.
   */
  public static ItemAlbumManualHBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAlbumManualHBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemAlbumManualHBinding)bind(component, view, R.layout.item_album_manual_h);
  }
}
