/*
 * Drives a sectioned photo grid on top of FlexibleAdapter. It keeps two lists: the caller's image
 * list (mItemList) and the list actually handed to the base adapter (mDisplayItemList). In view
 * mode 1 the display list is a thinned sample, and in category 0 it starts with a person header.
 * updateDataSet builds the display list on an IO thread, publishes it on the UI thread, then runs
 * a second IO pass that fills in header dates and categories in the shared TimelineHeaderModel and
 * saves it. The transform methods map between display and caller positions, and the selection
 * helpers let a header tap select or clear its whole section.
 */
package com.zalvono.moments.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.moments.App;
import com.zalvono.moments.R;
import com.zalvono.moments.model.TimelineHeaderModel;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.model.item.PersonHeaderItem;
import com.zalvono.moments.model.item.TimelineHeaderItem;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.Utils;
import com.zalvono.moments.widget.fastscroll.FastScrollRecyclerView;
import com.zalvono.moments.widget.fastscroll.SpacingDecoration;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reports taps to IAdapterItemClickedListener using caller-list indices rather than adapter
 * positions. Reports person-header and selection events to TimelineAdapterCallBack.
 */
public class TimelineAdapter extends FlexibleAdapter<IFlexible> implements PersonHeaderItem.PersonHeaderCallBack {

    /**
     * When this category is active, every rebuild evicts the cached headers for the listed items
     * so they are recreated from scratch.
     */
    public final static int CATEGORY_SEARCH = -2;

    private static final String LOG_TAG = TimelineAdapter.class.getSimpleName();
    public final static int CATEGORY_TIMELINE = -1;
    public final static int DEFAULT_CATEGORY_ID = -1;
    /**
     * FlexibleAdapter item view types are layout ids, so this identifies ordinary photo cells in
     * the selection queries.
     */
    private static final int TYPE_NORMAL = R.layout.item_timeline_photo;

    /**
     * Indexed by viewMode - 1, so only view modes 1 to 3 are valid. The decorations are static and
     * built once from the application context, which lets every adapter instance reuse them.
     */
    private static final RecyclerView.ItemDecoration[] decorations = new RecyclerView.ItemDecoration[]{
            new SpacingDecoration(Utils.getGridMinIntervalWidth(App.getContext(), 1)),
            new SpacingDecoration(Utils.getGridMinIntervalWidth(App.getContext(), 2)),
            new SpacingDecoration(Utils.getGridMinIntervalWidth(App.getContext(), 3))
    };


    private Context mContext;
    /**
     * The list last passed to updateDataSet. Click indices and the header-location pass refer to
     * this list.
     */
    private List<IFlexible> mItemList;
    /**
     * What the base adapter shows. It is null until the first async rebuild reaches the UI thread.
     */
    private List<IFlexible> mDisplayItemList;

    private int mViewMode = 3;
    private int mCategory = CATEGORY_TIMELINE;
    private int mCategoryId = DEFAULT_CATEGORY_ID;
    private List<AlbumItem> mRelatedAlbumList;

    /**
     * Zero means not measured yet. getColumnCountWithViewMode fills it with the display width once
     * and then reuses it.
     */
    private int layoutWidth = 0;
    private IAdapterItemClickedListener mClickedListener;
    private TimelineAdapterCallBack mTimelineAdapterCallBack;

    /**
     * Remembers the decoration in use so setViewMode can remove it before adding another. While it
     * is null, setViewMode always does its full setup.
     */
    private RecyclerView.ItemDecoration mLastItemDecoration;

    private boolean mIsSelectionMode = false;

    public TimelineAdapter(Context context, int defaultViewMode,
                           IAdapterItemClickedListener listener,
                           TimelineAdapterCallBack callBack,
                           List<IFlexible> targetList) {
        super(targetList);
        mContext = context;
        mClickedListener = listener;
        mTimelineAdapterCallBack = callBack;
        mViewMode = defaultViewMode;

        // Click-Listener definitions
        addListener((OnItemClickListener) (android.view.View view, int adapterPosition) -> {
            // Yields -1 when the tapped row is not in mItemList, such as a header row that is not
            // a photo.
            final int pos = transformToArrayPos(adapterPosition);
            if (!isSelectionMode()) {
                if (pos >= 0) {
                    mClickedListener.adapterItemClicked(pos);
                } else {
                    // A header tap is reported with the caller index of the row just below it,
                    // which is the first photo of that section.
                    mClickedListener.adapterHeaderClicked(transformToArrayPos(adapterPosition + 1));
                }
            } else {
                // In selection mode a row that is not a photo is treated as a section header, so
                // tapping it selects or clears the whole section.
                toggleSelection(adapterPosition, pos < 0/* header or not */);
            }
            return true;
        });

        addListener((OnItemLongClickListener) position -> {
            final int pos = transformToArrayPos(position);
            // Long presses on non-photo rows are ignored. For a photo, the listener is told and
            // the row's selection is toggled without changing the selection-mode flag.
            if (pos >= 0) {
                mClickedListener.adapterItemLongClicked(pos);
                toggleSelection(position, false);
            }
        });

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // mRecyclerView only exists once the adapter is attached. Calling this here, while
        // mLastItemDecoration is still null, applies the decoration and margins for the starting
        // mode.
        setViewMode(mViewMode);
    }

    /**
     * Requires an attached RecyclerView and a viewMode of 1 to 3. Repeating the current mode after
     * setup does nothing.
     */
    public void setViewMode(int viewMode) {
        if (mViewMode != viewMode || mLastItemDecoration == null) {
            if (mLastItemDecoration != null) {
                mRecyclerView.removeItemDecoration(mLastItemDecoration);
            }
            mViewMode = viewMode;
            // Rebuilds asynchronously because year mode samples items and the header ids depend on
            // the mode. The call does nothing while mItemList is still null.
            updateDataSet(mItemList);
            mRecyclerView.addItemDecoration(decorations[viewMode - 1]);
            mLastItemDecoration = decorations[viewMode - 1];
            int minGridWidth = Utils.getGridMinIntervalWidth(App.getContext(), viewMode);
            if (mRecyclerView instanceof FastScrollRecyclerView) {
                ((FastScrollRecyclerView) mRecyclerView).getFastScrollDelegate().paddingEnd = minGridWidth;
            }
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();
            // The list is pulled outward by one grid interval on each side, and the fast-scroll
            // delegate's end padding is set to the same width.
            mlp.setMargins(-minGridWidth, 0, -minGridWidth, 0);
        }
    }

    public int getViewMode() {
        return mViewMode;
    }

    public String getBubbleText(int position) {
        try {
            // A person header is followed by a timeline header, so the first photo is two rows
            // further down. After a timeline header it is one row down.
            if (getItemViewType(position) == R.layout.item_person_header) {
                return ((ImageItem) getItem(position + 2)).getBubbleTitle(mViewMode);
            } else if (getItemViewType(position) == R.layout.item_timeline_header) {
                return ((ImageItem) getItem(position + 1)).getBubbleTitle(mViewMode);
            } else { // TYPE_NORMAL
                return ((ImageItem) getItem(position)).getBubbleTitle(mViewMode);
            }
        } catch (NullPointerException e) {
            return "";
        }
    }

    public String getIndexedTimeBubbleText(int position) {
        try {
            if (getItemViewType(position) == R.layout.item_timeline_header) {
                return ((ImageItem) getItem(position + 1)).getAddedTimeBubbleTitle();
            } else { // TYPE_NORMAL
                return ((ImageItem) getItem(position)).getAddedTimeBubbleTitle();
            }
        } catch (NullPointerException e) {
            return "";
        }
    }

    public int getGridWidthWithViewMode() {
        // Uses the cached layoutWidth, which stays 0 until a column count has been requested.
        return Utils.calculateImageWidth(mContext, layoutWidth, mViewMode);
    }

    public int getColumnCountWithViewMode() {
        return getColumnCountWithViewMode(mViewMode);
    }

    public int getColumnCountWithViewMode(int viewMode) {
        if (layoutWidth == 0) {
            Display display = ((WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The width is taken once from the default display and kept for the adapter's
            // lifetime.
            layoutWidth = size.x;
        }
        return Utils.calculateImageColumns(mContext, layoutWidth, viewMode);
    }

    public int getDisplayIndexInGroup(int position) {
        // Headers return -1. isInLastColumn then computes 0 % columns == 0, so headers count as
        // being in the last column.
        if (getItemViewType(position) == R.layout.item_timeline_header) {
            return -1;
        }
        // Mode 1 uses the sampled year display index set in setTimelineHeaders, and mode 2 uses
        // the month-group index. All other modes use the day-group index.
        switch (mViewMode) {
            case 1:
                return ((ImageItem) getItem(position)).getYearDisplayIndex();
            case 2:
                return ((ImageItem) getItem(position)).getIndexInMonthGroup();
        }
        return ((ImageItem) getItem(position)).getIndexInDayGroup();
    }

    /**
     * Returns a display index, or -1 when nothing matches.
     */
    public int getRestoreScrollPositionByItem(ImageItem item, boolean isViewModeYear) {
        for (int i = 0; i < mDisplayItemList.size(); i++) {
            IFlexible flexibleItem = mDisplayItemList.get(i);
            if (!(flexibleItem instanceof ImageItem)) {
                continue;
            }
            ImageItem displayImageItem = (ImageItem) flexibleItem;
            // In year mode the exact photo may have been sampled out, so the first displayed photo
            // from the same year is accepted instead.
            if (isViewModeYear && displayImageItem.getDateAddedItem().getYear() == item.getDateAddedItem().getYear()) {
                return i;
            }
            if (displayImageItem.getId() == item.getId()) {
                return i;
            }
        }
        return -1;
    }

    public int getSectionedPosition(ImageItem item) {
        // Gives the display index, so the person header shifts results by one and photos sampled
        // out of year mode give -1.
        return mDisplayItemList.indexOf(item);
    }


    public void updateImageItemDataSet(List<ImageItem> imageItems) {
        updateImageItemDataSet(imageItems, null);
    }

    public void updateImageItemDataSet(List<ImageItem> imageItems, Action onComplete) {
        List<IFlexible> temp = new ArrayList<>();
        // The items are copied into a new list, so later changes to the caller's list do not alter
        // mItemList.
        temp.addAll(imageItems);
        updateDataSet(temp, false, onComplete);
    }

    @Override
    public void updateDataSet(List<IFlexible> items) {
        updateDataSet(items, false, null);
    }

    public void updateDataSet(List<IFlexible> items, final boolean byIndexedTime, Action onComplete) {
        if (items == null) {
            return;
        }

        // Stored before the async work starts. The deferred callable reads the field when it runs
        // on the IO thread, so a newer call made before then wins.
        mItemList = items;

        Single.defer(new Callable<Single<List<IFlexible>>>() {
            @Override
            public Single<List<IFlexible>> call() throws Exception {
                // The recently-added path builds headers that are not cached. The timeline path
                // reuses or creates headers in the shared TimelineHeaderModel.
                if (byIndexedTime) {
                    return setRecentlyAddedHeaders(mItemList);
                } else {
                    return setTimelineHeaders(mItemList);
                }
            }
        }).subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(displayEmptyHeaderItemList -> {
                    // Assigned on the UI thread together with the base adapter update, so the
                    // transform methods and get() always see the list that is on screen.
                    mDisplayItemList = displayEmptyHeaderItemList;
                    super.updateDataSet(displayEmptyHeaderItemList);
                    if (onComplete != null) {
                        // onComplete runs once the list is visible but before header dates are
                        // filled in. Callers that need complete headers should wait for
                        // onDataSetReady.
                        onComplete.run();
                    }
                    // The second stage walks the full mItemList, including items hidden by year
                    // sampling. Once it finishes, a full rebind shows the header data.
                    Completable.defer(() -> {
                        return setHeaderLocation(mItemList);
                    }).subscribeOn(SchedulerProvider.io())
                            .observeOn(SchedulerProvider.ui())
                            .subscribe(() -> {
                                notifyDataSetChanged();
                                if (mTimelineAdapterCallBack != null) {
                                    mTimelineAdapterCallBack.onDataSetReady();
                                }
                            }, throwable -> {

                            });

                }, throwable -> {

                });

    }

    public void setRelatedAlbumList(List<AlbumItem> relatedAlbumList, boolean updateDataset) {
        // The albums are only attached to the first header, and only on a later rebuild.
        mRelatedAlbumList = relatedAlbumList;
        if (updateDataset) {
            updateDataSet(mItemList);
        }
    }

    public boolean isInTimeline() {
        return mCategory == CATEGORY_TIMELINE;
    }

    public boolean isRecentlyAdded() {
        // Compares against the raw category value 6, which has no named constant here.
        return mCategory == 6;
    }

    /**
     * Does not trigger a rebuild. The new values take effect in header ids and headers on the next
     * updateDataSet.
     */
    public void setCategory(int category, int categoryId) {
        this.mCategory = category;
        this.mCategoryId = categoryId;
    }

    public String getHeaderId(ImageItem item) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.valueOf(item.getHeaderId(mViewMode)));
        // Smart items get the category and id appended, so the same date under different
        // categories maps to separate cached headers. For example, a base id of 42 with category 1
        // and categoryId 5 becomes "42;category=1;categoryId=5".
        if (item.isForSmart()) {
            builder.append(";category=").append(mCategory);
            builder.append(";categoryId=").append(mCategoryId);
        }
        return builder.toString();
    }

    /**
     * Every element must be an ImageItem, because each one is cast.
     */
    private Single<List<IFlexible>> setTimelineHeaders(List<IFlexible> items) {
        int viewMode = getViewMode();
        List<IFlexible> finialItems = new ArrayList<>();
        // Year mode keeps at most columns × rows photos per year, spread evenly. Items must be in
        // year-group order with each group starting at index 0.
        if (viewMode == 1) {
            int year = 1;
            int index = 0;
            int count = 0;
            for (IFlexible flexibleItem : items) {
                ImageItem imageItem = (ImageItem) flexibleItem;
                if (imageItem.getIndexInYearGroup() == 0) {
                    count = imageItem.getItemCountByYear();
                    year = 1;
                    // Example: with 4 columns and 3 rows the cap is 12. A year with 50 photos gets
                    // step 50 / 12 = 4, so indices 0, 4, 8 and so on qualify, and the first 12 of
                    // those are kept. A year with 12 or fewer photos keeps step 1.
                    if (count > getColumnCountWithViewMode() * Utils.getRowCountInYearView(mContext)) {
                        year = count / (getColumnCountWithViewMode() * Utils.getRowCountInYearView(mContext));
                    }
                    index = 0;
                }
                if (index < getColumnCountWithViewMode() * Utils.getRowCountInYearView(mContext)
                        && imageItem.getIndexInYearGroup() % year == 0) {
                    imageItem.setYearDisplayIndex(index);
                    finialItems.add(imageItem);
                    index++;
                }
            }
        } else {
            finialItems.addAll(items);
        }
        // Search results are cached under ids that could be stale, so those headers are dropped
        // here and recreated in the loop below.
        if (mCategory == CATEGORY_SEARCH) {
            for (IFlexible flexibleItem : finialItems) {
                String headerId = getHeaderId((ImageItem) flexibleItem);
                TimelineHeaderItem timelineHeaderItem = TimelineHeaderModel.getInstance().getTimelineHeader(headerId);
                if (timelineHeaderItem != null) {
                    TimelineHeaderModel.getInstance().removeTimelineHeader(headerId);
                }
            }
        }

        TimelineHeaderItem lastTimelineHeaderItem = null;
        for (IFlexible flexibleItem : finialItems) {
            ImageItem imageItem = (ImageItem) flexibleItem;
            String headerId = getHeaderId(imageItem);
            TimelineHeaderItem timelineHeaderItem = TimelineHeaderModel.getInstance().getTimelineHeader(headerId);
            if (timelineHeaderItem == null) {
                // New headers go into the singleton model so that later rebuilds and the location
                // pass find the same instance for this id.
                timelineHeaderItem = new TimelineHeaderItem(headerId, imageItem.getDateTitle(viewMode), "", imageItem.isForSmart());
                TimelineHeaderModel.getInstance().putTimelineHeader(headerId, timelineHeaderItem);
            }
            imageItem.setHeader(timelineHeaderItem);
            // Only the first section's header gets the related albums. Any other header met when
            // the section changes has its albums cleared. Each header reached this way is marked
            // as needing the location pass.
            if (lastTimelineHeaderItem == null) {
                if (mRelatedAlbumList != null && mRelatedAlbumList.size() > 0) {
                    timelineHeaderItem.setRelatedAlbumList(mContext, mRelatedAlbumList);
                } else {
                    timelineHeaderItem.setRelatedAlbumList(mContext, null);
                }
                timelineHeaderItem.setHasSetLocation(false);
            } else if (lastTimelineHeaderItem != timelineHeaderItem) {
                timelineHeaderItem.setRelatedAlbumList(mContext, null);
                timelineHeaderItem.setHasSetLocation(false);
            }
            lastTimelineHeaderItem = timelineHeaderItem;
        }
        if (mCategory == 0) {
            // Inserted after the header loop, so it has no header of its own. It sits at display
            // position 0, and this adapter receives its name-click callback.
            finialItems.add(0, new PersonHeaderItem(mCategoryId, this));
        }
        return Single.just(finialItems);
    }

    private Completable setHeaderLocation(List<IFlexible> items) {
        List<ImageItem> imageItems = new ArrayList<>();
        for (IFlexible flexibleItem : items) {
            // Must be given mItemList, which holds only ImageItems. The person header never
            // reaches this method.
            ImageItem imageItem = (ImageItem) flexibleItem;
            imageItems.add(imageItem);
        }
        int viewMode = getViewMode();
        for (ImageItem imageItem : imageItems) {
            String headerId = getHeaderId(imageItem);
            TimelineHeaderItem timelineHeaderItem = TimelineHeaderModel.getInstance().getTimelineHeader(headerId);
            if (timelineHeaderItem == null) {
                timelineHeaderItem = new TimelineHeaderItem(headerId, imageItem.getDateTitle(viewMode), "", imageItem.isForSmart());
                TimelineHeaderModel.getInstance().putTimelineHeader(headerId, timelineHeaderItem);
            }
            // Only the first photo to reach a header sets its date, mode and category. The flag
            // then blocks repeats until setTimelineHeaders clears it on the next rebuild.
            if (!timelineHeaderItem.getHasSetLocation()) {
                timelineHeaderItem.setDate(imageItem.getDateAddedItem().getYear(),
                        imageItem.getDateAddedItem().getMonth(),
                        imageItem.getDateAddedItem().getDay());
                timelineHeaderItem.setViewMode(mViewMode);
                timelineHeaderItem.setCategory(mCategory, mCategoryId);
                // For categories 1, 3 and 0 each header receives the whole image list, not just
                // its own section.
                if (mCategory == 1 ||
                        mCategory == 3 ||
                        mCategory == 0) {
                    timelineHeaderItem.setImageItems(imageItems);
                }
                timelineHeaderItem.setHasSetLocation(true);
            }
            imageItem.setHeader(timelineHeaderItem);
        }
        // Saves the model after every header has been updated. All the work happens when the
        // deferred Completable subscribes, so it runs on the IO thread.
        TimelineHeaderModel.getInstance().storeData();
        return Completable.complete();
    }

    private Single<List<IFlexible>> setRecentlyAddedHeaders(List<IFlexible> items) {
        List<IFlexible> finialItems = new ArrayList<>(items);
        TimelineHeaderItem lastTimelineHeaderItem = null;
        for (IFlexible flexibleItem : finialItems) {
            ImageItem imageItem = (ImageItem) flexibleItem;
            String headerId = String.valueOf(imageItem.getRecentlyAddedHeaderId());
            // Consecutive photos with the same id share one new header, and any change of id
            // starts a fresh one. The ids A, A, B, A therefore produce three headers.
            if (lastTimelineHeaderItem == null || !lastTimelineHeaderItem.getId().equals(headerId)) {
                TimelineHeaderItem timelineHeaderItem = new TimelineHeaderItem(headerId, imageItem.getRecentlyAddedTitle(), "", imageItem.isForSmart());
                imageItem.setHeader(timelineHeaderItem);
                lastTimelineHeaderItem = timelineHeaderItem;
            } else {
                imageItem.setHeader(lastTimelineHeaderItem);
            }
        }
        return Single.just(finialItems);
    }


    /**
     * Maps a caller index to a display index by list lookup. Null lists or an out-of-range index
     * give 0, and a photo that is not displayed gives -1.
     */
    public int transformToDisplayPos(int arrayPos) {
        if (mDisplayItemList == null || mItemList == null) {
            return 0;
        }

        try {
            return mDisplayItemList.indexOf(mItemList.get(arrayPos));
        } catch (IndexOutOfBoundsException e) {
            return 0;
        }

    }

    /**
     * The reverse mapping. Rows not in mItemList, such as the person header, give -1, which the
     * click listener treats as a header.
     */
    public int transformToArrayPos(int displayPos) {
        if (mDisplayItemList == null || mItemList == null) {
            return 0;
        }

        try {
            return mItemList.indexOf(mDisplayItemList.get(displayPos));
        } catch (IndexOutOfBoundsException e) {
            return 0;
        }
    }

    public int transformToClosestArrayPos(int displayPos) {
        if (mDisplayItemList == null || mItemList == null) {
            return 0;
        }

        try {
            IFlexible displayItem = mDisplayItemList.get(displayPos);

            // A header row is replaced by the row below it, so the result points at the first
            // photo of that section.
            if (displayItem instanceof TimelineHeaderItem) {
                displayPos++;
                displayItem = mDisplayItemList.get(displayPos);
            }

            return mItemList.indexOf(displayItem);
        } catch (IndexOutOfBoundsException e) {
            return 0;
        }
    }

    public int findFirstVisibleRealItemPosition() {
        LinearLayoutManager llm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // Requires a LinearLayoutManager or a subclass such as GridLayoutManager. With no visible
        // rows the position is -1, the list lookup throws, and 0 is returned.
        return transformToClosestArrayPos(llm.findFirstVisibleItemPosition());
    }

    public void onEnterSelectionMode() {
        // Clears the selection first so a new session never inherits earlier picks.
        clearSelection();
        setIsSelectionMode(true);
    }

    public void onLeaveSelectionMode() {
        String tmp = TextUtils.join(", ", getSelectedPositions());
        Log.d(TimelineAdapter.class.getSimpleName(), "selected = " + tmp);
        // Only the flag changes, so the selected positions stay in place after leaving.
        setIsSelectionMode(false);
    }

    public void setIsSelectionMode(boolean isSelectionMode) {
        mIsSelectionMode = isSelectionMode;
        // A full rebind so every visible cell redraws its selection state.
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return mIsSelectionMode;
    }

    public ArrayList<Integer> getSelectedItemIdList() {
        List<Integer> selectedIds = getSelectedPositions();

        ArrayList<Integer> returnIds = new ArrayList<>();
        for (Integer id : selectedIds) {
            // Selected positions are adapter positions. Empty slots and any row that is not a
            // photo cell (timeline or person headers) are skipped.
            if (getItem(id) == null) {
                continue;
            }
            if (getItemViewType(id) == TYPE_NORMAL) {
                returnIds.add(((ImageItem) getItem(id)).getId());
            }
        }
        return returnIds;
    }

    public ArrayList<ImageItem> getSelectedItemList() {
        List<Integer> selectedIds = getSelectedPositions();

        ArrayList<ImageItem> returnIds = new ArrayList<>();
        for (Integer id : selectedIds) {
            if (getItem(id) == null) {
                continue;
            }
            if (getItemViewType(id) == TYPE_NORMAL) {
                // Returns the ImageItem objects themselves, in the same order as
                // getSelectedPositions.
                returnIds.add(((ImageItem) getItem(id)));
            }
        }
        return returnIds;
    }

    public void selectAllSelection() {
        selectAll();
        notifyDataSetChanged();
        notifyOnSelectionChanged();
    }

    public void clearAllSelection() {
        clearSelection();
        notifyDataSetChanged();
        notifyOnSelectionChanged();
    }

    public void toggleSelection(int position, boolean isHeader) {
        if (isHeader) {
            // position must be the header itself. If every row in the section is already selected
            // the whole section is cleared, otherwise it is all selected. For example, with a
            // header at 10, photos 11 to 14 and one of them unselected, all four become selected.
            boolean needSelectItem = !isAllSelectedInSection(position);
            int i = position + 1;
            // The section ends at the next timeline header or at the end of the list.
            while (i < getItemCount() && getItemViewType(i) != R.layout.item_timeline_header) {
                if (needSelectItem) {
                    addSelection(i);
                } else {
                    removeSelection(i);
                }
                i++;
            }
        } else {
            super.toggleSelection(position);
        }
        notifyDataSetChanged();
        notifyOnSelectionChanged();
    }

    /**
     * An empty section, or a position followed directly by another header, counts as fully
     * selected.
     */
    public boolean isAllSelectedInSection(int position) {
        int headerPosition = getHeaderPosition(position);
        boolean isAllSelected = true;
        for (int i = headerPosition + 1; i < getItemCount(); i++) {
            if (getItemViewType(i) != R.layout.item_timeline_header) {
                if (!isSelected(i)) {
                    isAllSelected = false;
                    break;
                }
            } else {
                break;
            }
        }
        return isAllSelected;
    }


    public int getHeaderPosition(int position) {
        int headerPosition = 0;
        // Walks back from position itself and returns 0 if no header is found before the top.
        for (int i = position; i >= 0; i--) {
            if (getItemViewType(i) == R.layout.item_timeline_header) {
                headerPosition = i;
                break;
            }
        }
        return headerPosition;
    }


    // Save the currently selected positions to a Bundle.
    public Bundle saveSelectionStates() {
        Bundle bundle = new Bundle();
        // The saved values are adapter positions, so they only stay valid if the same data is
        // shown in the same layout.
        bundle.putIntegerArrayList("position", (ArrayList<Integer>) getSelectedPositions());
        return bundle;
    }

    public void restoreSelectionStates(Bundle bundle) {
        // Restore positions.
        final List<Integer> selectedPositions = bundle.getIntegerArrayList("position");
        if (selectedPositions != null) {
            // This also fires onSelectionChanged, so the callback hears from both the clear and
            // the final notify.
            clearAllSelection(); // clear first
            // Restore selected positions.
            for (int i = 0; i < selectedPositions.size(); i++) {
                // Uses the base toggle, which has no section handling. On a cleared selection each
                // toggle adds its position, but a duplicated position would be toggled back off.
                super.toggleSelection(selectedPositions.get(i));
            }
            notifyOnSelectionChanged();
            notifyDataSetChanged();
        }
    }

    // PersonHeaderItem.PersonHeaderCallBack
    @Override
    public void onPersonNameClick() {
        if (mTimelineAdapterCallBack != null) {
            mTimelineAdapterCallBack.onPersonNameClick();
        }
    }

    private void notifyOnSelectionChanged() {
        if (mTimelineAdapterCallBack != null) {
            mTimelineAdapterCallBack.onSelectionChanged();
        }
    }

    public boolean isInLastColumn(int position) {
        // Example: with 4 columns, group index 3 gives (3 + 1) % 4 == 0, so that cell is in the
        // last column.
        return (getDisplayIndexInGroup(position) + 1) % getColumnCountWithViewMode() == 0;
    }

    public IFlexible get(int position) {
        // -1, the value layout managers use for no position, gives null. Any other out-of-range
        // index throws.
        if (mDisplayItemList == null || position == -1) {
            return null;
        } else {
            return mDisplayItemList.get(position);
        }
    }

    public interface TimelineAdapterCallBack {

        void onPersonNameClick();

        void onSelectionChanged();

        void onEnterSelectionMode();

        void onLeaveSelectionMode();

        /**
         * Fires after the header-location pass has been saved and the grid rebound, which is later
         * than updateDataSet's onComplete.
         */
        void onDataSetReady();
    }
}
