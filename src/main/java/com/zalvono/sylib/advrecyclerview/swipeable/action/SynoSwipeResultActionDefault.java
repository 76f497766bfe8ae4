/*
 * Subclass of the library's default swipe result action, adding no behaviour.
 */
package com.zalvono.sylib.advrecyclerview.swipeable.action;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;

public class SynoSwipeResultActionDefault extends SwipeResultActionDefault { }
