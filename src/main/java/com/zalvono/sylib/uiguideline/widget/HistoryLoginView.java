/*
 * Builds a login screen by inflating a template layout into this FrameLayout, then applying Syno
 * attributes from the XML tag or theme to the logo, help, setting, offline and login-button views.
 * The constructor calls updateViews first to inflate the template, find the child views and fill
 * the switch-account label. It then registers a keyboard listener on the inner LoginLayout and
 * applies the attributes. While the soft keyboard is up, the listener hides the tools panel, and
 * also the logo in landscape. Subclasses can supply another template through getTemplateLayoutId,
 * and the getters return the found child views, any of which may be null.
 */
package com.zalvono.sylib.uiguideline.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.uiguideline.R;

public class HistoryLoginView extends FrameLayout
{
  /**
   * Child views found by id in the inflated template; each is null when the template has no view
   * with that id, which is why most uses below check for null, while mLoginLayout and mPanelTools
   * are used unchecked, so a template must provide both.
   */
  private ImageView mImageViewAppLogo;
  private ImageView mViewSetting;
  private ImageView mViewHelp;
  private TextView mViewOffline;
  private View mLoginView;
  private LoginLayout mLoginLayout;
  private ViewGroup mPanelTools;

  public HistoryLoginView(Context context)
  {
    this(context, null);
  }

  public HistoryLoginView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public HistoryLoginView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);

    // Inflation must come first, since every step below works on the views found there.
    updateViews(context);

    // No default style attribute or resource is passed, so values come only from the XML
    // attributes or the theme; the array is recycled in finally even if a step throws.
    TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Syno, 0, 0);
    try
    {
      // LoginLayout calls these from its onMeasure on every measure pass, so the visibility
      // changes repeat with each layout rather than firing once per keyboard change.
      mLoginLayout.setOnSoftKeyboardListener(new LoginLayout.OnSoftKeyboardListener() {
        @Override
        public void onShown()
        {
          mPanelTools.setVisibility(View.INVISIBLE);

          if (mImageViewAppLogo == null)
          {
            return ;
          }
          // Orientation is read on each callback, so after a rotation the logo follows the new
          // orientation on the next measure.
          if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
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
            return ;
          }
          mImageViewAppLogo.setVisibility(View.VISIBLE);
        }
      });

      if (mImageViewAppLogo != null)
      {
        // Without the attribute the drawable from the template stays.
        if (typedArray.hasValue(R.styleable.Syno_app_logo))
        {
          mImageViewAppLogo.setImageDrawable(typedArray.getDrawable(R.styleable.Syno_app_logo));
        }
      }
      if (mViewHelp != null)
      {
        // Visibility changes only when the attribute is set, so the true default in getBoolean
        // never applies here and the template's own visibility is kept otherwise; the setting view
        // below follows the same rule.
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
        // An explicit enableOffline always wins; without it the view shows only if offline text
        // was given. Example: text set and enableOffline absent gives VISIBLE, while enableOffline
        // false with text set gives GONE.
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
        // The text is applied only when the attribute is set, the resource bool
        // login_login_button_show_text is true, and the view is a TextView or subclass such as
        // Button; in any other case the template's label stays.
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
   * Inflating with this as root attaches the template and returns this view itself, so the lookups
   * search the whole inflated tree; context is used only for the switch-account strings.
   */
  private void updateViews(Context context)
  {
    View view = LayoutInflater.from(getContext()).inflate(getTemplateLayoutId(), this);
    mLoginLayout = (LoginLayout) view.findViewById(R.id.login_layout);
    mImageViewAppLogo = (ImageView) view.findViewById(R.id.login_logo);
    mViewHelp = (ImageView) view.findViewById(R.id.login_help);
    mViewSetting = (ImageView) view.findViewById(R.id.login_setting);
    mViewOffline = (TextView) view.findViewById(R.id.login_offline);
    mLoginView = view.findViewById(R.id.btn_login);
    mPanelTools = (ViewGroup) view.findViewById(R.id.login_panel_tools);
    // The view is passed on without a null check, so the template must contain
    // login_field_switch_account.
    updateSwitchAccountView(context, (TextView) view.findViewById(R.id.login_field_switch_account));

  }

  /**
   * Replaces every {0} placeholder in str_or_replace with the use-other-account string, then bolds
   * the first place that phrase occurs in the result.
   */
  private void updateSwitchAccountView(Context context, TextView targetTextView)
  {
    String useOtherAccount = context.getString(R.string.str_use_other_account);
    String replaceText = context.getString(R.string.str_or_replace).replace("{0}", useOtherAccount);
    int start = replaceText.indexOf(useOtherAccount);
    int end = start + useOtherAccount.length();
    // Bolding is skipped when the phrase is missing (start is -1); the text is set either way.
    // Example: a 30-character string with the phrase at index 3 bolds 3 to 3
    // plus the phrase length.
    SpannableStringBuilder span = new SpannableStringBuilder(replaceText);
    if (start >= 0)
    {
      span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    targetTextView.setText(span);
  }

  /**
   * Subclasses may return another layout, which must still hold the ids that updateViews and the
   * constructor use without checks.
   */
  protected int getTemplateLayoutId()
  {
    return R.layout.template_history_login;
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

  public View getLogin()
  {
    return mLoginView;
  }

  /**
   * Replaces any logo set from the app_logo attribute at construction; does nothing when the
   * template has no logo view.
   */
  public void setImageViewAppLogo(Drawable drawable)
  {
    if (mImageViewAppLogo != null)
    {
      mImageViewAppLogo.setImageDrawable(drawable);
    }
  }
}
