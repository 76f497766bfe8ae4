/*
 * Declares the view references and the bindable AlbumListFragmentVM for the fragment_album_list
 * layout, plus static inflate and bind entry points. All of them resolve to that layout and use
 * the default binding component unless one is given. The concrete subclass supplies setViewModel
 * and the rebinding.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.AlbumListFragmentVM;

public abstract class FragmentAlbumListBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView manualAlbumList;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  /**
   * Read by getViewModel; null until the subclass's setViewModel stores a model.
   */
  @Bindable
  protected AlbumListFragmentVM mViewModel;

  protected FragmentAlbumListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView manualAlbumList, SwipeRefreshLayout refreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.manualAlbumList = manualAlbumList;
    this.refreshLayout = refreshLayout;
  }

  public abstract void setViewModel(@Nullable AlbumListFragmentVM viewModel);

  @Nullable
  public AlbumListFragmentVM getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToRoot false, root only provides layout parameters for the inflated view.
   */
  @NonNull
  public static FragmentAlbumListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAlbumListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentAlbumListBinding>inflateInternal(inflater, R.layout.fragment_album_list, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAlbumListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The parentless overloads end here: no root is given, so the view is never attached.
   */
  @NonNull
  @Deprecated
  public static FragmentAlbumListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentAlbumListBinding>inflateInternal(inflater, R.layout.fragment_album_list, null, false, component);
  }

  public static FragmentAlbumListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Expects view to be the root of an inflated fragment_album_list layout; the base result is cast
   * to this type.
   */
  @Deprecated
  public static FragmentAlbumListBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentAlbumListBinding)bind(component, view, R.layout.fragment_album_list);
  }
}
