/*
 * Keeps typed references to the five views of the item_album_manual_v layout, plus the AlbumItemVM
 * they show. The views are the interval, item count and title text views, a LinearLayout container
 * and a SimpleDraweeView. Static inflate and bind methods create or attach a binding for that
 * layout. The ones without a component fill in DataBindingUtil's default component before passing
 * R.layout.item_album_manual_v on to ViewDataBinding. The subclass decides, through setViewModel,
 * which view gets which value.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.item.AlbumItemVM;

public abstract class ItemAlbumManualVBinding extends ViewDataBinding {
  @NonNull
  public final TextView albumInterval;

  @NonNull
  public final LinearLayout albumItemContainer;

  @NonNull
  public final TextView albumItemCount;

  @NonNull
  public final TextView albumName;

  @NonNull
  public final SimpleDraweeView thumbImage;

  /**
   * Stays null until setViewModel in the subclass stores a model, and getViewModel returns exactly
   * what was stored.
   */
  @Bindable
  protected AlbumItemVM mViewModel;

  /**
   * All five views come in already found in the inflated layout and are kept as final fields.
   */
  protected ItemAlbumManualVBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView albumInterval, LinearLayout albumItemContainer, TextView albumItemCount,
      TextView albumName, SimpleDraweeView thumbImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.albumInterval = albumInterval;
    this.albumItemContainer = albumItemContainer;
    this.albumItemCount = albumItemCount;
    this.albumName = albumName;
    this.thumbImage = thumbImage;
  }

  public abstract void setViewModel(@Nullable AlbumItemVM viewModel);

  @Nullable
  public AlbumItemVM getViewModel() {
    return mViewModel;
  }

  /**
   * When attachToParent is true the new root is added to parent; when false, parent only supplies
   * layout parameters.
   */
  @NonNull
  public static ItemAlbumManualVBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemAlbumManualVBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ItemAlbumManualVBinding>inflateInternal(inflater, R.layout.item_album_manual_v, parent, attachToParent, component);
  }

  /**
   * Uses no parent, so the root is neither attached nor given a container's layout parameters.
   */
  @NonNull
  public static ItemAlbumManualVBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemAlbumManualVBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemAlbumManualVBinding>inflateInternal(inflater, R.layout.item_album_manual_v, null, false, component);
  }

  /**
   * The view passed in must be the root of an item_album_manual_v layout.
   */
  public static ItemAlbumManualVBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAlbumManualVBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemAlbumManualVBinding)bind(component, view, R.layout.item_album_manual_v);
  }
}
