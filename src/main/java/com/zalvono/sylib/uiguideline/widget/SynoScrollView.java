/*
 * A ScrollView that passes every scroll-position change to one optional listener, tells whether it
 * can scroll further toward an edge, and smoothly scrolls by up to one viewport height at a time,
 * stopping at the content's ends.
 */
package com.zalvono.sylib.uiguideline.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class SynoScrollView extends ScrollView {

    /**
     * Single listener; setting a new one replaces the old, and null turns forwarding off.
     */
    private OnScrollListener mListener;

    public SynoScrollView(Context context) {
        super(context);
    }

    public SynoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SynoScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @TargetApi(21)
    public SynoScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    public interface OnScrollListener {
        void onScrollChange(SynoScrollView view, int x, int y, int oldX, int oldY);
    }

    public enum Direction {
        TOP, LEFT, BOTTOM, RIGHT
    }

    /**
     * An edge counts as reached when the view cannot scroll further that way: -1 tests toward top
     * or left, and 1 toward bottom or right.
     */
    public boolean isReached(Direction direction) {
        switch (direction) {
            case TOP:
                return !canScrollVertically(-1);
            case LEFT:
                return !canScrollHorizontally(-1);
            case BOTTOM:
                return !canScrollVertically(1);
            case RIGHT:
                return !canScrollHorizontally(1);
        }
        // Reached only for a Direction without a case; a null direction throws
        // NullPointerException at the switch instead.
        return false;
    }

    public enum ScrollDirection {
        UP, DOWN
    }

    /**
     * Example with a 800 px view and a 2000 px child: DOWN from scrollY 1000 leaves 200 px to the
     * end and moves 200; from 1500 the remainder is negative and clamps to 0; UP from 300 moves
     * -300.
     */
    public void scrollOnePage(ScrollDirection scrollDirection) {
        View first = null;
        try {
            first = getChildAt(0);
        } catch (Exception ignored) {
        }

        // With no child there is nothing to scroll, so the call returns without moving.
        if (first == null) {
            return;
        }

        int scrollDistance = 0;

        final int height = getHeight();
        final int childHeight = first.getHeight();
        final int currentScrollY = getScrollY();
        switch (scrollDirection) {
            case UP:
                scrollDistance = -Math.min(height, currentScrollY);
                break;
            case DOWN:
                int scrollEndTemp = childHeight - (currentScrollY + height);
                scrollDistance = Math.min(height, Math.max(scrollEndTemp, 0));
                break;
        }

        smoothScrollBy(0, scrollDistance);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.mListener = listener;
    }

    public OnScrollListener getOnScrollListener() {
        return mListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The listener is called after the superclass handling, with the new x and y followed by
        // the old ones.
        super.onScrollChanged(x, y, oldx, oldy);
        if (mListener != null) {
            mListener.onScrollChange(this, x, y, oldx, oldy);
        }
    }
}
