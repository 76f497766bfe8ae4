/*
 * Subclasses SwipeableViewHolderUtils without adding or overriding any member, so it behaves
 * exactly like its parent.
 */
package com.h6ah4i.android.widget.advrecyclerview.swipeable;

public class SynoSwipeableViewHolderUtils extends SwipeableViewHolderUtils
{
}
