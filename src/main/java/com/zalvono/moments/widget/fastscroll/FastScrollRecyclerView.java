package com.zalvono.moments.widget.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with a draggable fast-scroll thumb on its end edge.
 */
public class FastScrollRecyclerView extends RecyclerView {
    private FastScrollDelegate mFastScrollDelegate;

    public FastScrollRecyclerView(Context context) {
        super(context);
        init();
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mFastScrollDelegate = new FastScrollDelegate(this);
    }

    public FastScrollDelegate getFastScrollDelegate() {
        return mFastScrollDelegate;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return mFastScrollDelegate.onInterceptTouchEvent(e) || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return mFastScrollDelegate.onTouchEvent(e) || super.onTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        mFastScrollDelegate.onScrolled();
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        drawOverlay(c);
    }

    /**
     * Drawn over the list and its decorations; subclasses may draw more before or after.
     */
    protected void drawOverlay(Canvas c) {
        mFastScrollDelegate.draw(c);
    }
}
