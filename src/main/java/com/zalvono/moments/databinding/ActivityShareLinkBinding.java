/*
 * Gives typed access to the views of the activity_share_link layout and holds the ShareLinkVM they
 * display. Callers get an instance from the static inflate or bind factories, which all use
 * R.layout.activity_share_link, and then give it a ShareLinkVM through setViewModel. The public
 * final view fields are set once in the constructor and never change. The abstract setViewModel is
 * where a subclass stores the model and schedules the views to be refreshed from it.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.ShareLinkVM;

@SuppressWarnings("unchecked")
public abstract class ActivityShareLinkBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout allowCommentsLayout;

  @NonNull
  public final LinearLayout allowOthersAddPhotosLayout;

  @NonNull
  public final LinearLayout allowOthersDownloadPhotosLayout;

  @NonNull
  public final RelativeLayout btSharePrivate;

  @NonNull
  public final CheckBox cbAllowComments;

  @NonNull
  public final CheckBox cbAllowOthersAddPhotos;

  @NonNull
  public final CheckBox cbAllowOthersDownloadPhotos;

  @NonNull
  public final LinearLayout enableShareLinkLayout;

  @NonNull
  public final Switch enableShareLinkSwitch;

  @NonNull
  public final LinearLayout privacySettings;

  @NonNull
  public final RadioButton rbSharePrivate;

  @NonNull
  public final RelativeLayout rbSharePrivateArea;

  @NonNull
  public final RadioButton rbSharePublic;

  @NonNull
  public final RelativeLayout rbSharePublicArea;

  @NonNull
  public final LinearLayout shareLinkSettingsLayout;

  @NonNull
  public final TextView shareLinkUrl;

  @NonNull
  public final Button shareLinkUrlCopy;

  @NonNull
  public final Button shareLinkUrlShare;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvSharePrivate;

  @NonNull
  public final TextView tvSharePublic;

  @Bindable
  protected ShareLinkVM mViewModel;

  /**
   * Receives each view already located in the inflated tree and stores it once; _localFieldCount
   * is how many observable slots the base class reserves for watching objects such as the model.
   */
  protected ActivityShareLinkBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout allowCommentsLayout, LinearLayout allowOthersAddPhotosLayout,
      LinearLayout allowOthersDownloadPhotosLayout, RelativeLayout btSharePrivate,
      CheckBox cbAllowComments, CheckBox cbAllowOthersAddPhotos, CheckBox cbAllowOthersDownloadPhotos,
      LinearLayout enableShareLinkLayout, Switch enableShareLinkSwitch,
      LinearLayout privacySettings, RadioButton rbSharePrivate,
      RelativeLayout rbSharePrivateArea, RadioButton rbSharePublic,
      RelativeLayout rbSharePublicArea, LinearLayout shareLinkSettingsLayout,
      TextView shareLinkUrl, Button shareLinkUrlCopy, Button shareLinkUrlShare, Toolbar toolbar,
      TextView tvSharePrivate, TextView tvSharePublic) {
    super(_bindingComponent, _root, _localFieldCount);
    this.allowCommentsLayout = allowCommentsLayout;
    this.allowOthersAddPhotosLayout = allowOthersAddPhotosLayout;
    this.allowOthersDownloadPhotosLayout = allowOthersDownloadPhotosLayout;
    this.btSharePrivate = btSharePrivate;
    this.cbAllowComments = cbAllowComments;
    this.cbAllowOthersAddPhotos = cbAllowOthersAddPhotos;
    this.cbAllowOthersDownloadPhotos = cbAllowOthersDownloadPhotos;
    this.enableShareLinkLayout = enableShareLinkLayout;
    this.enableShareLinkSwitch = enableShareLinkSwitch;
    this.privacySettings = privacySettings;
    this.rbSharePrivate = rbSharePrivate;
    this.rbSharePrivateArea = rbSharePrivateArea;
    this.rbSharePublic = rbSharePublic;
    this.rbSharePublicArea = rbSharePublicArea;
    this.shareLinkSettingsLayout = shareLinkSettingsLayout;
    this.shareLinkUrl = shareLinkUrl;
    this.shareLinkUrlCopy = shareLinkUrlCopy;
    this.shareLinkUrlShare = shareLinkUrlShare;
    this.toolbar = toolbar;
    this.tvSharePrivate = tvSharePrivate;
    this.tvSharePublic = tvSharePublic;
  }

  /**
   * The implementation stores the model in mViewModel, starts watching it for property changes and
   * schedules a rebind; null is accepted and empties the bound views.
   */
  public abstract void setViewModel(@Nullable ShareLinkVM viewModel);

  @Nullable
  public ShareLinkVM getViewModel() {
    return mViewModel;
  }

  /**
   * Inflates with the default binding component; when attachToRoot is true the new tree is added
   * to root, otherwise root only supplies layout parameters.
   */
  @NonNull
  public static ActivityShareLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Variant that lets the caller choose the binding component; the inflate overloads end either
   * here or in the two-argument variant below, and both pass the same fixed layout id.
   */
  @NonNull
  @Deprecated
  public static ActivityShareLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityShareLinkBinding>inflateInternal(inflater, R.layout.activity_share_link, root, attachToRoot, component);
  }

  /**
   * Inflates a standalone tree with no parent, using the default component.
   */
  @NonNull
  public static ActivityShareLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityShareLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityShareLinkBinding>inflateInternal(inflater, R.layout.activity_share_link, null, false, component);
  }

  /**
   * Wraps a view already inflated from activity_share_link instead of inflating a new one, using
   * the default component.
   */
  public static ActivityShareLinkBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityShareLinkBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind call returns a general ViewDataBinding for the layout id, so the cast narrows
    // it to this type.
    return (ActivityShareLinkBinding)bind(component, view, R.layout.activity_share_link);
  }
}
