/*
 * Gives typed access to the views of the item_manual_album_header layout (a cover image, the album
 * name, date, item count and shared label) and holds the bound AlbumItemVM. The static inflate
 * methods build the view tree and the binding in one step, while bind wraps a view already built
 * from that layout. Each of them passes the layout id and a binding component to ViewDataBinding.
 * The subclass fills the view fields and applies the model through setViewModel.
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

public abstract class ItemManualAlbumHeaderBinding extends ViewDataBinding {
  @NonNull
  public final SimpleDraweeView cover;

  @NonNull
  public final TextView tvAlbumName;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvItemCount;

  @NonNull
  public final TextView tvShared;

  /**
   * Last model handed to setViewModel. It is read by getViewModel and by the subclass when it
   * copies values into the views.
   */
  @Bindable
  protected AlbumItemVM mViewModel;

  /**
   * _localFieldCount tells the base class how many observable slots to reserve for change
   * listeners.
   */
  protected ItemManualAlbumHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SimpleDraweeView cover, TextView tvAlbumName, TextView tvDate, TextView tvItemCount,
      TextView tvShared) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cover = cover;
    this.tvAlbumName = tvAlbumName;
    this.tvDate = tvDate;
    this.tvItemCount = tvItemCount;
    this.tvShared = tvShared;
  }

  public abstract void setViewModel(@Nullable AlbumItemVM viewModel);

  @Nullable
  public AlbumItemVM getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ItemManualAlbumHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemManualAlbumHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params and the returned view is not added
    // to it.
    return ViewDataBinding.<ItemManualAlbumHeaderBinding>inflateInternal(inflater, R.layout.item_manual_album_header, root, attachToRoot, component);
  }

  @NonNull
  public static ItemManualAlbumHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemManualAlbumHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the new root view gets no layout params from a container and is returned
    // detached.
    return ViewDataBinding.<ItemManualAlbumHeaderBinding>inflateInternal(inflater, R.layout.item_manual_album_header, null, false, component);
  }

  public static ItemManualAlbumHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemManualAlbumHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemManualAlbumHeaderBinding)bind(component, view, R.layout.item_manual_album_header);
  }
}
