/*
 * Binds a LoginActivity's address, account and password fields and HTTPS checkbox to views under a
 * source view, and sends clicks on the login and settings views to the activity's handlers. The
 * constructor does all lookups and wiring, and unbind undoes them once.
 */
package com.zalvono.moments.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.moments.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View loginButtonView;

  private View loginSettingView;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // The one-argument form searches the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    // Throws, naming the quoted field, if an id is absent or its view has another type.
    target.mAddressText = Utils.findRequiredViewAsType(source, R.id.address, "field 'mAddressText'", EditText.class);
    target.mAccountText = Utils.findRequiredViewAsType(source, R.id.account, "field 'mAccountText'", EditText.class);
    target.mPasswordText = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPasswordText'", EditText.class);
    target.mHttpsBox = Utils.findRequiredViewAsType(source, R.id.cb_https, "field 'mHttpsBox'", CheckBox.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onClickLogin'");
    loginButtonView = view;
    // Debouncing ignores rapid repeat clicks, so a double tap triggers one login.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_setting, "method 'onLoginSetting'");
    loginSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginSetting();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Because target was nulled by the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAddressText = null;
    target.mAccountText = null;
    target.mPasswordText = null;
    target.mHttpsBox = null;

    // Listeners capture target, so they are cleared to stop the views keeping the activity
    // reachable.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    loginSettingView.setOnClickListener(null);
    loginSettingView = null;
  }
}
