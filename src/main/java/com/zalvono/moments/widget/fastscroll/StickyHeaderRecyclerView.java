/*
 * A FastScrollRecyclerView that pins a timeline header through a StickyHeaderDelegate, which every
 * constructor creates.
 */
package com.zalvono.moments.widget.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class StickyHeaderRecyclerView extends FastScrollRecyclerView {
	private StickyHeaderDelegate mStickyHeaderDelegate;

	public StickyHeaderRecyclerView(Context context) {
		super(context);
		init();
	}

	public StickyHeaderRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StickyHeaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mStickyHeaderDelegate = new StickyHeaderDelegate(this);
	}

	@Override
	protected void drawOverlay(Canvas c) {
		// Measuring on every overlay pass keeps the header and offset in step with the scroll.
		// Calling super last places whatever the parent draws in drawOverlay above the sticky
		// header.
		mStickyHeaderDelegate.measureAndLayout();
		mStickyHeaderDelegate.draw(c);
		super.drawOverlay(c);
	}

}
