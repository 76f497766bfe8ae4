/*
 * Holds typed references to the views of the activity_search layout and the SearchVM variable the
 * layout is bound to. Screens get an instance through the static factories: each short overload
 * fills in DataBindingUtil's default component and passes it to the deprecated overload. That
 * overload either inflates R.layout.activity_search through ViewDataBinding.inflateInternal or
 * binds an already inflated view. setViewModel is left abstract for a subclass to implement, while
 * getViewModel only reads the protected field.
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
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.SearchVM;
import com.zalvono.moments.widget.fastscroll.FastScrollRecyclerView;

/**
 * Binding for the activity_search layout; each public field is a view from that layout.
 */
public abstract class ActivitySearchBinding extends ViewDataBinding {
  @NonNull
  public final Button btnUploadPhoto;

  @NonNull
  public final NestedScrollView emptyView;

  @NonNull
  public final ImageView emptyViewImage;

  @NonNull
  public final RelativeLayout loadingPanel;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SearchView searchText;

  @NonNull
  public final FastScrollRecyclerView timelineList;

  @NonNull
  public final Toolbar toolbar;

  @Bindable
  protected SearchVM mViewModel;

  /**
   * _localFieldCount is passed unchanged to ViewDataBinding. Each view argument is kept in the
   * final field of the same name.
   */
  protected ActivitySearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnUploadPhoto,
      NestedScrollView emptyView,
      ImageView emptyViewImage,
      RelativeLayout loadingPanel,
      RecyclerView recyclerView,
      SearchView searchText,
      FastScrollRecyclerView timelineList,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnUploadPhoto = btnUploadPhoto;
    this.emptyView = emptyView;
    this.emptyViewImage = emptyViewImage;
    this.loadingPanel = loadingPanel;
    this.recyclerView = recyclerView;
    this.searchText = searchText;
    this.timelineList = timelineList;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(@Nullable SearchVM viewModel);

  @Nullable
  public SearchVM getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToParent false, parent only supplies layout params for the root, and the caller
   * adds the view itself.
   */
  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ActivitySearchBinding>inflateInternal(inflater, R.layout.activity_search, parent, attachToParent, component);
  }

  /**
   * No parent is given, so layout_ attributes on the root of activity_search have nothing to
   * resolve against until the view is attached.
   */
  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySearchBinding>inflateInternal(inflater, R.layout.activity_search, null, false, component);
  }

  /**
   * The view must come from activity_search, because the overload below casts the result to this
   * type.
   */
  public static ActivitySearchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySearchBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the binding found for R.layout.activity_search is of this type.
    return (ActivitySearchBinding)bind(component, view, R.layout.activity_search);
  }
}
