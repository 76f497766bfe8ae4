/*
 * Subclasses RecyclerViewSwipeManager and overrides its slide and translation hooks, but each
 * override hands its arguments straight to the parent and returns the parent's result, so swipe
 * behaviour is unchanged.
 */
package com.h6ah4i.android.widget.advrecyclerview.swipeable;

import androidx.recyclerview.widget.RecyclerView;

public class SynoWrapperRecyclerViewSwipeManager extends RecyclerViewSwipeManager
{

    /**
     * All eight arguments pass through untouched, so slide direction, animation and immediacy
     * follow the parent exactly.
     */
    @Override
    protected void applySlideItem(final RecyclerView.ViewHolder holder, final int response, final float prevX, final float currentX,
                                  final boolean slideLeft, final boolean slideRight, final boolean animate, final boolean immediate) {
        super.applySlideItem(holder,  response,  prevX,  currentX, slideLeft, slideRight, animate, immediate);

    }

    /**
     * Both translation getters return the parent's values for the same holder, with no offset or
     * scaling.
     */
    @Override
    protected int getSwipeContainerViewTranslationX(RecyclerView.ViewHolder holder) {
        return super.getSwipeContainerViewTranslationX( holder);
    }

    @Override
    protected int getSwipeContainerViewTranslationY(RecyclerView.ViewHolder holder) {
        return super.getSwipeContainerViewTranslationY( holder);
    }
}
