/*
 * Backs a sectioned photo timeline grid as a data-binding model. It subscribes to ImageModel's
 * timeline list on the UI scheduler, feeds the adapter and exposes bindable loading, empty and
 * animation flags. The host must call setRecyclerView, and optionally setSwipeRefreshLayout,
 * before any view-mode change, because those paths dereference the recycler view and its
 * GridLayoutManager. Selection mode runs through three parts: adapter callbacks from
 * SelectionListener, the SelectionActionMode menu, and the host's SelectionModeListener. While
 * selecting, the timeline is frozen in ImageModel and pull-to-refresh is off. Actions on selected
 * items run through RxJava on the io scheduler and report on the ui scheduler.
 */
package com.zalvono.moments.viewmodel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvono.moments.App;
import com.zalvono.moments.BR;
import com.zalvono.moments.Common;
import com.zalvono.moments.R;
import com.zalvono.moments.adapter.SimpleTimelineAdapter;
import com.zalvono.moments.download.DownloadTaskManager;
import com.zalvono.moments.model.AlbumContentCache;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.TimelineHeaderModel;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.DateUtilities;
import com.zalvono.moments.util.DialogHelper;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.PermissionUtil;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SimpleAlertDialog;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.util.Utils;
import com.zalvono.moments.view.AlbumChooserActivity;
import com.zalvono.moments.view.AlbumContentActivity;
import com.zalvono.moments.view.ShareActivity;
import com.zalvono.moments.view.ShareLinkActivity;
import com.zalvono.moments.view.TagActivity;
import com.zalvono.moments.viewmodel.event.PinchImageItemEvent;
import com.zalvono.moments.viewmodel.event.TimelineEvent;
import com.zalvono.moments.viewmodel.event.ToolBarOffsetChangedEvent;
import com.zalvono.moments.widget.fastscroll.FastScrollDelegate;
import com.zalvono.moments.widget.fastscroll.FastScrollRecyclerView;
import com.zalvono.moments.widget.fastscroll.SpacingDecoration;
import com.zalvono.moments.widget.fastscroll.StickyHeaderRecyclerView;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimelineFragmentVM extends BaseObservable implements SimpleTimelineAdapter.SelectionListener {

    private static final String LOG_TAG = "TimelineFragmentVM";

    /**
     * Sentinel for changeViewMode(int, int, boolean) meaning switch mode without scrolling.
     * getCenterViewPosition also returns -1 when the recycler view has no children, so that case
     * takes the same no-scroll branch.
     */
    public static final int POSITION_KEEP_CURRENT = -1;

    public Disposable sharePhotoDisposable;

    // one spacing decoration per view mode (1..3)
    private static final RecyclerView.ItemDecoration[] decorations = {
            new SpacingDecoration(Utils.getGridMinIntervalWidth(App.getContext(),
                    1)),
            new SpacingDecoration(Utils.getGridMinIntervalWidth(App.getContext(),
                    2)),
            new SpacingDecoration(Utils.getGridMinIntervalWidth(App.getContext(),
                    3)
            ),
    };

    /**
     * The decoration now attached, which setupGrids removes before adding the next one. Without
     * it, spacing decorations would pile up on every view-mode change.
     */
    private RecyclerView.ItemDecoration mLastItemDecoration;

    // data
    private SimpleTimelineAdapter mAdapter;
    /**
     * Called without a null check by enterSelectionMode, onEnterSelectionMode and
     * leaveSelectionMode, so it must be set before selection mode is used.
     */
    private SelectionModeListener mSelectionModeListener;
    /**
     * Non-null only between entering and leaving selection mode; onSelectionChanged relies on the
     * null check to ignore adapter callbacks outside that window.
     */
    private SelectionActionMode mActionModeCallbacks;
    /**
     * Together with mItemCount it decides isShowEmptyView; it is re-read from ImageModel rather
     * than cleared locally, so an overlapping model refresh keeps the empty view hidden.
     */
    private boolean mIsRefreshing = false;
    private int mItemCount = 0;
    /**
     * Set only from TimelineEvent action 4; while false, isShowLoadingView returns true and
     * disables swipe refresh and nested scrolling.
     */
    private boolean mFirstDataReady = false;
    private boolean mIsAnimating = false;
    private boolean mIsSelectionMode = false;
    /**
     * A negative value makes the add action open AlbumChooserActivity; any other value makes it
     * return the selected ids to the SelectionModeListener instead.
     */
    private int mTargetAlbumId = -1;
    /**
     * -1, the same value as SelectionActionMode.MODE_NONE, means not selecting. Any other value
     * makes onActivityCreated rebuild selection mode with this type.
     */
    public int mSelectionMode = -1;
    public boolean mIsRecyclerViewHandlingTouchExclusively = false;
    /**
     * 0 means use the stored Common view mode; any other value is applied by setRecyclerView
     * without being saved as the preference.
     */
    public int mPreferredViewMode = 0;

    private Disposable mDisposableTimelineImageItems;
    /**
     * Built once in the constructor and reused for every delete, shown and dismissed through the
     * activity's fragment manager.
     */
    private SimpleAlertDialog deleteProgressDialog;

    // layout
    private StickyHeaderRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int mToolbarOffset;

    /**
     * Cast to Activity for the options menu, status bar, dialogs and permission requests, so it
     * must be an Activity instance.
     */
    private Context mContext;

    /**
     * The adapter is created before subscribeImageItems because the subscription callback writes
     * each emitted list into it.
     */
    public TimelineFragmentVM(Context context) {
        SynoLog.d(LOG_TAG, " onCreate " + this);

        mContext = context;

        // Starting in the refreshing state keeps isShowEmptyView false until the first load
        // reports completion, so an empty page does not flash.
        mIsRefreshing = true;

        mAdapter = new SimpleTimelineAdapter(mContext, this);
        subscribeImageItems();

        EventBusHelper.register(this);

        // The 0 and false arguments are passed through unchanged to SimpleAlertDialog.
        deleteProgressDialog = SimpleAlertDialog.createProgressDialog(0, mContext.getString(R.string.delete_progress), false);
    }

    /**
     * After this the adapter and recycler view are null. Methods such as getViewMode or
     * changeViewMode must not be called afterwards; loadingFinished and updateLanguage guard
     * against it.
     */
    public void onDestroy() {
        SynoLog.d(LOG_TAG, " onDestroy " + this);
        mAdapter = null;
        mRecyclerView = null;

        // Disposing stops the timeline subscription, whose callback would otherwise call setItems
        // on the now-null adapter.
        unSubscribeImageItems();
        EventBusHelper.unregister(this);
    }

    /**
     * Restores selection mode when mSelectionMode was left set. onEnterSelectionMode rebuilds the
     * action mode and status bar colour, and onSelectionChanged then refreshes the count text and
     * menu state.
     */
    public void onActivityCreated() {
        if (mSelectionMode != -1) {
            onEnterSelectionMode();
            onSelectionChanged();
        }

        // In view mode 1 the adapter's section sizes are recomputed and the whole list is rebound.
        if (mAdapter.getViewMode() == 1) {
            mAdapter.updateMaxSectionSize();
            mAdapter.updateYearSectionSize();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the context used for intents, dialogs, casts to Activity and string lookups from
     * here on.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Wires the fast-scroll indicator and listener first. setupRecyclerView then installs the
     * layout manager and adapter, which the view-mode code below needs because it casts
     * getLayoutManager to GridLayoutManager.
     */
    public void setRecyclerView(StickyHeaderRecyclerView recyclerView) {
        mRecyclerView = recyclerView;

        FastScrollDelegate.IndicatorPopup popup = new FastScrollDelegate.IndicatorPopup.Builder(mRecyclerView.getFastScrollDelegate())
                .build();
        recyclerView.getFastScrollDelegate().initIndicatorPopup(popup);
        recyclerView.getFastScrollDelegate().setOnFastScrollListener(new FastScrollDelegate.OnFastScrollListener() {
            @Override
            public void onFastScrolled(View targetView, FastScrollDelegate fastScrollDelegate, int touchDeltaY, int viewScrollDeltaY, float percent) {
                // get top item index by recyclerview's layout manager and update bubble text accordingly
                View topView = mRecyclerView.getChildAt(0); //getting topView ,which may be partially visible though
                // The first attached child may be only partly visible, so the bubble shows the
                // text for whichever item overlaps the top edge.
                int topPosition = mRecyclerView.getChildAdapterPosition(topView); //getting AdapterPosition
                fastScrollDelegate.setIndicatorText(mAdapter.getBubbleText(topPosition));
            }

            @Override
            public void onFastScrollStart(View targetView, FastScrollDelegate fastScrollDelegate) {
                // Pull-to-refresh is turned off during a fast-scroll drag and back on at its end,
                // so the drag gesture does not start a refresh.
                disableRefreshing();
            }

            @Override
            public void onFastScrollEnd(View targetView, FastScrollDelegate fastScrollDelegate) {
                enableRefreshing();
            }
        });
        // Must run before changeViewMode or setupGrids below, which read the layout manager and
        // layout params.
        setupRecyclerView(mRecyclerView);
        // With no item animator, rebinding after view-mode or data changes happens without change
        // animations.
        mRecyclerView.setItemAnimator(null);

        // With no preferred mode, the stored mode is applied; if the adapter already uses it, only
        // decorations and margins are set up. If children are not laid out yet,
        // getCenterViewPosition returns -1 and the mode switches without scrolling.
        if (mPreferredViewMode == 0) {
            if (mAdapter.getViewMode() != Common.getViewMode()) {
                changeViewMode(Common.getViewMode());
            } else {
                setupGrids();
            }
        } else {
            changeViewMode(mPreferredViewMode, false);
        }
    }

    /**
     * Besides the colours and refresh listener, this reference lets loading, selection and
     * fast-scroll code enable, disable and stop the spinner.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;

        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    public SimpleTimelineAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Has side effects despite being a getter. Each time binding reads it, swipe refresh and
     * nested scrolling on both views are switched off while loading and on afterwards.
     */
    @Bindable
    public boolean isShowLoadingView() {
        boolean showLoading = !mFirstDataReady;

        SynoLog.d(LOG_TAG, " timeline show loading: " + showLoading);

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(!showLoading);
            mSwipeRefreshLayout.setNestedScrollingEnabled(!showLoading);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setNestedScrollingEnabled(!showLoading);
        }

        return showLoading;
    }

    /**
     * Also invalidates the options menu on every read. Example: mItemCount 0 with mIsRefreshing
     * true gives false, and once refreshing ends the same count gives true.
     */
    @Bindable
    public boolean isShowEmptyView() {
        invalidateOptionsMenu();
        boolean showEmptyView = !mIsRefreshing && mItemCount <= 0;

        SynoLog.i(LOG_TAG, " timeline show empty: " + showEmptyView + " , mIsRefreshing: " + mIsRefreshing);

        return showEmptyView;
    }

    private void invalidateOptionsMenu() {
        ((Activity) mContext).invalidateOptionsMenu();
    }

    public void setTargetAlbumId(int albumId) {
        mTargetAlbumId = albumId;
    }

    public void setSelectionModeListener(SelectionModeListener callback) {
        mSelectionModeListener = callback;
    }

    /**
     * The span count comes from the adapter's current view mode; changeViewMode later adjusts it
     * with setSpanCount rather than building a new manager.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        int spanCount;
        spanCount = Utils.calculateImageColumns(mContext, getViewMode());
        return new TimelineLayoutManager(mContext, mAdapter, spanCount);
    }

    /**
     * Clears TimelineHeaderModel's data before reloading so section headers are rebuilt. It does
     * nothing once onDestroy has nulled the adapter.
     */
    public void updateLanguage() {
        if (mAdapter != null) {
            TimelineHeaderModel.clearData();
            refresh();
        }
    }

    /**
     * Each emission updates the count and adapter items on the UI thread, then re-reads the
     * model's refreshing flag. The swipe spinner is stopped on every emission, but
     * loadingFinished, which notifies the empty and loading views, runs only when the model
     * reports it is done.
     */
    private void subscribeImageItems() {
        final ImageModel instance = ImageModel.getInstance();
        mDisposableTimelineImageItems = instance.getObservableTimelineList()
                .observeOn(SchedulerProvider.ui())
                .subscribe(items -> {
                    mItemCount = items.size();
                    mAdapter.setItems(items);
                    invalidateOptionsMenu();

                    mIsRefreshing = instance.isRefreshingTimelineImageItems();

                    SynoLog.i(LOG_TAG, " updateImageItemDataSet count: " + mItemCount
                            + " , mIsRefreshing: " + mIsRefreshing);

                    stopRefreshing();

                    if (!mIsRefreshing) {
                        loadingFinished();
                    }
                });
    }

    private void unSubscribeImageItems() {
        if (mDisposableTimelineImageItems != null) {
            mDisposableTimelineImageItems.dispose();
            mDisposableTimelineImageItems = null;
        }
    }

    public int getItemCount() {
        return mItemCount;
    }

    /**
     * Shows the spinner and marks refreshing before asking the model to reload. The callback
     * passed to listTimelineImage calls loadingFinished when the model signals completion.
     */
    public void refresh() {
        mIsRefreshing = true;
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        ImageModel.getInstance().listTimelineImage(true, true, () -> loadingFinished());
    }

    /**
     * Refreshing is blocked during selection so a pull gesture cannot start a reload while the
     * frozen timeline is being selected from.
     */
    private void setupRefreshingEnable() {
        if (mAdapter.isSelectionMode()) {
            disableRefreshing();
        } else {
            enableRefreshing();
        }
    }

    private void stopRefreshing() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Notifying both bindable properties makes binding call isShowEmptyView and isShowLoadingView
     * again, which reapplies their menu and scroll side effects.
     */
    private void loadingFinished() {
        mIsRefreshing = ImageModel.getInstance().isRefreshingTimelineImageItems();
        SynoLog.i(LOG_TAG, " loadingFinished, mIsRefreshing: " + mIsRefreshing);

        stopRefreshing();
        notifyPropertyChanged(BR.showEmptyView);
        notifyPropertyChanged(BR.showLoadingView);

        // mRecyclerView is null before setRecyclerView and after onDestroy, so it is checked first.
        if (mRecyclerView != null) {
            mRecyclerView.invalidate();
        }
    }

    private void enableRefreshing() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    private void disableRefreshing() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Delivered on the main thread. Action 0 re-evaluates loading completion and action 4 updates
     * the first-data flag for the loading view; other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimelineEvent(TimelineEvent event) {
        SynoLog.i(LOG_TAG, " TimelineEvent: " + event.action() + " , this: " + this);

        switch (event.action()) {
            case 0:
                loadingFinished();
                break;
            case 4:
                mFirstDataReady = ImageModel.getInstance().isFirstTimelineImageDataReady();
                notifyPropertyChanged(BR.showLoadingView);
            default:
                break;
        }
    }

    /**
     * Bottom margin = toolbar height + vertical offset; for example a height of 168 and an offset
     * of -40 gives 128. It is skipped during selection, where onEnterSelectionMode pins the margin
     * to 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toolBarOffsetChangedEvent(ToolBarOffsetChangedEvent event) {
        mToolbarOffset = event.getVerticalOffset();
        if (!isSelectionMode()) {
            setRecyclerViewBottomMargin(event.getToolBarHeight() + event.getVerticalOffset());
        }
    }

    /**
     * Layout params are only reassigned when the margin actually differs, which avoids a layout
     * request on every offset event with the same value. The recycler view must already be set.
     */
    private void setRecyclerViewBottomMargin(int bottomMargin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();

        if (bottomMargin != params.bottomMargin) {
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin,
                    bottomMargin);
            mRecyclerView.setLayoutParams(params);
        }
    }

    public int getViewMode() {
        return mAdapter.getViewMode();
    }

    /**
     * Picks an anchor near the screen centre: the first fully visible position plus half the child
     * count. For example, first 10 with 12 children gives 16; if 16 is a header it moves to 17 so
     * an image is anchored.
     */
    private int getCenterViewPosition() {
        GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        int childCount = mRecyclerView.getChildCount();
        if (childCount == 0) {
            return -1;
        }
        int sectionedPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                + childCount / 2;
        if (mAdapter.isHeader(sectionedPosition)) {
            sectionedPosition += 1;
        }

        return sectionedPosition;
    }

    /**
     * Anchors on the centre item and saves the mode as the preference.
     */
    public void changeViewMode(int viewMode) {
        changeViewMode(viewMode, getCenterViewPosition(), true);
    }

    /**
     * Anchors on the centre item; save decides whether the mode becomes the stored preference.
     */
    public void changeViewMode(int viewMode, boolean save) {
        changeViewMode(viewMode, getCenterViewPosition(), save);
    }

    /**
     * Uses a caller-chosen anchor and always saves the mode.
     */
    public void changeViewMode(int viewMode, int sectionedPosition) {
        changeViewMode(viewMode, sectionedPosition, true);
    }

    /**
     * @param viewMode
     * @param sectionedPosition Keep this position in the screen
     * @param save Whether to store the view mode as the preferred one
     */
    public void changeViewMode(int viewMode, int sectionedPosition,
                               boolean save) {

        // Column count for the target mode, used both for the new item size and for the span count
        // set below.
        int colNum = Utils.calculateImageColumns(mContext, viewMode);

        if (sectionedPosition == POSITION_KEEP_CURRENT) {
            mAdapter.setViewMode(viewMode);
        } else {
            // Records the anchor view's vertical centre on screen so the same item can be put back
            // at that height after the layout changes.
            GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
            View v = layoutManager.findViewByPosition(sectionedPosition);
            int center_y = (int) v.getY() + v.getHeight() / 2;

            // Header count differs between view modes, so the anchor is converted to a header-free
            // position before the switch and back to a sectioned position in the new mode
            // afterwards.
            int shiftedPosition = mAdapter.getPosition(sectionedPosition);
            mAdapter.setViewMode(viewMode);
            sectionedPosition = mAdapter.getSectionedPosition(shiftedPosition);

            // Predicts the anchor's size in the new mode. Example: width 1080, interval 4, 4
            // columns gives (1080 - 12) / 4 = 267, and the offset is center_y - 133, so the item's
            // new centre lands where the old one was.
            int imageItemSize = getImageItemSize(Utils.getWindowWidth(mContext),
                    Utils.getGridMinIntervalWidth(mContext, viewMode), colNum);

            int offset = center_y - (imageItemSize / 2);

            GridLayoutManager gridLayoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
            gridLayoutManager.scrollToPositionWithOffset(sectionedPosition, offset);
        }
        ((GridLayoutManager) mRecyclerView.getLayoutManager()).setSpanCount(colNum);
        setupGrids();
        invalidateOptionsMenu();

        // scrollReady is posted on every mode change, whether or not a repositioning scroll was
        // requested.
        EventBus.getDefault().post(TimelineEvent.scrollReady());

        // Only the preference is written here; the adapter's mode was already switched above in
        // both branches.
        if (save) {
            Common.setViewMode(viewMode);
        }
    }

    /**
     * Switches to viewMode and scrolls so the item's top sits half the view height down. It
     * returns without doing anything for mode 1 and always saves the mode as the preference.
     */
    public void jumpToItem(int viewMode, ImageItem item) {
        if (viewMode == 1) {
            return;
        }

        mAdapter.setViewMode(viewMode);

        int columnNum = Utils.calculateImageColumns(mContext, viewMode);

        int sectionedPosition = mAdapter.getSectionedPosition(item);

        int halfHeight = mRecyclerView.getHeight() / 2;
        GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(sectionedPosition, halfHeight);

        layoutManager.setSpanCount(columnNum);
        setupGrids();
        invalidateOptionsMenu();

        EventBus.getDefault().post(TimelineEvent.scrollReady());

        Common.setViewMode(viewMode);
    }

    /**
     * Splits the window width into columnNum items after subtracting columnNum - 1 gaps. Integer
     * division drops the remainder; for example (1080 - 2 * 4) / 3 = 357.
     */
    private int getImageItemSize(int windowWidth, int distance, int columnNum) {
        return (windowWidth - (distance * (columnNum - 1))) / columnNum;
    }

    /**
     * Anchors on the position carried by the pinch event and saves the mode.
     */
    public void changeViewMode(int viewMode, PinchImageItemEvent event) {
        changeViewMode(viewMode, event.getPosition());
    }

    /**
     * Swaps in the shared static decoration for the current mode. decorations is indexed by
     * viewMode - 1, so only modes 1 to 3 are accepted and anything else throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setupGrids() {
        int viewMode = mAdapter.getViewMode();

        if (mLastItemDecoration != null) {
            mRecyclerView.removeItemDecoration(mLastItemDecoration);
        }

        mRecyclerView.addItemDecoration(decorations[viewMode - 1]);
        mLastItemDecoration = decorations[viewMode - 1];

        // The interval width for this mode becomes negative left and right margins on the recycler
        // view and the fast-scroll delegate's end padding.
        int negative = Utils.getGridMinIntervalWidth(App.getContext(), viewMode);

        if (mRecyclerView instanceof FastScrollRecyclerView) {
            mRecyclerView.getFastScrollDelegate().paddingEnd = negative;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();
        params.setMargins(-negative, 0, -negative, 0);
    }

    @Bindable
    public boolean isShowAnimateImage() {
        return mIsAnimating;
    }

    /**
     * Notifying showAnimateImage makes binding re-read isShowAnimateImage.
     */
    public void setIsAnimating(boolean flag) {
        mIsAnimating = flag;
        notifyPropertyChanged(BR.showAnimateImage);
    }

    public boolean isSelectionMode() {
        return mAdapter.isSelectionMode();
    }

    /**
     * Only actual state changes reach the adapter, so repeated enter or leave calls, such as an
     * action followed by onDestroyActionMode, do nothing more.
     */
    public void setSelectMode(boolean selectMode) {
        if (selectMode && !mAdapter.isSelectionMode()) {
            mAdapter.enterSelectionMode();
        } else if (mAdapter.isSelectionMode() && !selectMode) {
            mAdapter.leaveSelectionMode();
        }
    }

    /**
     * Hands the selected ids to AlbumChooserActivity under the keys mode and id_list.
     */
    public void chooseAlbumToAdd() {
        ArrayList<Integer> idList = mAdapter.getSelectedItemIdList();
        Intent intent = new Intent(mContext, AlbumChooserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putIntegerArrayList("id_list", idList);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Freezes the timeline in ImageModel so the list does not change while items are selected. It
     * then gives the host a fresh action-mode callback for this type and disables pull-to-refresh.
     */
    public void enterSelectionMode(int type) {
        mSelectionMode = type;
        setSelectMode(true);
        ImageModel.getInstance().setFreezeTimeline(true);
        mActionModeCallbacks = new SelectionActionMode(type);
        mSelectionModeListener.onEnterSelectionMode(mActionModeCallbacks);

        setupRefreshingEnable();
    }

    /**
     * Leaves without returning any ids, then re-enables pull-to-refresh now that the adapter is
     * out of selection mode.
     */
    public void leaveSelectionMode() {
        leaveSelectionMode(false);

        setupRefreshingEnable();
    }

    /**
     * With result true the host gets the selected ids, read before the adapter leaves selection
     * mode; otherwise it gets null. The timeline is unfrozen and the callback dropped in either
     * case.
     */
    public void leaveSelectionMode(boolean result) {
        if (result) {
            mSelectionModeListener.onLeaveSelectionMode(mAdapter.getSelectedItemIdList());
        } else {
            mSelectionModeListener.onLeaveSelectionMode(null);
        }
        setSelectMode(false);

        ImageModel.getInstance().setFreezeTimeline(false);
        mActionModeCallbacks = null;
    }

    /**
     * Adapter callback on each selection change; it updates the count text and menu enablement
     * only while an action mode exists.
     */
    @Override
    public void onSelectionChanged() {
        if (mActionModeCallbacks != null) {
            mActionModeCallbacks.onChoiceChanged();
        }
    }

    /**
     * Adapter callback. It defaults the type to MODE_SELECT when none was set, builds the action
     * mode, freezes the timeline, drops the bottom margin to 0 and switches to the selection
     * status-bar colour.
     */
    @Override
    public void onEnterSelectionMode() {
        if (mSelectionMode == -1) {
            mSelectionMode = SelectionActionMode.MODE_SELECT;
        }
        mActionModeCallbacks = new SelectionActionMode(mSelectionMode);
        mSelectionModeListener.onEnterSelectionMode(mActionModeCallbacks);

        setupRefreshingEnable();

        ImageModel.getInstance().setFreezeTimeline(true);
        setRecyclerViewBottomMargin(0);

        Activity activity = (Activity) mContext;
        Window window = activity.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.status_bar_selection_mode));
    }

    /**
     * Resets mSelectionMode to -1 so onActivityCreated will not restore selection, unfreezes the
     * timeline and restores the normal status-bar colour.
     */
    @Override
    public void onLeaveSelectionMode() {
        mSelectionMode = -1;
        ImageModel.getInstance().setFreezeTimeline(false);

        Activity activity = (Activity) mContext;
        Window window = activity.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.status_bar));
    }

    /**
     * Contextual action bar for selection. The mode picks which menu is inflated, and the title
     * view and item enablement follow the adapter's selected count.
     */
    public class SelectionActionMode implements ActionMode.Callback {
        public static final int MODE_NONE = -1;
        public static final int MODE_SELECT = 0;
        public static final int MODE_CREATE = 1;
        public static final int MODE_ADD = 2;

        private int mMode = MODE_SELECT;
        private TextView mSelectTextView;
        /**
         * Stays null until onPrepareActionMode; until then setupMenu does nothing.
         */
        private Menu mMenu;

        public SelectionActionMode(int mode) {
            mMode = mode;
        }

        /**
         * MODE_CREATE and MODE_ADD each get their own menu; MODE_SELECT and any other value get
         * the standard selection menu.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mSelectTextView = (TextView) View.inflate(mContext, R.layout.support_simple_spinner_dropdown_item, null);

            mode.setCustomView(mSelectTextView);
            setSelectText();

            MenuInflater inflater = mode.getMenuInflater();
            if (mMode == MODE_CREATE) {
                inflater.inflate(R.menu.action_create_album, menu);
            } else if (mMode == MODE_ADD) {
                inflater.inflate(R.menu.timeline_selection_mode_add, menu);
            } else {
                inflater.inflate(R.menu.timeline_selection, menu);
            }
            return true;
        }

        /**
         * Keeps the menu so later selection changes can update it through setupMenu.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            mMenu = menu;
            setupMenu();
            return false;
        }

        /**
         * Known actions return true and unknown ids return false. Selected ids are read before any
         * branch, so they still hold the selection even for branches that leave selection mode
         * afterwards.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            ArrayList<Integer> selectedIds = mAdapter.getSelectedItemIdList();

            switch (item.getItemId()) {
                case R.id.action_share:
                    shareImages();
                    break;
                case R.id.action_edit_tag: {
                    Intent intent = new Intent(mContext, TagActivity.class);
                    intent.putIntegerArrayListExtra("extra_item_ids",
                            selectedIds);
                    mContext.startActivity(intent);
                    leaveSelectionMode();
                    return true;
                }
                case R.id.action_copy_to_other_lib: {
                    ImageModel.getInstance().copyPhotosToOtherLib(mContext, selectedIds);
                    leaveSelectionMode();
                    return true;
                }
                case R.id.action_create: {
                    askAlbumName();
                    break;
                }
                case R.id.action_add: {
                    // A negative target opens the album chooser; otherwise the host receives the
                    // selected ids through leaveSelectionMode(true).
                    if (mTargetAlbumId < 0) {
                        chooseAlbumToAdd();
                        leaveSelectionMode();
                    } else {
                        leaveSelectionMode(true);
                    }
                    break;
                }
                case R.id.action_download: {
                    // Only the permission is requested here, with request code 0; this branch
                    // neither starts downloadImages nor leaves selection mode.
                    PermissionUtil.requestPermission((Activity)mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
                    break;
                }
                case R.id.action_delete: {
                    deleteImages();
                    break;
                }
                default: {
                    return false;
                }
            }
            return true;
        }

        /**
         * Closing the action bar by any route leaves selection mode with no result, so the host
         * receives null.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            leaveSelectionMode();
        }

        /**
         * Formats the select_items string with the selected count using the default locale.
         */
        private void setSelectText() {
            int displayCount = getAdapter().getSelectedItemCount();
            String selectedText = mContext.getString(R.string.select_items);
            mSelectTextView.setText(String.format(Locale.getDefault(), selectedText,
                    displayCount));
        }

        private void onChoiceChanged() {
            setSelectText();

            setupMenu();
        }


        /**
         * Items are enabled only with at least one selection, and disabled icons are dimmed to
         * alpha 120 from 255. Edit-tag is hidden when the connection cannot edit tags.
         * Copy-to-other-library shows only when team-library functions are on, titled by whether
         * team-library mode is active. Lookups are null-checked because each mode inflates a
         * different menu.
         */
        private void setupMenu() {
            if (mMenu != null) {
                boolean enable = getAdapter().getSelectedItemCount() > 0;
                MenuItem downloadItem = mMenu.findItem(R.id.action_download);
                if (downloadItem != null) {
                    downloadItem.setEnabled(enable);
                }
                MenuItem deleteItem = mMenu.findItem(R.id.action_delete);
                if (deleteItem != null) {
                    deleteItem.setEnabled(enable);
                    deleteItem.getIcon().setAlpha(enable ? 255 : 120);
                }
                MenuItem shareItem = mMenu.findItem(R.id.action_share);
                if (shareItem != null) {
                    shareItem.setEnabled(enable);
                    shareItem.getIcon().setAlpha(enable ? 255 : 120);
                }

                MenuItem addItem = mMenu.findItem(R.id.action_add);
                if (addItem != null) {
                    addItem.setEnabled(enable);
                    if (addItem.getIcon() != null) {
                        addItem.getIcon().setAlpha(enable ? 255 : 120);
                    }
                }
                MenuItem editTagItem = mMenu.findItem(R.id.action_edit_tag);
                if (editTagItem != null) {
                    if(ConnectionManager.getInstance().supportsTagsEditing()) {
                        editTagItem.setEnabled(enable);
                        if (editTagItem.getIcon() != null) {
                            editTagItem.getIcon().setAlpha(enable ? 255 : 120);
                        }
                    } else {
                        editTagItem.setVisible(false);
                    }
                }

                MenuItem copyToOtherLibItem = mMenu.findItem(R.id.action_copy_to_other_lib);
                if (copyToOtherLibItem != null) {
                    if (Common.showTeamLibFunctions(mContext)) {
                        copyToOtherLibItem.setVisible(true);
                        copyToOtherLibItem.setEnabled(enable);

                        String title = App.isInTeamLibMode() ? mContext.getString(R.string.copy_to_personal) :
                                mContext.getString(R.string.copy_to_share);
                        copyToOtherLibItem.setTitle(title);
                    } else {
                        copyToOtherLibItem.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Passes the selected items to ShareActivity, then leaves selection mode straight away without
     * waiting for a result.
     */
    private void shareImages() {
        ArrayList<ImageItem> selectedItems = mAdapter.getSelectedItemList();
        mContext.startActivity(ShareActivity.getIntent(mContext, selectedItems, true));
        leaveSelectionMode();
    }

    /**
     * Creates a shared album titled with today's date from the selected ids on the io scheduler,
     * caches it and opens ShareLinkActivity. On error only a snackbar is shown and selection mode
     * stays active.
     */
    private void shareLinkImages() {
        final ArrayList<Integer> addImageIdList = mAdapter.getSelectedItemIdList();
        final String dateTitle = DateUtilities.getDateStringWithYear(new Date(), true);

        Single.defer(new Callable<Single<AlbumItem>>() {
                    @Override
                    public Single<AlbumItem> call() throws Exception {
                        return ConnectionManager.getInstance()
                                .createSharedAlbum(dateTitle, addImageIdList);
                    }
                })
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(newAlbum -> {
                    AlbumContentCache.getInstance().put(String.valueOf(newAlbum.getId()), newAlbum);
                    Intent intent = ShareLinkActivity.getStartIntent(mContext, newAlbum.getId());
                    mContext.startActivity(intent);
                    leaveSelectionMode();
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        SnackbarHelper.showError(App.getContext(), throwable);
                    }
                });
    }

    /**
     * Opens the album-name dialog pre-filled with today's date; this method does not create the
     * album itself.
     */
    public void askAlbumName() {
        String dateTitle = DateUtilities.getDateStringWithYear(new Date(), true);

        Activity activity = (Activity) mContext;
        DialogHelper.showAlbumNameDialog(activity,
                activity.getString(R.string.str_album_name),
                "",
                dateTitle,
                3);
    }

    /**
     * Takes the selected ids at call time and creates an album containing them.
     */
    public void createAlbum(final String name) {
        final List<Integer> addImageIdList = mAdapter.getSelectedItemIdList();
        createAlbumToAdd(name, addImageIdList);
    }

    /**
     * defer postpones the createAlbum call until subscription, so it runs on the io scheduler. On
     * success the album is cached under its id, merged into AlbumModel and opened. Selection mode
     * is left whether the call succeeds or fails.
     */
    private void createAlbumToAdd(final String name, final List<Integer> addImageIdList) {
        Single.defer(new Callable<Single<AlbumItem>>() {
                    @Override
                    public Single<AlbumItem> call() throws Exception {
                        return ConnectionManager.getInstance().createAlbum(name, addImageIdList);
                    }
                })
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(newAlbum -> {
                    AlbumContentCache.getInstance().put(String.valueOf(newAlbum.getId()), newAlbum);

                    // merge the new album into the album model
                    AlbumModel.getInstance().mergeAlbumItems(newAlbum);

                    Intent intent = AlbumContentActivity.getStartIntent(mContext, newAlbum.getId());
                    mContext.startActivity(intent);
                    leaveSelectionMode();
                }, throwable -> {
                    SnackbarHelper.showError(mContext, throwable);
                    leaveSelectionMode();
                });
    }

    /**
     * Queues the selected items for download on the io scheduler. On success a snackbar is shown
     * and selection ends; on error selection stays active.
     */
    public void downloadImages() {
        List<ImageItem> imageList = mAdapter.getSelectedItemList();
        Completable.defer(() -> DownloadTaskManager.addPhotosToDownloadQueue(mContext,
                imageList))
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(() -> {
                    SnackbarHelper.show(mContext, R.string.start_downloading);
                    leaveSelectionMode();
                }, throwable -> SnackbarHelper.showError(mContext, throwable));
    }

    /**
     * Ids and items are captured when the dialog is built, so the delete acts on that selection.
     * On confirm the progress dialog is shown and the removal runs on the io scheduler. Success
     * shows the deleted count and leaves selection; failure shows the error and keeps selection.
     * The progress dialog is dismissed in both cases.
     */
    private void deleteImages() {
        final List<Integer> selectedItemIds = mAdapter.getSelectedItemIdList();
        final List<ImageItem> targetList = mAdapter.getSelectedItemList();
        String message = ImageModel.getDeleteConfirmMessage(selectedItemIds.size());
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.delete)
                .setMessage(message)
                .setPositiveButton(R.string.yes, (dialog1, which) -> {
                    deleteProgressDialog.showIfNotShowing(((Activity) mContext).getFragmentManager());
                    Completable.defer(() -> {
                        // The dialog is shown on the main thread before subscribing; this runs on
                        // the io thread.
                        return ImageModel.getInstance().removeItemsProcess(targetList, selectedItemIds);
                    })
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(() -> {
                        SnackbarHelper.show(String.format(mContext.getString(R.string.delete_items),
                                selectedItemIds.size()));
                        leaveSelectionMode();
                        deleteProgressDialog.dismissIfShowing(((Activity) mContext).getFragmentManager());
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            SnackbarHelper.showError(App.getContext(), throwable);
                            deleteProgressDialog.dismissIfShowing(((Activity) mContext).getFragmentManager());
                        }
                    });
                })
                .setNegativeButton(R.string.no, null)
                .create();
        dialog.show();
    }

    /**
     * Installs a fresh layout manager sized for the current view mode, then attaches this model's
     * adapter.
     */
    public void setupRecyclerView(RecyclerView recyclerView) {

        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(getAdapter());
    }

    /**
     * Grid whose span lookup gives header rows the full width and places images by their index
     * within their own section.
     */
    private class TimelineLayoutManager extends GridLayoutManager {

        private final SimpleTimelineAdapter mAdapter;

        public TimelineLayoutManager(Context context, SimpleTimelineAdapter adapter, int spanCount) {
            super(context, spanCount);

            mAdapter = adapter;

            setSpanSizeLookup(new SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // headers (view type 1) take the full row
                    if (mAdapter.getItemViewType(position) == 1) {
                        return getSpanCount();
                    }
                    return 1;
                }

                @Override
                public int getSpanIndex(int position, int spanCount) {
                    // Columns restart in every section. For example, index 7 with 3 spans gives
                    // column 1; a negative index, as for headers, maps to column 0.
                    int index = mAdapter.getDisplayIndexInSection(position);
                    if (index < 0) {
                        return 0;
                    }
                    return index % spanCount;
                }
            });
        }

        /**
         * Predictive item animations are turned off for this grid.
         */
        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }


    /**
     * Host hooks. Enter receives the callback used to start the action mode; leave receives the
     * selected ids or null when no result is returned.
     */
    public interface SelectionModeListener {
        void onEnterSelectionMode(ActionMode.Callback callback);

        void onLeaveSelectionMode(List<Integer> resultList);
    }

}
