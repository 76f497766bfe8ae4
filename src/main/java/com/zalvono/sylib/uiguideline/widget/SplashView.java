/*
 * Shows an app icon and an app logo by inflating a template into this FrameLayout and setting its
 * two ImageViews from the app_icon and app_logo attributes of the Syno styleable.
 */
package com.zalvono.sylib.uiguideline.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvono.uiguideline.R;

public class SplashView extends FrameLayout
{
  private ImageView mImageViewAppIcon;
  private ImageView mImageViewAppLogo;

  public SplashView(Context context)
  {
    this(context, null);
  }

  public SplashView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public SplashView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);

    updateViews();

    TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Syno, 0, 0);
    try
    {
      // getDrawable gives null for an unset attribute, and setting null clears any image the
      // template had; both views are used unchecked, so the template must contain them.
      Drawable drawableAppIcon = typedArray.getDrawable(R.styleable.Syno_app_icon);
      Drawable drawableAppLogo = typedArray.getDrawable(R.styleable.Syno_app_logo);

      mImageViewAppIcon.setImageDrawable(drawableAppIcon);
      mImageViewAppLogo.setImageDrawable(drawableAppLogo);
    }
    finally
    {
      typedArray.recycle();
    }
  }

  private void updateViews()
  {
    // Inflation attaches the template to this view, so the lookups below search this view's own
    // tree.
    LayoutInflater.from(getContext()).inflate(getTemplateLayoutId(), this);

    mImageViewAppIcon = (ImageView) findViewById(R.id.splash_app_icon);
    mImageViewAppLogo = (ImageView) findViewById(R.id.splash_app_logo);
  }

  /**
   * Subclasses may return another layout that holds splash_app_icon and splash_app_logo.
   */
  protected int getTemplateLayoutId()
  {
    return R.layout.template_splash;
  }
}
