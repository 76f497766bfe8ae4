/*
 * Guesses whether the soft keyboard is open by comparing the height given to this LinearLayout in
 * each measure pass with the display height minus the status bar. While a listener is set, every
 * onMeasure calls either onShown or onHidden and records the result, which isSoftKeyboardShown
 * then reports. The status bar height lives in a static field shared by all instances and is
 * filled only by the two-argument constructor, so it stays 0 until some instance has been created
 * with attributes.
 */
package com.zalvono.sylib.uiguideline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * detect if soft keyboard is shown
 */
public class LoginLayout extends LinearLayout
{
  private boolean isSoftKeyboardShown = false;
  private static int statusBarHeight;
  private Context mContext = null;

  public interface OnSoftKeyboardListener
  {
    public void onShown();

    public void onHidden();
  }

  private OnSoftKeyboardListener onSoftKeyboardListener;

  /**
   * Public, static and mutable, so a change affects every instance; the keyboard counts as shown
   * when the measured height drops below (1 - ratio) of the usable display height.
   */
  public static float SOFT_KEYBOARD_MIN_RATIO = 0.25f;

  public LoginLayout(Context context)
  {
    super(context);
    mContext = context;
  }

  public LoginLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    mContext = context;
    statusBarHeight = getStatusBarHeight();
  }

  /**
   * detect status bar height
   */
  public int getStatusBarHeight()
  {
    int result = 0;
    // The platform dimension is looked up by name; an id of 0 means not found and leaves the
    // result at 0.
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

    if (resourceId > 0)
    {
      result = getResources().getDimensionPixelSize(resourceId);
    }

    return result;
  }


  /**
   * detect screen size
   */
  private int getDisplayHeight()
  {
    WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    // Returns the default display's height in pixels; mContext is set by both constructors, so it
    // is never null here.
    return windowManager.getDefaultDisplay().getHeight();
  }



  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    if (onSoftKeyboardListener != null)
    {
      /** avoid division by zero **/
      float displayHeight = (float)(getDisplayHeight() - statusBarHeight);
      if (displayHeight == 0)
      {
        displayHeight = 1;
      }
      // Only the size is read and the spec mode is ignored, so a spec of size 0 gives ratio 0 and
      // reports the keyboard as shown.
      float measureHeight = (float)MeasureSpec.getSize(heightMeasureSpec);
      // Example: a 1920 px display with a 72 px status bar gives 1848, and the threshold is 0.75;
      // a measured 1000 px is a ratio of about 0.54 and reports shown, while 1800 px is about 0.97
      // and reports hidden.
      float ratioKeyboardShown = 1 - SOFT_KEYBOARD_MIN_RATIO;
      float ratioMeasureHeight = measureHeight/displayHeight;
      if (ratioKeyboardShown > ratioMeasureHeight)
      {
        onSoftKeyboardListener.onShown();
        isSoftKeyboardShown = true;
      }
      else
      {
        onSoftKeyboardListener.onHidden();
        isSoftKeyboardShown = false;
      }
    }

    // The listener runs before the normal measure, which itself is left unchanged.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public final void setOnSoftKeyboardListener(final OnSoftKeyboardListener listener)
  {
    onSoftKeyboardListener = listener;
  }

  public boolean isSoftKeyboardShown()
  {
    return isSoftKeyboardShown;
  }
}
