/*
 * Declares the bindable surface of the set-person-name screen: three view fields, a
 * SetPersonNameVM held in mViewModel, and static factories that inflate or bind the
 * activity_set_person_name layout. setViewModel is abstract, so the concrete subclass decides how
 * a new model reaches the views.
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
import com.zalvono.moments.viewmodel.SetPersonNameVM;

public abstract class ActivitySetPersonNameBinding extends ViewDataBinding {
  @Bindable
  protected SetPersonNameVM mViewModel;

  @NonNull
  public final MaterialEditText autoCompleteText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * _localFieldCount tells the base class how many observable fields to track; the three views
   * arrive already located by the subclass.
   */
  protected ActivitySetPersonNameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialEditText autoCompleteText, RecyclerView recyclerView, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.autoCompleteText = autoCompleteText;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(@Nullable SetPersonNameVM viewModel);

  @Nullable
  public SetPersonNameVM getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the app-wide default binding component. With attachToRoot false, root only supplies
   * layout parameters and the inflated view is not added to it.
   */
  @NonNull
  public static ActivitySetPersonNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_set_person_name, root,
   *     attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ActivitySetPersonNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySetPersonNameBinding>inflateInternal(inflater, R.layout.activity_set_person_name, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, using the default component.
   */
  @NonNull
  public static ActivitySetPersonNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_set_person_name, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ActivitySetPersonNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySetPersonNameBinding>inflateInternal(inflater, R.layout.activity_set_person_name, null, false, component);
  }

  /**
   * Wraps an already inflated view of this layout, using the default component.
   */
  public static ActivitySetPersonNameBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ActivitySetPersonNameBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitySetPersonNameBinding)bind(component, view, R.layout.activity_set_person_name);
  }
}
