package com.zalvono.sylib.advrecyclerview.swipeable;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;

/**
 * Adds nothing to the library's swipe manager; it gives it a name in this package, which
 * SynoWrapperSwipingItemOperator takes.
 */
public class SynoRecyclerViewSwipeManager extends RecyclerViewSwipeManager { }
