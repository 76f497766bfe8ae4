/*
 * Declares the typed view references and the bindable ImageItemVM for the content_single_photo
 * layout, along with the static ways to obtain a binding. Every inflate overload ends in
 * inflateInternal with that layout, and the default binding component fills in when none is
 * passed; bind wraps a view that is already inflated. The concrete subclass supplies setViewModel
 * and the rebinding logic.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.item.ImageItemVM;
import com.zalvono.moments.widget.MyPhotoDraweeView;

public abstract class ContentSinglePhotoBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final View darkLayer;

  @NonNull
  public final ImageView errorIndicator;

  @NonNull
  public final MyPhotoDraweeView largePhoto;

  @NonNull
  public final LottieAnimationView play360Btn;

  @NonNull
  public final ImageView playBtn;

  @NonNull
  public final TextView vrHint;

  /**
   * Set by the subclass's setViewModel and read by getViewModel; null until a model is set.
   */
  @Bindable
  protected ImageItemVM mViewModel;

  /**
   * Stores the views the subclass casts from its bindings array; _localFieldCount is the number of
   * observables the subclass watches.
   */
  protected ContentSinglePhotoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout container, View darkLayer, ImageView errorIndicator,
      MyPhotoDraweeView largePhoto, LottieAnimationView play360Btn, ImageView playBtn,
      TextView vrHint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.darkLayer = darkLayer;
    this.errorIndicator = errorIndicator;
    this.largePhoto = largePhoto;
    this.play360Btn = play360Btn;
    this.playBtn = playBtn;
    this.vrHint = vrHint;
  }

  public abstract void setViewModel(@Nullable ImageItemVM viewModel);

  @Nullable
  public ImageItemVM getViewModel() {
    return mViewModel;
  }

  /**
   * Inflates with the default component; when attachToRoot is false, root only supplies layout
   * parameters.
   */
  @NonNull
  public static ContentSinglePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentSinglePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ContentSinglePhotoBinding>inflateInternal(inflater, R.layout.content_single_photo, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the view is not attached and gets no parent layout parameters.
   */
  @NonNull
  public static ContentSinglePhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentSinglePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ContentSinglePhotoBinding>inflateInternal(inflater, R.layout.content_single_photo, null, false, component);
  }

  public static ContentSinglePhotoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Expects view to be the root of an inflated content_single_photo layout; the base result is
   * cast to this type.
   */
  @Deprecated
  public static ContentSinglePhotoBinding bind(@NonNull View view, @Nullable Object component) {
    return (ContentSinglePhotoBinding)bind(component, view, R.layout.content_single_photo);
  }
}
