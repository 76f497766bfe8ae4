/*
 * Shows a fractional value as a row of dot images, each drawn full, half or empty through its
 * drawable level. The dots are built in onFinishInflate, so setDot before then only stores the
 * value and notifies. setDot stores the value, redraws every dot, then reports the change to the
 * optional listener.
 */
package com.zalvono.sylib.passcode;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class DotBar extends LinearLayout {
    /**
     * Each dot covers ten level units, so a value of 1.0 fills exactly one dot.
     */
    private static int LEVEL_PER_DOT = 10;

    private int mDotResId;
    private int mMaxDots = 4;
    private List<ImageView> mDotViewList = new ArrayList<ImageView>();
    /**
     * Compared with != before any update, so setting the same value again redraws nothing and
     * notifies no one.
     */
    private float mCurrentDots = 0.0f;

    private OnDotChangeListener mOnDotChangeListener;

    public interface OnDotChangeListener {
        void onDotChanged(DotBar dotBar, float dotFloat, boolean byUser);
    }

    public DotBar(Context context) {
        super(context);
        this.init(context, null);
    }

    public DotBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public DotBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DotBar, 0, 0);
        try {
            // Falls back to level_dot_l when the layout gives no dot attribute.
            mDotResId = a.getResourceId(R.styleable.DotBar_dot, R.drawable.level_dot_l);
        } finally {
            a.recycle();
        }
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Creates mMaxDots image views, all sharing one square box size and padding from
        // resources.
        for (int i = 1; i <= mMaxDots; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(mDotResId);

            int boxSize = (int) getResources().getDimensionPixelOffset(R.dimen.dotbar_box_size);
            int padding = (int) getResources().getDimensionPixelOffset(R.dimen.dotbar_padding);

            LayoutParams layout = new LayoutParams(boxSize, boxSize);

            mDotViewList.add(imageView);
            imageView.setLayoutParams(layout);
            imageView.setPadding(padding, padding, padding, padding);
            addView(imageView);

        }
    }

    public void setOnDotChangeListener(OnDotChangeListener onDotChangeListener) {
        mOnDotChangeListener = onDotChangeListener;
    }

    private void performClickDot(int index) {
        setDot(index, true);
    }

    private void notifyDotChanged(float value, boolean byUser) {
        if (mOnDotChangeListener != null) {
            mOnDotChangeListener.onDotChanged(DotBar.this, value, byUser);
        }
    }

    public void setDot(float value) {
        if (mCurrentDots != value) {
            setDot(value, false);
        }
    }

    public void setDot(float value, boolean byUser) {

        if (mCurrentDots != value) {
            mCurrentDots = value;

            changeDot(value);

            // The listener runs after the images are updated, so it sees the new state.
            notifyDotChanged(value, byUser);
        }
    }

    private void changeDot(float value) {
        // The cast truncates, so 2.57 gives 25. Tracing 25: the first two dots get diff 25 and 15,
        // which is 10 or more, so full. The third gets 5, which is half. The fourth gets -5, which
        // is empty.
        int maxLevel = (int) (value * 10);
        int dotIndex = 0;

        for (int i = 0, size = mDotViewList.size(); i < size; i++) {
            int diff = maxLevel - dotIndex;

            // Any diff from 1 to 9 shows a half dot, not a proportional one.
            int level = 5;
            if (diff <= 0) {
                level = 0;
            } else if (diff >= LEVEL_PER_DOT) {
                level = 10;
            }
            mDotViewList.get(i).setImageLevel(level);

            dotIndex += LEVEL_PER_DOT;
        }
    }

}
