package com.zalvono.sylib.ui3.wizard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zalvono.sylib.ui3.R;

/**
 * Utility method for wizard
 *
 */
public class WizardUtil {

    /**
     * Check this device is need to config TVBox focusable.
     * TVBox will treat clickable view as focusable, so we need to set the view to focusable for using RC.
     */
    public static boolean isNeedSetupTVBoxFocusable(Context context) {
        // Any device without the touchscreen feature is treated as a TV box driven by a remote.
        boolean isTV = !context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TOUCHSCREEN);
        return isTV;
    }

    /**
     * Make {@code view} focusable (and optionally give it a selector background) when the device is a TVBox
     */
    public static void setupTVBoxFocusable(View view, Context context, boolean needSetBackground) {
        if (null == view)
            return;

        if (!isNeedSetupTVBoxFocusable(context))
            return;

        // Makes the view focusable so the D-pad can reach it.
        view.setFocusable(true);

        if (needSetBackground) {
            view.setBackgroundResource(R.drawable.wizard_action_selector_background);
        }
    }

    /**
     * Left and right keys move the pager one page with smooth scrolling and stop at the ends
     * without wrapping. For example, with 3 pages, RIGHT on index 2 stays at 2. The pager needs an
     * adapter before the first key press arrives.
     */
    public static void setViewNavigableForTVBox(View view, final ViewPager pager) {
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so each press moves one page. Key-up is passed on.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;

                int currentItem = pager.getCurrentItem();

                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_SOFT_RIGHT:
                        if (currentItem == pager.getAdapter().getCount() - 1)
                            pager.setCurrentItem(currentItem, true);
                        else
                            pager.setCurrentItem(++currentItem, true);
                        return true;

                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_SOFT_LEFT:
                        if (currentItem != 0)
                            currentItem--;

                        pager.setCurrentItem(currentItem, true);
                        return true;

                    default:
                        break;
                }

                // Other keys return false so normal focus navigation still applies.
                return false;
            }
        });
    }
}
