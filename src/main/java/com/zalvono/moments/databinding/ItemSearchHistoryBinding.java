/*
 * Keeps typed references to the views of one search-history row in item_search_history, plus its
 * SearchHistoryItemVM. Static inflate and bind factories produce instances. The overloads without
 * a component pass DataBindingUtil's default one to the deprecated variants, which work against
 * R.layout.item_search_history. The setter for the view model is abstract, while the getter reads
 * the protected field directly.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.item.SearchHistoryItemVM;

/**
 * Binding for the item_search_history layout; each public field is a view from that layout.
 */
public abstract class ItemSearchHistoryBinding extends ViewDataBinding {
  @NonNull
  public final Button delete;

  @NonNull
  public final Space middleSpace;

  @NonNull
  public final ImageView searchHistoryIcon;

  @NonNull
  public final TextView searchHistoryKeyword;

  @NonNull
  public final LinearLayout searchHistoryLayout;

  @NonNull
  public final RelativeLayout swipeContainer;

  @Bindable
  protected SearchHistoryItemVM mViewModel;

  /**
   * The six views are stored as passed. The local field count goes to ViewDataBinding unchanged.
   */
  protected ItemSearchHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button delete,
      Space middleSpace,
      ImageView searchHistoryIcon,
      TextView searchHistoryKeyword,
      LinearLayout searchHistoryLayout,
      RelativeLayout swipeContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.delete = delete;
    this.middleSpace = middleSpace;
    this.searchHistoryIcon = searchHistoryIcon;
    this.searchHistoryKeyword = searchHistoryKeyword;
    this.searchHistoryLayout = searchHistoryLayout;
    this.swipeContainer = swipeContainer;
  }

  public abstract void setViewModel(@Nullable SearchHistoryItemVM viewModel);

  @Nullable
  public SearchHistoryItemVM getViewModel() {
    return mViewModel;
  }

  /**
   * When a parent is given and attachToParent is false, the row gets the parent's layout params
   * but is not added, as a RecyclerView adapter needs.
   */
  @NonNull
  public static ItemSearchHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemSearchHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ItemSearchHistoryBinding>inflateInternal(inflater, R.layout.item_search_history, parent, attachToParent, component);
  }

  /**
   * Inflates with no parent and without attaching, through the component overload below.
   */
  @NonNull
  public static ItemSearchHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemSearchHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemSearchHistoryBinding>inflateInternal(inflater, R.layout.item_search_history, null, false, component);
  }

  /**
   * Binds a view that was already inflated from item_search_history.
   */
  public static ItemSearchHistoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSearchHistoryBinding bind(@NonNull View view, @Nullable Object component) {
    // The result of the generic bind is cast, so a view from another layout would fail here.
    return (ItemSearchHistoryBinding)bind(component, view, R.layout.item_search_history);
  }
}
