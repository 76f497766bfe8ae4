/*
 * Abstract data-binding class for the single-photo screen layout, holding a final reference to
 * each view a caller may reach and the SinglePhotoVM bound to it. Callers get an instance from an
 * inflate method (new views) or a bind method (an existing view tree); both go through
 * ViewDataBinding with R.layout.activity_single_photo. After that they call setViewModel, which a
 * subclass implements to store the model and refresh the views. getViewModel returns the model
 * last stored, or null before any is set.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.SinglePhotoVM;
import com.zalvono.moments.widget.HackyViewPager;

public abstract class ActivitySinglePhotoBinding extends ViewDataBinding {
  @NonNull
  public final ImageView bgBottom;

  @NonNull
  public final ImageView bgTop;

  @NonNull
  public final LinearLayout bottomToolBar;

  @NonNull
  public final TextView briefInfoDate;

  @NonNull
  public final LinearLayout briefInfoLayout;

  @NonNull
  public final TextView briefInfoLocation;

  @NonNull
  public final TextView briefInfoSeparator;

  @NonNull
  public final ImageButton btnEditPhoto;

  @NonNull
  public final ImageButton btnInfo;

  @NonNull
  public final ImageButton btnShare;

  @NonNull
  public final FrameLayout controls;

  @NonNull
  public final ImageButton delBtn;

  @NonNull
  public final ImageView enhancementIcon;

  @NonNull
  public final TextView enhancementText;

  @NonNull
  public final HackyViewPager gallary;

  @NonNull
  public final LottieAnimationView liveButtonIcon;

  @NonNull
  public final TextView liveButtonText;

  @NonNull
  public final PlayerView liveView;

  @NonNull
  public final ProgressBar liveViewProgressBar;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final CoordinatorLayout snackbarParent;

  @NonNull
  public final ImageView srIcon;

  @NonNull
  public final Toolbar toolbar;

  @Bindable
  protected SinglePhotoVM mViewModel;

  /**
   * The view arguments must come in the same order as the fields, because each one is stored in
   * its field without a check; _localFieldCount tells the base class how many observable objects
   * this binding can listen to.
   */
  protected ActivitySinglePhotoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView bgBottom, ImageView bgTop, LinearLayout bottomToolBar, TextView briefInfoDate,
      LinearLayout briefInfoLayout, TextView briefInfoLocation, TextView briefInfoSeparator,
      ImageButton btnEditPhoto, ImageButton btnInfo, ImageButton btnShare, FrameLayout controls,
      ImageButton delBtn, ImageView enhancementIcon, TextView enhancementText,
      HackyViewPager gallary, LottieAnimationView liveButtonIcon, TextView liveButtonText,
      PlayerView liveView, ProgressBar liveViewProgressBar, FrameLayout rootLayout,
      CoordinatorLayout snackbarParent, ImageView srIcon, Toolbar toolbar) {
    // The base class must be set up with the root view and component before any field is assigned,
    // and Java requires this call first.
    super(_bindingComponent, _root, _localFieldCount);
    this.bgBottom = bgBottom;
    this.bgTop = bgTop;
    this.bottomToolBar = bottomToolBar;
    this.briefInfoDate = briefInfoDate;
    this.briefInfoLayout = briefInfoLayout;
    this.briefInfoLocation = briefInfoLocation;
    this.briefInfoSeparator = briefInfoSeparator;
    this.btnEditPhoto = btnEditPhoto;
    this.btnInfo = btnInfo;
    this.btnShare = btnShare;
    this.controls = controls;
    this.delBtn = delBtn;
    this.enhancementIcon = enhancementIcon;
    this.enhancementText = enhancementText;
    this.gallary = gallary;
    this.liveButtonIcon = liveButtonIcon;
    this.liveButtonText = liveButtonText;
    this.liveView = liveView;
    this.liveViewProgressBar = liveViewProgressBar;
    this.rootLayout = rootLayout;
    this.snackbarParent = snackbarParent;
    this.srIcon = srIcon;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(@Nullable SinglePhotoVM viewModel);

  @Nullable
  public SinglePhotoVM getViewModel() {
    return mViewModel;
  }

  /**
   * Inflates a new view tree for the layout; with attachToRoot true the views are added to root,
   * otherwise root only provides layout parameters.
   */
  @NonNull
  public static ActivitySinglePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component, so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySinglePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_single_photo and returns the binding object made
    // for its root view.
    return ViewDataBinding.<ActivitySinglePhotoBinding>inflateInternal(inflater, R.layout.activity_single_photo, root, attachToRoot, component);
  }

  /**
   * Passes no parent, so the new views are not attached anywhere and no parent layout parameters
   * apply to the root.
   */
  @NonNull
  public static ActivitySinglePhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySinglePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false is the same call the one-argument inflate reaches
    // through the default component.
    return ViewDataBinding.<ActivitySinglePhotoBinding>inflateInternal(inflater, R.layout.activity_single_photo, null, false, component);
  }

  /**
   * Wraps views that already exist, for example views inflated from this layout by other means,
   * instead of inflating new ones.
   */
  public static ActivitySinglePhotoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySinglePhotoBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind looks up the binding class for the given layout id, so the cast holds only
    // when the view was inflated from activity_single_photo.
    return (ActivitySinglePhotoBinding)bind(component, view, R.layout.activity_single_photo);
  }
}
