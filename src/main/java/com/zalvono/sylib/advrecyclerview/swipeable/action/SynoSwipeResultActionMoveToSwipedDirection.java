/*
 * Subclass of the library's move-to-swiped-direction swipe result action, adding no behaviour.
 */
package com.zalvono.sylib.advrecyclerview.swipeable.action;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;

public class SynoSwipeResultActionMoveToSwipedDirection extends SwipeResultActionMoveToSwipedDirection { }
