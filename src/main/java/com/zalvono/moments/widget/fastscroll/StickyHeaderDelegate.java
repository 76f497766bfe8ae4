/*
 * Paints a pinned copy of the timeline header for the section holding the first visible grid item,
 * drawn over a RecyclerView. measureAndLayout must run before draw on each pass. It resolves
 * currentHeader from the adapter, binds it into a privately inflated header view, measures that
 * view and computes yOffset. draw then paints a white backdrop and the view, shifted by yOffset.
 * As the next section's header reaches the top, the negative offset pushes the pinned copy upward
 * so the two never overlap.
 */
package com.zalvono.moments.widget.fastscroll;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.moments.App;
import com.zalvono.moments.R;
import com.zalvono.moments.adapter.SimpleTimelineAdapter;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.util.Utils;

import org.apache.commons.lang3.StringUtils;

public class StickyHeaderDelegate {
	private RecyclerView recyclerView;
	private SimpleTimelineAdapter.Header currentHeader;
	private float yOffset;
	/**
	 * One Paint is shared by all instances, and only its colour is ever set, to white.
	 */
	private static final Paint paint = new Paint();
    private View stickyHeaderView;
    private SimpleTimelineAdapter.HeaderViewHolder stickyHeaderViewHolder;

	
	public StickyHeaderDelegate(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
        // The view is inflated with a null parent and never joins the view hierarchy; it is only
        // measured, laid out and drawn by hand.
        this.stickyHeaderView = View.inflate(recyclerView.getContext(), R.layout.item_timeline_header, null);
        this.stickyHeaderViewHolder = new SimpleTimelineAdapter.HeaderViewHolder(stickyHeaderView);
	}

	/**
	 * Find header that should be sticky and measure it.
	 */
	public void measureAndLayout() {
        SimpleTimelineAdapter adapter = (SimpleTimelineAdapter) recyclerView.getAdapter();
        // The adapter and layout manager are cast unchecked, so other types throw
        // ClassCastException. In selection mode, currentHeader and yOffset keep their previous
        // values.
        if (adapter.isSelectionMode()) return;

        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        currentHeader = adapter.getHeader(firstVisibleItemPosition);

        if (currentHeader != null) {
            bindStickyHeader(currentHeader, stickyHeaderViewHolder);

            stickyHeaderView.measure(recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight());
            // Measuring must come first, because getYOffset reads the sticky view's measured
            // height.
            yOffset = getYOffset(firstVisibleItemPosition, layoutManager, adapter);
            stickyHeaderView.layout(0, 0, recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight());
        }
    }

	public void bindStickyHeader(SimpleTimelineAdapter.Header header, SimpleTimelineAdapter.HeaderViewHolder headerViewHolder) {

		// The pinned copy is only painted onto a canvas and takes no input, so the checkbox,
		// related-album group and expand toggle are hidden. Location and separator appear only
		// with geo albums enabled and a non-empty location.
		headerViewHolder.relatedAlbumGroup.setVisibility(View.GONE);
		headerViewHolder.cbSelect.setVisibility(View.GONE);
		headerViewHolder.tvDate.setText(header.title);
		boolean showGeoAlbum = AlbumModel.isGeoAlbumEnabled();
		headerViewHolder.separator.setVisibility(showGeoAlbum && !StringUtils.isEmpty(header.location) ? View.VISIBLE : View.GONE);
		headerViewHolder.tvLocation.setVisibility(showGeoAlbum && !StringUtils.isEmpty(header.location) ? View.VISIBLE : View.GONE);
		headerViewHolder.tvLocation.setText(header.location);
		headerViewHolder.ivExpendToggle.setVisibility(View.GONE);
	}

	/**
	 * Get shifting coordinates for the corresponding Y position according to the position of the next header
	 */
	private int getYOffset(int firstVisibleItemPosition,
						   GridLayoutManager layoutManager,
						   SimpleTimelineAdapter adapter) {
        // No shift is applied when the first visible item is itself a header. Otherwise, if the
        // next header's top sits above the pinned header's bottom, the copy moves up by the
        // overlap: a height of 60 with a top of 20 returns -40.
        if (!adapter.isHeader(firstVisibleItemPosition)) {

			int nextCloseHeaderIndex = getNextCloseHeaderIndex(firstVisibleItemPosition, layoutManager, adapter);
			if (nextCloseHeaderIndex != -1) {

				View nextCloseHeader = layoutManager.findViewByPosition(nextCloseHeaderIndex);
				if (nextCloseHeader != null) {
					int currentHeaderHeight = stickyHeaderView.getMeasuredHeight();

					if (nextCloseHeader.getTop() < currentHeaderHeight) {

						return -(currentHeaderHeight - nextCloseHeader.getTop());
					}
				}
			}
		}
		return 0;
	}


	/**
	 * Finds the position of the closest header within currently visible but not necessarily on screen
	 */
	private int getNextCloseHeaderIndex(int firstVisibleItemPosition,
										GridLayoutManager layoutManager,
										SimpleTimelineAdapter adapter) {

        // The scan covers the first visible position through spanCount positions after it, clamped
        // to the last adapter index. With spanCount 4 and first position 10, it checks 10 to 14
        // and returns -1 if none is a header.
        int cycleIter = Math.min(firstVisibleItemPosition + layoutManager.getSpanCount(), adapter.getItemCount() - 1);

		for (int i = firstVisibleItemPosition; i <= cycleIter; ++i) {
            if (adapter.isHeader(i)) {
				return i;
			}
		}
		return -1;

	}

	/**
	 * Render currently represented header on a canvas at the right position
	 */
	public void draw(Canvas c) {
		if (currentHeader == null) {
			return;
		}
        SimpleTimelineAdapter adapter = (SimpleTimelineAdapter) recyclerView.getAdapter();
		if (adapter.isSelectionMode()) return;
        c.save();
        // The x shift follows the grid's minimum interval width for the current view mode, and the
        // y shift applies yOffset. save and restore keep both shifts from leaking into later
        // overlay drawing.
        c.translate(Utils.getGridMinIntervalWidth(App.getContext(), adapter.getViewMode()), yOffset);
		paint.setColor(Color.WHITE);
		// The opaque backdrop spans the full width and the header height, so grid items scrolling
		// underneath do not show through.
		c.drawRect(0, 0, recyclerView.getMeasuredWidth(), stickyHeaderView.getMeasuredHeight(), paint);

		stickyHeaderView.draw(c);
		c.restore();
	}
}
