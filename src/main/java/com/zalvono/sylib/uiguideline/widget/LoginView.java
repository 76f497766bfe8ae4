/*
 * Builds a login screen by inflating a template into this FrameLayout, filling an inner container
 * with an input form, and applying Syno attributes from the XML tag or theme to the logo, help,
 * setting, offline and login-button views. The constructor calls updateViews to inflate the
 * template and find the child views, then registers a keyboard listener on the inner LoginLayout
 * and reads the attributes. The form layout comes from login_layout_inputField, or
 * template_login_input by default. Its HTTPS checkbox is ticked unless login_checkedHttps is
 * false. Subclasses can swap the outer template through getTemplateLayoutId, and the getters
 * return the found views, any of which may be null.
 */
package com.zalvono.sylib.uiguideline.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.uiguideline.R;

public class LoginView extends FrameLayout
{
  private ImageView mImageViewAppLogo;
  private ImageView mViewSetting;
  private ImageView mViewHelp;
  private TextView mViewOffline;
  private View mLoginView;
  private LoginLayout mLoginLayout;
  private ViewGroup mPanelTools;
  /**
   * Parent of the inflated input form; null when the template lacks login_field_container, and
   * then no form is inflated.
   */
  private ViewGroup mViewGroupLoginInputFieldContainer;

  public LoginView(Context context)
  {
    this(context, null);
  }

  public LoginView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public LoginView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);

    // Must run before the attribute pass, because every step below uses the views it finds.
    updateViews();

    // No default style attribute or resource is given, so values come from the XML attributes or
    // the theme; finally recycles the array even if inflation below throws.
    TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Syno, 0, 0);
    try
    {
      // Runs on every LoginLayout measure pass; mPanelTools is used unchecked, so the template
      // must provide login_panel_tools.
      mLoginLayout.setOnSoftKeyboardListener(new LoginLayout.OnSoftKeyboardListener()
      {
        @Override
        public void onShown()
        {
          mPanelTools.setVisibility(View.INVISIBLE);

          if (mImageViewAppLogo == null)
          {
            return;
          }
          // Orientation is checked on each call, so a rotation takes effect on the next measure.
          if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
          {
            mImageViewAppLogo.setVisibility(View.INVISIBLE);
          }
          else
          {
            mImageViewAppLogo.setVisibility(View.VISIBLE);
          }
        }

        @Override
        public void onHidden()
        {
          mPanelTools.setVisibility(View.VISIBLE);

          if (mImageViewAppLogo == null)
          {
            return;
          }
          mImageViewAppLogo.setVisibility(View.VISIBLE);
        }
      });

      if (mImageViewAppLogo != null)
      {
        if (typedArray.hasValue(R.styleable.Syno_app_logo))
        {
          mImageViewAppLogo.setImageDrawable(typedArray.getDrawable(R.styleable.Syno_app_logo));
        }
      }
      if (mViewGroupLoginInputFieldContainer != null)
      {
        // Inflating with a root attaches the form to the container and returns the container, so
        // the checkbox lookup searches everything inside it.
        View inputFormView = LayoutInflater.from(getContext())
            .inflate(typedArray.getResourceId(R.styleable.Syno_login_layout_inputField, R.layout.template_login_input), mViewGroupLoginInputFieldContainer);
        // Defaults to true, so the box is ticked unless the attribute is explicitly false; when
        // false it is not unchecked but keeps the state from its layout.
        boolean checkedHttps = typedArray.getBoolean(R.styleable.Syno_login_checkedHttps, true);
        if (checkedHttps)
        {
          final CheckBox httpsBox = (CheckBox) inputFormView.findViewById(R.id.login_field_https_checkbox);
          if (null != httpsBox)
          {
            httpsBox.setChecked(true);
          }
        }
      }
      if (mViewHelp != null)
      {
        // Visibility changes only when the attribute is present; otherwise the template's
        // visibility is kept, and the setting view follows the same rule.
        if (typedArray.hasValue(R.styleable.Syno_login_enableHelp))
        {
          boolean enable = typedArray.getBoolean(R.styleable.Syno_login_enableHelp, true);
          mViewHelp.setVisibility(enable ? View.VISIBLE : View.GONE);
        }

      }
      if (mViewSetting != null)
      {
        if (typedArray.hasValue(R.styleable.Syno_login_enableSetting))
        {
          boolean enable = typedArray.getBoolean(R.styleable.Syno_login_enableSetting, true);
          mViewSetting.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
      }
      if (mViewOffline != null)
      {
        // An explicit enableOffline always decides; without it the view is shown only if offline
        // text was supplied, e.g. text present and no flag gives VISIBLE.
        boolean textExists = false;
        if (typedArray.hasValue(R.styleable.Syno_login_text_offline))
        {
          mViewOffline.setText(typedArray.getText(R.styleable.Syno_login_text_offline));
          textExists = true;
        }
        if (typedArray.hasValue(R.styleable.Syno_login_enableOffline))
        {
          boolean enable = typedArray.getBoolean(R.styleable.Syno_login_enableOffline, true);
          mViewOffline.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
        else
        {
          mViewOffline.setVisibility(textExists ? View.VISIBLE : View.GONE);
        }
      }
      if (mLoginView != null)
      {
        // Text is set only when the attribute exists, login_login_button_show_text is true and the
        // view is a TextView; otherwise the template label stays.
        if (typedArray.hasValue(R.styleable.Syno_login_text_login))
        {
          if (getResources().getBoolean(R.bool.login_login_button_show_text))
          {
            if (mLoginView instanceof TextView)
            {
              ((TextView) mLoginView).setText(typedArray.getText(R.styleable.Syno_login_text_login));
            }
          }
        }
      }
    }
    finally
    {
      typedArray.recycle();
    }
  }

  /**
   * Inflating with this as root attaches the template and returns this view, so the lookups cover
   * the whole inflated tree.
   */
  private void updateViews()
  {
    View view = LayoutInflater.from(getContext()).inflate(getTemplateLayoutId(), this);
    mLoginLayout = (LoginLayout) view.findViewById(R.id.login_layout);
    mImageViewAppLogo = (ImageView) view.findViewById(R.id.login_logo);
    mViewHelp = (ImageView) view.findViewById(R.id.login_help);
    mViewSetting = (ImageView) view.findViewById(R.id.login_setting);
    mViewOffline = (TextView) view.findViewById(R.id.login_offline);
    mViewGroupLoginInputFieldContainer = (ViewGroup) view.findViewById(R.id.login_field_container);
    mLoginView = view.findViewById(R.id.btn_login);
    mPanelTools = (ViewGroup) view.findViewById(R.id.login_panel_tools);
  }

  /**
   * A subclass layout must still contain login_layout and login_panel_tools, which the constructor
   * uses without null checks.
   */
  protected int getTemplateLayoutId()
  {
    return R.layout.template_login;
  }

  public ImageView getSetting()
  {
    return mViewSetting;
  }

  public ImageView getHelp()
  {
    return mViewHelp;
  }

  public TextView getOffline()
  {
    return mViewOffline;
  }

  /**
   * Returns the container holding the inflated form, or null if the template has none.
   */
  public ViewGroup getInputFormContainer()
  {
    return mViewGroupLoginInputFieldContainer;
  }

  public View getLogin()
  {
    return mLoginView;
  }

  /**
   * Overrides the logo set from app_logo at construction; has no effect without a logo view.
   */
  public void setImageViewAppLogo(Drawable drawable)
  {
    if (mImageViewAppLogo != null)
    {
      mImageViewAppLogo.setImageDrawable(drawable);
    }
  }
}
