/*
 * Turns a flat list of image items into RecyclerView rows in which header rows are interleaved
 * with photo rows, grouped by day, month or year depending on the view mode. setItems builds all
 * three header groupings off the UI thread, and the current mode picks one, which createHeaders
 * lays out as a sparse map from row index to Header. Every conversion between row index and item
 * index reads that map. In year mode each section is capped to one screen of thumbnails and shows
 * every step-th item. Clicks and long presses go through two subjects that open a photo, switch to
 * month view or toggle selection, and selection is kept as a set of items plus a count per header.
 */
package com.zalvono.moments.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zalvono.moments.App;
import com.zalvono.moments.Common;
import com.zalvono.moments.R;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.SimpleTimelineHeaderModel;
import com.zalvono.moments.model.item.DateItem;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.upload.ToggleImageView;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.util.Utils;
import com.zalvono.moments.view.SinglePhotoActivity;
import com.zalvono.moments.viewmodel.event.TimelineEvent;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Timeline adapter showing images grouped under day, month or year headers.
 */
public class SimpleTimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String LOG_TAG = SimpleTimelineAdapter.class.getSimpleName();
    private Context mContext;
    private final SelectionListener mSelectionListener;

    private boolean mIsSelecting = false;
    /**
     * Items in display order; Header.position and Header.size index into this list, and setItems
     * replaces it only on the UI thread.
     */
    private List<ImageItem> mItems = new ArrayList<>();
    /**
     * The three header groupings built by createHeaderLists: index 0 holds day headers, 1 month
     * headers and 2 year headers.
     */
    private List<List<Header>> mHeaderLists = new ArrayList<>();
    /**
     * Picks the grouping that mHeaders is built from; setViewMode maps mode 3 to 0, 2 to 1 and 1
     * to 2, and it starts at the day grouping.
     */
    private int mHeaderListsIndex = 0;
    /**
     * Maps the row index of each header row to its Header; the keys rise in order, so binary
     * searches over keyAt find the section that holds a row.
     */
    private SparseArray<Header> mHeaders = new SparseArray<>();
    /**
     * Caches the sampling step for each header index in capped sections; because it is keyed by
     * index, it is cleared every time mHeaders is rebuilt.
     */
    private SparseIntArray mYearSteps = new SparseIntArray();

    /**
     * Both subjects are subscribed once in the constructor, and bound rows push their own row
     * index into them.
     */
    private final PublishSubject<Integer> onClickSubject = PublishSubject.create();
    private final PublishSubject<Integer> onLongClickSubject = PublishSubject.create();

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1;

    /**
     * Handle of the latest setItems pipeline, disposed when a newer call arrives so that only the
     * newest list is applied.
     */
    private Disposable setItemsDisposable;
    private final Set<ImageItem> mSelectedItems = new HashSet<>();
    /**
     * Selected-item count per section, keyed by Header instance (Header defines no equals). A
     * header's box is checked when this count equals the section's displayed size.
     */
    private final Map<Header, Integer> mSelectedHeaders = new HashMap<>();

    private int mViewMode;
    /**
     * Per-section row cap; 0 means no cap, and updateMaxSectionSize sets a nonzero value only in
     * year mode.
     */
    private int mMaxSectionSize = 0;

    public SimpleTimelineAdapter(Context context, SelectionListener listener) {
        mContext = context;
        mViewMode = 0;
        mSelectionListener = listener;

        // Stable ids come from getItemId: item ids for photo rows and the negated header ids for
        // header rows.
        setHasStableIds(true);

        // In selection mode a header click toggles its whole section and an item click toggles
        // that item. Otherwise header clicks are ignored, an item in year mode switches to month
        // view, and in any other mode an item opens the photo viewer.
        onClickSubject.subscribe(sectionedPosition -> {
            if (mIsSelecting) {
                if (isHeader(sectionedPosition)) {
                    toggleHeaderSelection(sectionedPosition);
                } else {
                    toggleItemSelection(sectionedPosition);
                }
            } else {
                if (!isHeader(sectionedPosition)) {
                    if (mViewMode == 1) {
                        gotoMonth(sectionedPosition);
                    } else {
                        openSinglePhoto(sectionedPosition);
                    }
                }
            }
        });

        // A long press outside selection mode and outside year mode enters selection mode,
        // notifying the listener, and selects the pressed item; otherwise it does nothing.
        onLongClickSubject.subscribe(sectionedPosition -> {
            if (!mIsSelecting && mViewMode != 1) {
                enterSelectionMode(true);
                toggleItemSelection(sectionedPosition);
            }
        });
    }

    /**
     * If every displayed item of the section is selected, all of them are deselected; otherwise
     * all are selected, so a partly selected section becomes fully selected. Items are taken from
     * header.position for the displayed section size.
     */
    private void toggleHeaderSelection(int sectionedPosition) {
        Header header = mHeaders.get(sectionedPosition);
        int sectionSize = getSectionSize(sectionedPosition);
        int position = header.position;

        int numItemSelected = getNumItemSelected(header);
        if (numItemSelected == sectionSize) {
            // select -> de-select all
            for (int i = 0; i < sectionSize; i++) {
                ImageItem item = mItems.get(position + i);
                if (mSelectedItems.contains(item)) {
                    mSelectedItems.remove(item);
                }
            }
            setNumItemSelected(header, 0);
        } else {
            // de-select -> select all
            for (int i = 0; i < sectionSize; i++) {
                ImageItem item = mItems.get(position + i);
                if (!mSelectedItems.contains(item)) {
                    mSelectedItems.add(item);
                }
            }
            setNumItemSelected(header, sectionSize);
        }
        // The section rows follow their header row directly, so this one range covers the header
        // and all its items.
        notifyItemRangeChanged(sectionedPosition, sectionSize + 1);
        mSelectionListener.onSelectionChanged();
    }

    /**
     * Flips one item and moves its header's count by one so that bindHeader can compare the count
     * with the section size. The header row is refreshed too, so its box follows.
     */
    private void toggleItemSelection(int sectionedPosition) {
        // item
        ImageItem item = mItems.get(getPosition(sectionedPosition));
        // related header
        int headerIndex = findHeaderIndex(sectionedPosition);
        Header header = mHeaders.valueAt(headerIndex);

        if (mSelectedItems.contains(item)) {
            mSelectedItems.remove(item);
            setNumItemSelected(header, getNumItemSelected(header) - 1);
        } else {
            mSelectedItems.add(item);
            setNumItemSelected(header, getNumItemSelected(header) + 1);
        }

        // change header and item
        notifyItemChanged(mHeaders.keyAt(headerIndex));
        notifyItemChanged(sectionedPosition);
        mSelectionListener.onSelectionChanged();
    }

    private void openSinglePhoto(int sectionedPosition) {
        int position = getPosition(sectionedPosition);
        // The viewer receives the item's index in mItems, not the row index.
        mContext.startActivity(SinglePhotoActivity.getStartTimelineIntent(mContext, position));
    }

    private void gotoMonth(int sectionedPosition) {
        // Only posts a request to switch to mode 2 with the clicked row index; the adapter changes
        // mode only when setViewMode is called.
        EventBus.getDefault().post(TimelineEvent.changeViewMode(2, sectionedPosition, null));
    }

    public void enterSelectionMode() {
        enterSelectionMode(false);
    }

    public void enterSelectionMode(boolean notifyListener) {
        mIsSelecting = true;
        // Every row is rebound so that checkboxes appear.
        notifyItemRangeChanged(0, getItemCount());
        if (notifyListener) {
            mSelectionListener.onEnterSelectionMode();
        }
    }

    public void leaveSelectionMode() {
        mIsSelecting = false;
        // Clears without the change callback, because the leave callback below reports the exit.
        clearAllSelection(false);
        notifyItemRangeChanged(0, getItemCount());
        mSelectionListener.onLeaveSelectionMode();
    }

    private int getNumItemSelected(Header header) {
        if (mSelectedHeaders.containsKey(header)) {
            return mSelectedHeaders.get(header);
        } else {
            return 0;
        }
    }

    private void setNumItemSelected(Header header, int numItemSelected) {
        mSelectedHeaders.put(header, numItemSelected);
    }

    /**
     * Get all selected data.
     * @return selected items
     */
    public ArrayList<ImageItem> getSelectedItemList() {
        // Returns a new list, so callers can change it without affecting the selection; its order
        // follows the set's iteration order, not the timeline.
        return new ArrayList<>(mSelectedItems);
    }

    /**
     * Get only selected item id.
     * @return item id
     */
    public ArrayList<Integer> getSelectedItemIdList() {
        ArrayList<Integer> idList = new ArrayList<>();
        for (ImageItem item : getSelectedItemList())
            idList.add(item.getId());
        return idList;
    }

    public int getSelectedItemCount() {
        return mSelectedItems.size();
    }

    private int getSectionSize(int sectionedPosition) {
        int headerIndex = findHeaderIndex(sectionedPosition);
        return getSectionSize(mHeaders.valueAt(headerIndex));
    }

    private int getSectionSize(Header header) {
        return getSectionSize(header, mMaxSectionSize);
    }

    /**
     * Displayed size of a section: the full item count, or the cap when one is set and smaller.
     * With a cap of 12, a section of 100 items gives 12 and one of 5 gives 5.
     */
    private static int getSectionSize(Header header, int maxSectionSize) {
        int sectionSize = header.size;
        return maxSectionSize != 0 ? Math.min(maxSectionSize, sectionSize) : sectionSize;
    }

    public void clearAllSelection(boolean notify) {
        mSelectedItems.clear();
        mSelectedHeaders.clear();
        if (notify) {
            mSelectionListener.onSelectionChanged();
        }
    }

    public Header getHeader(int sectionedPosition) {
        int headerIndex = findHeaderIndex(sectionedPosition);
        // Null when there are no headers, since index 0 is then not below size 0.
        return headerIndex < mHeaders.size() ? mHeaders.valueAt(headerIndex) : null;
    }

    public Header getNextHeader(int sectionedPosition) {
        int headerIndex = findHeaderIndex(sectionedPosition);
        // Null when the row is in the last section or there are no headers.
        return headerIndex < mHeaders.size() - 1 ? mHeaders.valueAt(headerIndex + 1) : null;
    }

    /**
     * Binary search over the header row keys. It returns the exact index for a header row,
     * otherwise the index of the nearest header before the row, and 0 when the row precedes every
     * header or the map is empty. With headers at rows 0, 5 and 9, row 7 ends with hi = 1, the
     * header at row 5.
     */
    private int findHeaderIndex(int sectionedPosition) {
        int lo = 0;
        int hi = mHeaders.size() - 1;
        while (lo <= hi) {
            int mid = (hi - lo) / 2 + lo;
            int headerPos = mHeaders.keyAt(mid);
            if (sectionedPosition > headerPos) {
                lo = mid + 1;
            } else if (sectionedPosition < headerPos) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return Math.max(0, hi);
    }

    /**
     * Same search, but over each header's first item index in mItems, so an item index maps to the
     * section that holds it.
     */
    private int findHeaderIndexWithPosition(int position) {
        int lo = 0;
        int hi = mHeaders.size() - 1;
        while (lo <= hi) {
            int mid = (hi - lo) / 2 + lo;
            int headerPosition = mHeaders.valueAt(mid).position;
            if (position > headerPosition) {
                lo = mid + 1;
            } else if (position < headerPosition) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return Math.max(0, hi);
    }

    /**
     * Data is replaced asynchronously. The list is copied and all three header groupings are built
     * on a computation thread, then the result is applied on the UI thread.
     */
    public void setItems(List<ImageItem> items) {
        if (setItemsDisposable != null && !setItemsDisposable.isDisposed()) {
            setItemsDisposable.dispose();
        }
        SynoLog.d(LOG_TAG, " setItems start: ");
        setItemsDisposable = Single.just(items)
                .observeOn(SchedulerProvider.computation())
                .map(oldItems -> { // copy the list under the timeline lock for thread safety
                    synchronized (ImageModel.timelineLock) {
                        return new ArrayList<>(oldItems);
                    }
                })
                .map(newItems -> new Pair<>(newItems, createHeaderLists(newItems)))
                .observeOn(SchedulerProvider.ui())
                .subscribe(response -> {
                    SynoLog.d(LOG_TAG, " setItems response start: ");
                    List<ImageItem> newItems = response.first;
                    List<List<Header>> newHeaderLists = response.second;
                    int oldCount = getItemCount();

                    // Update mItems and mHeaders.
                    mItems = newItems;
                    mHeaderLists = newHeaderLists;
                    // Cap and headers are rebuilt for the current mode before any count is read.
                    // The step cache is cleared because header indexes may now point at other
                    // sections.
                    updateMaxSectionSize();
                    if (mHeaderListsIndex < newHeaderLists.size()) {
                        mHeaders = createHeaders(newHeaderLists.get(mHeaderListsIndex), mMaxSectionSize);
                    }
                    mYearSteps.clear();

                    SynoLog.d(LOG_TAG, " setItems response end: ");
                    EventBus.getDefault().post(TimelineEvent.notifyDataSetChanged());

                    // While the database is not ready and the row count did not shrink, only the
                    // appended rows from oldCount on are announced; any shrink, or a ready
                    // database, gets a full refresh.
                    if (!ImageModel.getInstance().isDatabaseReady() && getItemCount() >= oldCount) {
                        notifyItemRangeInserted(oldCount, getItemCount() - oldCount);
                    } else {
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * One pass starts a header in a grouping whenever an item is first in its day, month or year
     * group, and records that item's index as the header position; sizes are filled in afterwards.
     * Headers come from buildHeader, so an id seen before reuses its Header instance.
     */
    private static List<List<Header>> createHeaderLists(List<ImageItem> imageItems) {
        List<List<Header>> headerLists = Arrays.asList(
                new ArrayList<Header>(), new ArrayList<Header>(), new ArrayList<Header>());
        for (int i = 0; i < imageItems.size(); i++) {
            ImageItem item = imageItems.get(i);
            if (item.getIndexInDayGroup() == 0) {
                headerLists.get(0)
                        .add(Header.buildHeader(i, item.getDateAddedItem(), item.getDateAddedItem().getFullDateTitle(),
                                item.getHeaderId(3)));
            }
            if (item.getIndexInMonthGroup() == 0) {
                headerLists.get(1)
                        .add(Header.buildHeader(i, item.getDateAddedItem(), item.getDateAddedItem().getYearMonthTitle(),
                                item.getHeaderId(2)));
            }
            if (item.getIndexInYearGroup() == 0) {
                headerLists.get(2)
                        .add(Header.buildHeader(i, item.getDateAddedItem(), item.getDateAddedItem().getYearTitle(),
                                item.getHeaderId(1)));
            }
        }
        for (List<Header> headers : headerLists) {
            updateSizes(headers, imageItems.size());
        }
        return headerLists;
    }

    /**
     * Walks the headers backwards: each size is the gap to the next header's start, and the last
     * runs to itemCount. Starts 0, 4 and 10 with 12 items give sizes 4, 6 and 2.
     */
    private static void updateSizes(List<Header> headers, int itemCount) {
        int last = itemCount;
        for (int i = headers.size() - 1; i >= 0; i--) {
            Header header = headers.get(i);
            header.size = last - header.position;
            last = header.position;
        }
    }

    @Override
    public long getItemId(int sectionedPosition) {
        // Header rows use the header's stored id; item rows use the item id, or -1 when the row
        // maps outside mItems.
        if (isHeader(sectionedPosition)) {
            return mHeaders.get(sectionedPosition).id;
        } else {
            ImageItem imageItem = getItem(getPosition(sectionedPosition));
            if (imageItem != null) {
                return imageItem.getId();
            } else {
                return -1;
            }
        }
    }

    private ImageItem getItem(int position) {
        if (position >= 0 && position < mItems.size()) {
            return mItems.get(position);
        } else {
            return null;
        }
    }

    public int getSectionedPosition(ImageItem item) {
        return getSectionedPosition(mItems.indexOf(item));
    }

    /**
     * Converts an item index to a row index: find the section holding it, divide the item's offset
     * in the section by the step, add that to the header row, and add 1. With a header at row 13
     * starting at item 40 and step 8, item 57 gives 17 / 8 = 2, so row 16. An unsampled item maps
     * to the sampled row before it. Without headers the index is returned unchanged.
     */
    public int getSectionedPosition(int position) {
        if (mHeaders.size() == 0) {
            return position;
        }

        int headerIndex = findHeaderIndexWithPosition(position);
        Header header = mHeaders.valueAt(headerIndex);
        int step = getStep(headerIndex, header.size);
        int relativePosition = position - header.position;
        int relativeIndex, renderedSize;
        if (relativePosition % step == 0) {
            relativeIndex = mHeaders.keyAt(headerIndex) + relativePosition / step;
        } else {
            relativeIndex = mHeaders.keyAt(headerIndex) + relativePosition / step;
        }
        renderedSize = relativeIndex + 1;
        return renderedSize;
    }

    /**
     * Converts a row index to an item index, or -1 for a header row. Uncapped, it subtracts the
     * header rows up to and including this section: with headers at rows 0 and 5, row 7 gives item
     * 7 - 1 - 1 = 5. Capped, the n-th row under a header shows item start + n × step, so row 16
     * under a header at 13, starting at item 40 with step 8, gives item 56.
     */
    public int getPosition(int sectionedPosition) {
        if (mHeaders.size() == 0) {
            return sectionedPosition;
        }

        int headerIndex = findHeaderIndex(sectionedPosition);
        if (mHeaders.keyAt(headerIndex) == sectionedPosition) {
            return -1;
        }
        if (mMaxSectionSize == 0) {
            return sectionedPosition - headerIndex - 1;
        }

        int deltaToHeader = sectionedPosition - mHeaders.keyAt(headerIndex) - 1;
        int sectionSize = mHeaders.valueAt(headerIndex).size;
        int step = getStep(headerIndex, sectionSize);
        int sectionStartPosition = mHeaders.valueAt(headerIndex).position;
        return sectionStartPosition + deltaToHeader * step;
    }

    /**
     * Step between sampled items: 1 without a cap, otherwise the section's full size divided by
     * the cap, at least 1, cached per header index. With a cap of 12, 100 items give 8 and 5 items
     * give 1.
     */
    private int getStep(int headerIndex, int sectionSize) {
        if (mMaxSectionSize == 0) {
            return 1;
        }

        int step;
        if (mYearSteps.indexOfKey(headerIndex) >= 0) {
            step = mYearSteps.get(headerIndex);
        } else {
            step = Math.max(1, sectionSize / mMaxSectionSize);
            mYearSteps.append(headerIndex, step);
        }
        return step;
    }

    public boolean isHeader(int sectionedPosition) {
        return mHeaders.get(sectionedPosition) != null;
    }

    @Override
    public int getItemViewType(int sectionedPosition) {
        return isHeader(sectionedPosition) ? TYPE_HEADER : TYPE_ITEM;
    }

    private int getIndexInSection(int position) {
        int headerIndex = findHeaderIndex(position);
        int headerPosition = mHeaders.keyAt(headerIndex);
        return position - headerPosition - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_timeline_photo, parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_timeline_header, parent, false);
            return new HeaderViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int sectionedPosition) {
        if (isHeader(sectionedPosition)) {
            bindHeader((HeaderViewHolder) holder, sectionedPosition);
        } else {
            bindItem((ItemViewHolder) holder, sectionedPosition);
        }
    }

    /**
     * An item row whose index maps outside mItems is logged and left as it was.
     */
    private void bindItem(ItemViewHolder holder, int sectionedPosition) {
        final int position = getPosition(sectionedPosition);
        final ImageItem item = getItem(position);

        if (item == null) {
            Log.d(LOG_TAG, String.format("item is null! sectionedPosition: %d, " +
                    "position: %d, mItems: %d, mHeaders: %d",
                    sectionedPosition, position, mItems.size(), mHeaders.size()));
            return;
        }

        SimpleDraweeView draweeView = holder.thumbImage;
        // The tag records which row this view shows, so the asynchronous local-path result below
        // can tell whether the view was recycled in the meantime.
        draweeView.setTag(sectionedPosition);

        String path = item.getSmPath(false);
        // Paths with these markers get a local-copy lookup instead. If the copy does not validate,
        // a centered status drawable chosen from the path and mode is shown.
        if (path.contains("broken") || path.contains("converting")) {
            ImageModel.getInstance().queryLocalPath(item.getId())
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(localPathItem -> {
                        if (!Integer.valueOf(sectionedPosition).equals(draweeView.getTag())) {
                            return;
                        }
                        if (ImageModel.getInstance().validateLocalPath(localPathItem, item)) {
                            bindItemThumb(draweeView, Uri.parse(localPathItem.getUri()));
                        } else {
                            draweeView.setBackgroundResource(R.drawable.album_item_background);
                            draweeView.setImageDrawable(Common.getThumbStatusDrawable(path, mViewMode));
                            draweeView.setScaleType(ImageView.ScaleType.CENTER);
                        }
                    });
        } else {
            bindItemThumb(draweeView, Uri.parse(path));
        }

        // Videos show the duration text (except in year mode), the icon and the overlay; a
        // non-video of type 2 shows only the icon.
        if (item.isVideo()) {
            holder.tvDuration.setVisibility(mViewMode == 1 ? View.GONE : View.VISIBLE);
            holder.tvDuration.setText(Utils.getStringFromDuration(item.getDuration()));
            holder.durationImage.setVisibility(View.VISIBLE);
            holder.videoOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.tvDuration.setVisibility(View.GONE);
            if (item.getType() == 2) {
                holder.durationImage.setVisibility(View.VISIBLE);
            } else {
                holder.durationImage.setVisibility(View.GONE);
            }
            holder.videoOverlay.setVisibility(View.GONE);
        }
        // The icon image is set for every item, even while hidden, so a recycled view never keeps
        // the previous item's icon.
        if (item.is360()) {
            holder.durationImage.setImageResource(R.drawable.icon_indicatior_360_s);
        } else {
            holder.durationImage.setImageResource(R.drawable.icon_video);
        }

        // selecting mode
        if (mIsSelecting) {
            holder.cbSelect.setVisibility(View.VISIBLE);
            boolean isSelected = mSelectedItems.contains(item);
            holder.cbSelect.setChecked(isSelected);
            holder.overlay.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        } else {
            holder.cbSelect.setVisibility(View.GONE);
            holder.overlay.setVisibility(View.GONE);
        }

        // The listeners capture the row index from this bind, so they stay correct only while the
        // row keeps that position.
        holder.itemView.setOnClickListener(v -> {
            onClickSubject.onNext(sectionedPosition);
        });
        holder.itemView.setOnLongClickListener(v -> {
            onLongClickSubject.onNext(sectionedPosition);
            return true;
        });
    }

    /**
     * Decodes the image at a square of the grid's minimum cell width for the current mode, into
     * the small-image cache, reusing the view's old controller. CENTER_CROP also undoes the CENTER
     * scale set for status drawables.
     */
    private void bindItemThumb(SimpleDraweeView draweeView, Uri source) {
        if (source == null) {
            return;
        }

        int gridMinWidth = Utils.getGridMinWidth(App.getContext(), mViewMode);
        final ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(source)
                        .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                        .setResizeOptions(new ResizeOptions(gridMinWidth , gridMinWidth))
                        .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(draweeView.getController())
                .setAutoPlayAnimations(true)
                .build();
        draweeView.setController(controller);
        draweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    private void bindHeader(HeaderViewHolder holder, int sectionedPosition) {
        final Header header = mHeaders.get(sectionedPosition);
        holder.tvDate.setText(header.title);

        // The related-album group and the expand toggle are always hidden on these rows.
        holder.relatedAlbumGroup.setVisibility(View.GONE);

        // selecting mode
        if (mIsSelecting) {
            holder.cbSelect.setVisibility(View.VISIBLE);
            // Checked only when the count kept in mSelectedHeaders equals the section's displayed
            // size.
            boolean isSelected = (getNumItemSelected(header) == getSectionSize(sectionedPosition));
            holder.cbSelect.setChecked(isSelected);
        } else {
            holder.cbSelect.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(v -> {
            // Header clicks count only in selection mode.
            if (!mIsSelecting) return;
            onClickSubject.onNext(sectionedPosition);
        });
        if (AlbumModel.isGeoAlbumEnabled()) {
            holder.separator.setVisibility(StringUtils.isEmpty(header.location) ? View.GONE : View.VISIBLE);
            holder.tvLocation.setVisibility(StringUtils.isEmpty(header.location) ? View.GONE : View.VISIBLE);
            holder.tvLocation.setText(header.location);
            holder.tvLocation.setTag(header);
            // The location lookup runs on an I/O thread; the cached value on the header is shown
            // first and replaced only if the result differs and the holder still shows this header.
            Single.just(new Pair<>(header.date, mViewMode))
                    .observeOn(SchedulerProvider.io())
                    .map(response -> {
                        DateItem date = response.first;
                        int viewMode = response.second;
                        return getLocation(date.getYear(), date.getMonth(), date.getDay(), viewMode);
                    })
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(location -> {
                        if (!location.equals(header.location)) {
                            // The header keeps the new location even when the holder was recycled,
                            // so the next bind shows it at once.
                            header.location = location;
                            if (holder.tvLocation.getTag() != header) {
                                return;
                            }
                            holder.separator.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
                            holder.tvLocation.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
                            holder.tvLocation.setText(location);
                        }
                    });
        } else {
            holder.separator.setVisibility(View.GONE);
            holder.tvLocation.setText("");
            holder.tvLocation.setVisibility(View.GONE);
        }

        holder.ivExpendToggle.setVisibility(View.GONE);
    }

    /**
     * Looks up the location by day, month or year for view modes 3, 2 and 1; any other mode
     * throws.
     */
    private static String getLocation(int year, int month, int day, int viewMode) {
        switch (viewMode) {
            case 3:
                return ImageModel.getInstance().getLocation(year, month, day);
            case 2:
                return ImageModel.getInstance().getLocation(year, month);
            case 1:
                return ImageModel.getInstance().getLocation(year);
            default:
                throw new RuntimeException();
        }
    }

    public String getBubbleText(int sectionedPosition) {
        int position = getPosition(sectionedPosition);
        // For a header row, the text comes from the row after it; an empty string is returned when
        // neither row maps into mItems.
        if (position == -1) {
            position = getPosition(sectionedPosition + 1);
        }

        String text = "";
        if (position >= 0 && position < mItems.size()) {
            text = mItems.get(position).getBubbleTitle(mViewMode);
        }
        return text;
    }

    @Override
    public int getItemCount() {
        // Uncapped, every header and every item is a row. Capped, each section adds its displayed
        // size plus one header row: sections of 100 and 5 items with a cap of 12 give 13 + 6 = 19.
        if (mMaxSectionSize == 0) {
            return mHeaders.size() + mItems.size();
        } else {
            int count = 0;
            for (int i = 0; i < mHeaders.size(); i += 1) {
                Header header = mHeaders.valueAt(i);
                int sectionSize = getSectionSize(header);
                count += sectionSize + 1;
            }
            return count;
        }
    }

    public boolean isSelectionMode() {
        return mIsSelecting;
    }

    /**
     * The header row and the first item row both return 0, and later rows count up from there.
     */
    public int getDisplayIndexInSection(int sectionedPosition) {
        int headerIndex = findHeaderIndex(sectionedPosition);
        int headerPosition = mHeaders.keyAt(headerIndex);
        if (sectionedPosition == headerPosition) {
            return 0;
        }
        return sectionedPosition - headerPosition - 1;
    }

    public int getViewMode() {
        return mViewMode;
    }

    /**
     * Modes other than 3, 2 and 1 keep the previous grouping index. After mode, cap and headers
     * change, the step cache is dropped and all rows are refreshed.
     */
    public void setViewMode(int viewMode) {
        if (viewMode == getViewMode()) {
            return;
        }

        mViewMode = viewMode;

        // Change headers by viewMode.
        if (viewMode == 3) {
            mHeaderListsIndex = 0;
        } else if (viewMode == 2) {
            mHeaderListsIndex = 1;
        } else if (viewMode == 1) {
            mHeaderListsIndex = 2;
        }
        updateMaxSectionSize();
        if (mHeaderLists != null && mHeaderListsIndex < mHeaderLists.size()) {
            mHeaders = createHeaders(mHeaderLists.get(mHeaderListsIndex), mMaxSectionSize);
        }

        mYearSteps.clear();

        notifyDataSetChanged();
    }

    public void updateMaxSectionSize() {
        // Only year mode caps sections.
        mMaxSectionSize = mViewMode == 1
                ? getMaxYearSectionSize() : 0;
    }

    /**
     * Recomputes the cap for a new screen size and updates mMaxSectionSize for the current mode.
     */
    public void updateYearSectionSize() {
        // Unlike setViewMode, this sends no change notification, although row counts and positions
        // change at once.
        updateMaxSectionSize();
        if (mHeaderListsIndex < mHeaderLists.size()) {
            mHeaders = createHeaders(mHeaderLists.get(mHeaderListsIndex), mMaxSectionSize);
        }
        mYearSteps.clear();
    }

    /**
     * Lays the headers out as rows: each header's key is the previous key plus that section's
     * displayed size plus one. Uncapped sizes 4, 6 and 2 give keys 0, 5 and 12.
     */
    private static SparseArray<Header> createHeaders(List<Header> headers, int maxSectionSize) {
        SparseArray<Header> sparseHeaders = new SparseArray<>();
        int offset = 0;
        for (Header header : headers) {
            sparseHeaders.append(offset, header);
            int sectionSize = getSectionSize(header, maxSectionSize);
            offset += sectionSize + 1;
        }
        return sparseHeaders;
    }

    private int getMaxYearSectionSize() {
        // One screen of year view: the column count for mode 1 times the year-view row count.
        return Utils.calculateImageColumns(mContext, 1)
                * Utils.getRowCountInYearView(mContext);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.date)
        public TextView tvDate;
        @BindView(R.id.cb_select)
        public ToggleImageView cbSelect;
        @BindView(R.id.separator)
        public View separator;
        @BindView(R.id.location)
        public TextView tvLocation;
        @BindView(R.id.related_album_view)
        public View relatedAlbumGroup;
        @BindView(R.id.related_album_list)
        public RecyclerView relatedAlbumList;
        @BindView(R.id.expend_toggle)
        public ImageView ivExpendToggle;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.thumb_image)
        SimpleDraweeView thumbImage;
        @BindView(R.id.thumb_container)
        ViewGroup thumbContainer;
        @BindView(R.id.cb_select)
        ToggleImageView cbSelect;
        @BindView(R.id.duration_text)
        TextView tvDuration;
        @BindView(R.id.duration_image)
        ImageView durationImage;
        @BindView(R.id.overlay)
        View overlay;
        @BindView(R.id.video_overlay)
        View videoOverlay;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * One section heading: position is the index in mItems of its first item and size is its item
     * count, both reset on every setItems; location holds the last looked-up place text.
     */
    public static class Header {
        public String location;
        public final String title;
        public final DateItem date;
        public int position;
        public int size;
        public final int id;

        public static Header buildHeader(int position, DateItem dateItem, String title, int id) {
            // Reuses the Header cached under this id in SimpleTimelineHeaderModel and updates only
            // its position. Title, date and cached location therefore carry over across reloads,
            // and the same instance keys mSelectedHeaders.
            Header header = SimpleTimelineHeaderModel.getInstance().getTimelineHeader(id);
            if (null == header) {
                header = new Header(position, dateItem, title, id);
                SimpleTimelineHeaderModel.getInstance().putTimelineHeader(id, header);
            } else {
                header.position = position;
            }
            return header;
        }

        private Header(int position, DateItem dateItem, String title, int id) {
            this.position = position;
            this.date = dateItem;
            this.title = title;
            // Stored negated, so a header's stable id has the opposite sign of the id passed in.
            this.id = -id;
        }
    }

    /**
     * onEnterSelectionMode fires only from enterSelectionMode(true), onLeaveSelectionMode on every
     * leaveSelectionMode, and onSelectionChanged after each toggle and from
     * clearAllSelection(true).
     */
    public interface SelectionListener {
        void onLeaveSelectionMode();
        void onEnterSelectionMode();
        void onSelectionChanged();
    }
}
