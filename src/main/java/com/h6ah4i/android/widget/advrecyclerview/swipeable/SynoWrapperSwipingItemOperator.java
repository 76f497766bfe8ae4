/*
 * Subclasses SwipingItemOperator and passes every constructor argument unchanged to the parent;
 * the only added rule is that the manager must be a SynoRecyclerViewSwipeManager.
 */
package com.h6ah4i.android.widget.advrecyclerview.swipeable;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager;

public class SynoWrapperSwipingItemOperator extends SwipingItemOperator
{
    public SynoWrapperSwipingItemOperator(final SynoRecyclerViewSwipeManager manager, final RecyclerView.ViewHolder holder,
                                          final int result, final boolean lifetime)
    {
        super(manager, holder, result, lifetime);
    }
}
