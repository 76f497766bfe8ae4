/*
 * Gives typed access to the one RecyclerView of the item_album_auto_h layout and offers static
 * factories to inflate or bind it. Each plain factory adds DataBindingUtil's default component and
 * hands off to the deprecated overload, which names R.layout.item_album_auto_h. The layout
 * declares no variable, so there is neither a getter nor a setter for one.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.moments.R;

/**
 * Binding for the item_album_auto_h layout, the horizontal row of auto albums; it has no variable.
 */
public abstract class ItemAlbumAutoHBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView autoAlbumList;

  /**
   * autoAlbumList is stored as given and is the only view exposed.
   */
  protected ItemAlbumAutoHBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView autoAlbumList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.autoAlbumList = autoAlbumList;
  }

  /**
   * Only an inflate with a parent is offered here. attachToParent decides whether the root is
   * added to parent right away.
   */
  @NonNull
  public static ItemAlbumAutoHBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemAlbumAutoHBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ItemAlbumAutoHBinding>inflateInternal(inflater, R.layout.item_album_auto_h, parent, attachToParent, component);
  }

  /**
   * The view has to be the root of item_album_auto_h for the cast in the next overload to succeed.
   */
  public static ItemAlbumAutoHBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAlbumAutoHBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemAlbumAutoHBinding)bind(component, view, R.layout.item_album_auto_h);
  }
}
