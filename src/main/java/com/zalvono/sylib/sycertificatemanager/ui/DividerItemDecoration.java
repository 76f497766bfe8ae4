package com.zalvono.sylib.sycertificatemanager.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Custom divider will draw from padding left to padding right but still keep item clickable in full
 * size. Use this class for divide padding left to right, for complete divider use build-in
 * DividerItemDecoration
 **/

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private int mPadding;

    /**
     * Custom divider will draw from padding left to padding right but still keep item clickable in
     * full size. Use this class for divide padding left to right, for complete divider use
     * build-in DividerItemDecoration
     *
     * @param context application context
     * @param drawableId drawableId for divider background
     */
    public DividerItemDecoration(Context context, int drawableId) {
        this(context, drawableId, 0);
    }

    /**
     * Custom divider will draw from padding left to padding right but still keep item clickable in
     * full size. Use this class for divide padding left to right, for complete divider use
     * build-in DividerItemDecoration
     *
     * @param context application context
     * @param drawableId drawableId for divider background
     * @param padding horizontal padding of the divider in dp
     */
    public DividerItemDecoration(Context context, int drawableId, int padding) {
        mDivider = ContextCompat.getDrawable(context, drawableId);
        // Padding is given in dp and stored in pixels; for example 16 dp at density 2.0 gives 32
        // px.
        mPadding = (int) convertDpToPixel(padding, context);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        drawVertical(c, parent);
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        // The divider spans the list's own padding box, then is inset by mPadding on each side, so
        // the row itself stays full width and clickable.
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Stops one short of the last child, so no divider is drawn below the final visible row.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Drawn just under the child's bottom margin, inside the gap reserved by
            // getItemOffsets.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left + mPadding, top, right - mPadding, bottom);
            mDivider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            // The divider's intrinsic height is used as its width here, so a horizontal layout
            // gets a bar as thick as the vertical one is tall.
            final int right = left + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * Every item, the last one included, reserves space below it equal to the divider height, even
     * though onDraw leaves the last gap empty.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }

    /**
     * The result is truncated by the caller's int cast, so 16 dp at density 1.5 gives 24 px.
     */
    private float convertDpToPixel(float dp, Context context){
        return dp * getDensity(context);
    }

    private float getDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }
}
