/*
 * Gives typed access to the toolbar, text field and RecyclerView of the activity_share_role_add
 * layout and holds the ShareRoleAddVM they display. The static inflate and bind factories create
 * or attach an instance for that layout. The abstract setViewModel is where a subclass stores the
 * model and schedules a refresh.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.ShareRoleAddVM;

@SuppressWarnings("unchecked")
public abstract class ActivityShareRoleAddBinding extends ViewDataBinding {
  @NonNull
  public final MaterialEditText autoCompleteText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  @Bindable
  protected ShareRoleAddVM mViewModel;

  /**
   * Stores the three views found in the inflated tree; _localFieldCount is how many observable
   * slots the base class reserves.
   */
  protected ActivityShareRoleAddBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MaterialEditText autoCompleteText, RecyclerView recyclerView,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.autoCompleteText = autoCompleteText;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(@Nullable ShareRoleAddVM viewModel);

  @Nullable
  public ShareRoleAddVM getViewModel() {
    return mViewModel;
  }

  /**
   * Inflates with the default component; root and attachToRoot act as in LayoutInflater, and the
   * four-argument variant takes a chosen component.
   */
  @NonNull
  public static ActivityShareRoleAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityShareRoleAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityShareRoleAddBinding>inflateInternal(inflater, R.layout.activity_share_role_add, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityShareRoleAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityShareRoleAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityShareRoleAddBinding>inflateInternal(inflater, R.layout.activity_share_role_add, null, false, component);
  }

  /**
   * Wraps a view already inflated from activity_share_role_add; the cast below narrows the general
   * result of the base bind to this type.
   */
  public static ActivityShareRoleAddBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityShareRoleAddBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityShareRoleAddBinding)bind(component, view, R.layout.activity_share_role_add);
  }
}
