/*
 * Subclasses RemovingItemDecorator with a public constructor that forwards the view, holder,
 * result, duration and start delay unchanged to its parent.
 */
package com.h6ah4i.android.widget.advrecyclerview.swipeable;

import androidx.recyclerview.widget.RecyclerView;

public class SynoWrapperRemovingItemDecorator extends RemovingItemDecorator
{
    public SynoWrapperRemovingItemDecorator(final RecyclerView rv, final RecyclerView.ViewHolder holder,
                                            final int result, final long duration, final long startDelay)
    {
        super(rv, holder, result, duration, startDelay);
    }
}
