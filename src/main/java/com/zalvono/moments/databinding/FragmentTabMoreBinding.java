/*
 * Holds typed references to every view in the fragment_tab_more layout, covering account details,
 * avatar, upload status and progress, photo backup and source rows, and the settings, help and
 * logout rows, plus the TabMoreFragmentVM they show. The static inflate overloads create the
 * layout with or without a parent and an explicit binding component. The bind overloads wrap a
 * view that already exists. A concrete subclass implements setViewModel and decides how view-model
 * values reach these views.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.TabMoreFragmentVM;
import com.zalvono.moments.widget.SquareFrameLayout;

/**
 * All view fields are final and non-null by annotation, set once by the constructor and never
 * reassigned.
 */
public abstract class FragmentTabMoreBinding extends ViewDataBinding {
  @NonNull
  public final TextView accountAddress;

  @NonNull
  public final TextView accountName;

  @NonNull
  public final SimpleDraweeView avatar;

  @NonNull
  public final TextView avatarInitial;

  @NonNull
  public final LinearLayout helpLayout;

  @NonNull
  public final SimpleDraweeView ivUploadStatusIcon;

  @NonNull
  public final SimpleDraweeView ivUploadingPhoto;

  @NonNull
  public final LinearLayout logoutLayout;

  @NonNull
  public final ProgressBar pbFileProgress;

  @NonNull
  public final SquareFrameLayout photoBackupImageLayout;

  @NonNull
  public final LinearLayout photoBackupStatusLayout;

  @NonNull
  public final TextView photoBackupStatusSubtitle;

  @NonNull
  public final TextView photoBackupStatusTitle;

  @NonNull
  public final LinearLayout photoSourceLayout;

  @NonNull
  public final TextView photoSourceText;

  @NonNull
  public final LinearLayout photoSourceView;

  @NonNull
  public final LinearLayout settingsLayout;

  @NonNull
  public final TextView tvItemCount;

  @NonNull
  public final LinearLayout uploadQueueLayout;

  /**
   * Marked bindable so changes announced for it can be observed; it is null until the subclass's
   * setViewModel stores a value, and getViewModel returns it as is.
   */
  @Bindable
  protected TabMoreFragmentVM mViewModel;

  /**
   * The subclass must pass its views in this exact order, because several parameters share a type,
   * such as TextView, LinearLayout or SimpleDraweeView, and a swap would still compile but assign
   * views to the wrong fields.
   */
  protected FragmentTabMoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView accountAddress, TextView accountName, SimpleDraweeView avatar,
      TextView avatarInitial, LinearLayout helpLayout, SimpleDraweeView ivUploadStatusIcon,
      SimpleDraweeView ivUploadingPhoto, LinearLayout logoutLayout, ProgressBar pbFileProgress,
      SquareFrameLayout photoBackupImageLayout, LinearLayout photoBackupStatusLayout,
      TextView photoBackupStatusSubtitle, TextView photoBackupStatusTitle,
      LinearLayout photoSourceLayout, TextView photoSourceText, LinearLayout photoSourceView,
      LinearLayout settingsLayout, TextView tvItemCount, LinearLayout uploadQueueLayout) {
    // _localFieldCount tells the base class how many observable slots the subclass will register.
    super(_bindingComponent, _root, _localFieldCount);
    this.accountAddress = accountAddress;
    this.accountName = accountName;
    this.avatar = avatar;
    this.avatarInitial = avatarInitial;
    this.helpLayout = helpLayout;
    this.ivUploadStatusIcon = ivUploadStatusIcon;
    this.ivUploadingPhoto = ivUploadingPhoto;
    this.logoutLayout = logoutLayout;
    this.pbFileProgress = pbFileProgress;
    this.photoBackupImageLayout = photoBackupImageLayout;
    this.photoBackupStatusLayout = photoBackupStatusLayout;
    this.photoBackupStatusSubtitle = photoBackupStatusSubtitle;
    this.photoBackupStatusTitle = photoBackupStatusTitle;
    this.photoSourceLayout = photoSourceLayout;
    this.photoSourceText = photoSourceText;
    this.photoSourceView = photoSourceView;
    this.settingsLayout = settingsLayout;
    this.tvItemCount = tvItemCount;
    this.uploadQueueLayout = uploadQueueLayout;
  }

  /**
   * Implemented by the subclass, which stores the value in mViewModel and schedules the views to
   * be updated.
   */
  public abstract void setViewModel(@Nullable TabMoreFragmentVM viewModel);

  @Nullable
  public TabMoreFragmentVM getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentTabMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component, so the result matches the deprecated overload
    // called with that component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTabMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only provides layout parameters and the returned view is
    // not added to it.
    return ViewDataBinding.<FragmentTabMoreBinding>inflateInternal(inflater, R.layout.fragment_tab_more, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTabMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTabMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and false, the inflated view has no parent and takes no layout parameters
    // from one.
    return ViewDataBinding.<FragmentTabMoreBinding>inflateInternal(inflater, R.layout.fragment_tab_more, null, false, component);
  }

  public static FragmentTabMoreBinding bind(@NonNull View view) {
    // Wraps an existing view using the default binding component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTabMoreBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects a view inflated from fragment_tab_more, and the cast narrows the base binding to
    // this type.
    return (FragmentTabMoreBinding)bind(component, view, R.layout.fragment_tab_more);
  }
}
