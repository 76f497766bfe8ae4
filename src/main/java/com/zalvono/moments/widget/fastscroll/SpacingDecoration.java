package com.zalvono.moments.widget.fastscroll;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same space on every side of each item, so two neighbouring items are twice the spacing
 * apart.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int mSpacing;

    public SpacingDecoration(int spacing) {
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mSpacing, mSpacing, mSpacing, mSpacing);
    }
}
