package com.zalvono.moments.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for zoomable photos. Multi-touch zoom gestures can make ViewPager throw
 * IllegalArgumentException (pointer index out of range); such events are dropped. While locked
 * the pages cannot be swiped.
 */
public class HackyViewPager extends ViewPager {
    private boolean mLocked;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked the pager neither takes nor consumes touches, so they stay with the page's
        // own views, such as a zooming photo.
        if (mLocked) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False leaves the gesture to the child views.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLocked) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The dropped event counts as unhandled.
            return false;
        }
    }
}
