/*
 * Backs a grid screen of image groups for one category, read from "list_category" in the launch
 * bundle, where category 0 is people and 2 is location. The constructor subscribes to AlbumModel's
 * shared image-group stream, and listGroups only triggers a load and tracks loading state. Every
 * emission is filtered, copied into the adapter and re-marked with the current selection mode. For
 * people, two selection modes (show/hide and combine) keep pending id lists that onGroupClick
 * edits and that onLeaveShowHideMode or showCombineDialog apply. ImageGroupListState carries
 * scroll position, mode flags and id lists across recreation, and onStart reopens the matching
 * action mode.
 */
package com.zalvono.moments.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.databinding.Bindable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvono.moments.App;
import com.zalvono.moments.BR;
import com.zalvono.moments.R;
import com.zalvono.moments.adapter.ImageGroupAdapter;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.PersonModel;
import com.zalvono.moments.model.item.ImageGroupItem;
import com.zalvono.moments.mvvm.viewmodel.RecyclerViewViewModel;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.util.Utils;
import com.zalvono.moments.view.ImageGroupListActivity;
import com.zalvono.moments.view.SmartContentActivity;
import com.zalvono.moments.viewmodel.event.LoadAutoAlbumCoverEvent;
import com.zalvono.moments.widget.fastscroll.SpacingDecoration;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * The adapter calls back into onGroupClick through IGroupClick, so taps are routed by whichever
 * mode flag is set.
 */
public class ImageGroupListVM extends RecyclerViewViewModel implements ImageGroupAdapter.IGroupClick {

    private final static String LOG_TAG = ImageGroupListVM.class.getSimpleName();

    /**
     * Assigned once in setupRecyclerView and read by isShowLoadingView, which null-checks it.
     */
    RecyclerView mRecyclerView;
    /**
     * Must be set through setSwipeRefreshLayout before any listGroups load finishes, because
     * stopRefreshing and the mode methods use it without a null check.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageGroupAdapter mAdapter;
    /**
     * mIsRefreshing and mItemCount together decide isShowLoadingView and isShowEmptyView:
     * refreshing with zero items shows the loader, idle with zero items shows the empty view.
     */
    private boolean mIsRefreshing = false;
    private int mItemCount = 0;
    private Bundle mBundle;
    private Disposable mImageGroupObservable;
    private int mCategoryId = 0;
    /**
     * -1 means no saved position, and restoreScrollPosition then does nothing.
     */
    private int mScrollPosition = -1;
    /**
     * Makes setupRecyclerView configure only once, so rebinding does not stack extra
     * SpacingDecoration instances.
     */
    private boolean mShouldSetupRecyclerView = true;
    /**
     * Set only when restoring state, and consumed by the first emission that fills the adapter,
     * since scrolling is useless before items exist.
     */
    private boolean mShouldRestoreScrollPosition = false;
    /**
     * Both flags feed the people-only filtering in subscribeImageItems; bShowMorePeople becomes
     * true when the id -1 entry is tapped, bShowHiddenPeople only while in show/hide mode.
     */
    private boolean bShowMorePeople = false;
    /**
     * Set by updatePerson for people; while true, every onStart reloads from the remote.
     */
    private boolean mDirty = false;
    private boolean isInShowHideMode = false;
    private boolean bShowHiddenPeople = false;
    private boolean isInCombineMode = false;
    /**
     * Pending visibility changes in show/hide mode: onGroupClick removes an id from the opposite
     * list instead of adding it, so tapping an item twice cancels its change.
     */
    private List<Integer> showIdList;
    private List<Integer> hideIdList;
    private List<Integer> combineIdList;
    /**
     * Non-null only between an onEnter*Mode call and the matching leave, or until it finishes
     * after a combine.
     */
    private ActionMode mActionMode;

    public ImageGroupListVM(ViewModel.State savedInstanceState, Context context, Bundle bundle) {
        super(savedInstanceState, context);
        SynoLog.d(LOG_TAG, " onCreate " + this);

        mBundle = bundle;
        // The adapter needs the shared context plus this object as click receiver, so it is built
        // before the subscription that feeds it.
        mAdapter = new ImageGroupAdapter(mContext, this, null);

        mCategoryId = mBundle.getInt("list_category");

        // Subscribing before any listGroups call means the emission produced by that load has a
        // receiver.
        subscribeImageItems();
        showIdList = new ArrayList<>();
        hideIdList = new ArrayList<>();
        combineIdList = new ArrayList<>();

        // On recreation the list is read locally and the saved scroll position and id lists come
        // back; on a first start the data comes from the remote.
        if (savedInstanceState instanceof ImageGroupListState) {
            ImageGroupListState imageGroupListStartup = (ImageGroupListState) savedInstanceState;
            listGroups(false /*fromRemote*/, false);
            mScrollPosition = imageGroupListStartup.mScrollPosition;
            mShouldRestoreScrollPosition = true;
            if (imageGroupListStartup.inShowHideMode) {
                showIdList.addAll(imageGroupListStartup.mShowIdList);
                hideIdList.addAll(imageGroupListStartup.mHideIdList);
                isInShowHideMode = true;
            } else if (imageGroupListStartup.inCombineMode) {
                combineIdList.addAll(imageGroupListStartup.mCombineIdList);
                isInCombineMode = true;
            }
        } else {
            listGroups(true /*fromRemote*/, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A pending person change takes precedence; otherwise the activity is asked to reopen the
        // action mode of a restored selection mode.
        if (mDirty) {
            listGroups(true /*fromRemote*/, false);
        } else if (isInShowHideMode) {
            ((ImageGroupListActivity)mContext).enterShowHidePeopleAction(true);
        } else if (isInCombineMode) {
            ((ImageGroupListActivity)mContext).enterCombineAction(true);
        }
    }

    public void updateTitle() {
        ((Activity) mContext).setTitle(ImageGroupItem.getTypeNameResId(mCategoryId));
    }

    private void subscribeImageItems() {
        mImageGroupObservable = AlbumModel.getInstance().getImageGroupObservable()
                .subscribeOn(SchedulerProvider.io())
                .flatMap(
                        imageGroupItems -> {
                            // Filters run on a fresh list, so the list object emitted by
                            // AlbumModel is not passed to them.
                            List<ImageGroupItem> groupList = new ArrayList<>();
                            groupList.addAll(imageGroupItems);
                            // category 0: people
                            if (mCategoryId == 0) {
                                if (!bShowHiddenPeople) {
                                    PersonModel.hideHiddenPeople(groupList);
                                }
                                if (!bShowMorePeople) {
                                    PersonModel.hideMorePeople(groupList);
                                }
                            }
                            return Single.just(groupList).toObservable();
                        })
                .observeOn(SchedulerProvider.ui())
                .subscribe(imageGroupItems -> {
                    mAdapter.updateDataSet(imageGroupItems);
                    mItemCount = imageGroupItems.size();

                    // Flags are re-applied on every emission because a reload can deliver new item
                    // objects; for example, with id 7 in hideIdList, the reloaded item 7 is marked
                    // not shown even if the server still shows it.
                    if (isInShowHideMode) {
                        for (ImageGroupItem item : imageGroupItems) {
                            item.setInShowHideMode(true);
                            Integer id = item.getId();
                            if (showIdList.contains(id)) {
                                item.setIsShow(true);
                            } else if (hideIdList.contains(id)) {
                                item.setIsShow(false);
                            }
                        }
                    } else if (isInCombineMode) {
                        for (ImageGroupItem item : imageGroupItems) {
                            item.setInCombineMode(true);
                            Integer id = item.getId();
                            item.setInCombineMode(true);
                            if (combineIdList.contains(id)) {
                                item.setSelectedToCombine(true);
                            } else {
                                item.setSelectedToCombine(false);
                            }
                        }
                    } else {
                        // Outside both modes, the flags are cleared so items left over from a
                        // previous mode render normally.
                        for (ImageGroupItem item : imageGroupItems) {
                            item.setInShowHideMode(false);
                            item.setInCombineMode(false);
                        }
                    }

                    // A full refresh is issued here only when both adapter setters return false.
                    if (!mAdapter.setInShowHideMode(isInShowHideMode) && !mAdapter.setInCombineMode(isInCombineMode)) {
                        mAdapter.notifyDataSetChanged();
                    }

                    // notifyChange re-evaluates every bindable, so the loading and empty views
                    // track the new mItemCount.
                    notifyChange();

                    if (mShouldRestoreScrollPosition) {
                        mShouldRestoreScrollPosition = false;
                        restoreScrollPosition();
                    }
                });
    }

    private void unSubscribeImageItems() {
        if (mImageGroupObservable != null) {
            mImageGroupObservable.dispose();
            mImageGroupObservable = null;
        }
    }

    @Override
    public void onDestroy() {
        SynoLog.d(LOG_TAG, " onDestroy " + this);
        // Clears AlbumModel's shared group list before disposing, so the next screen does not
        // start with this category's groups.
        AlbumModel.getInstance().clearImageGroupList();
        unSubscribeImageItems();
        super.onDestroy();
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        if (mShouldSetupRecyclerView) {
            mShouldSetupRecyclerView = false;
            super.setupRecyclerView(recyclerView);
            mRecyclerView = recyclerView;
            // category 2: location
            if (mCategoryId == 2 && ConnectionManager.getInstance().supportsCountryHeader()) {
                mAdapter.setHeadersShown(true)
                        .setStickyHeaders(false);
            } else {
                mAdapter.setDisplayHeadersAtStartUp(false);
            }
            int column = mAdapter.getColumnCount();
            // Cells are 104dp except for people (0) and -1, which use 100dp; for example, a 1080px
            // screen, 3 columns and 100dp = 300px gives (1080 - 900) / 4 / 2 = 22px (integer
            // division).
            int cellSize = (mCategoryId != 0 && mCategoryId != -1) ? 104 : 100;
            int screenWidth = Utils.getWindowWidth(mContext);
            int mSpacing = (screenWidth - Utils.dp2px(cellSize, mContext) * column) / (column + 1) / 2 ;
            mRecyclerView.addItemDecoration(new SpacingDecoration(mSpacing));
            // The same spacing is used as item decoration and as list padding, so gaps at the
            // edges roughly match the gaps between cells.
            mRecyclerView.setPadding(mSpacing, mSpacing, mSpacing, mSpacing);
        }
    }

    @Override
    protected ImageGroupAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, mAdapter.getColumnCount());
        // Country header rows span every column; all other items take one cell.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) == R.layout.item_country_header
                        ? mAdapter.getColumnCount() : 1;
            }
        });
        return gridLayoutManager;
    }

    @Override
    public RecyclerViewViewModelState getInstanceState() {
        return new ImageGroupListState(this);
    }

    /**
     * Called by the swipe listener, and passing refresh=true makes failures show a snackbar.
     */
    public void refresh() {
        // always fetch data from remote if it is refreshing manually, ex: swipe to refresh
        listGroups(true /*fromRemote */, true /* refresh */);
    }

    public int getCategory() {
        return mCategoryId;
    }

    /**
     * Reloads from the remote right away; for people, mDirty also makes each later onStart reload.
     */
    public void updatePerson(){
        if (mCategoryId == 0) {
            mDirty = true;
        }
        listGroups(true /*fromRemote*/, false);
    }

    /**
     * Linear search by id that stops at the first match and notifies only when the cache key
     * differs, including when the current key is null, avoiding needless cover reloads.
     */
    public void updateCategoryCover(ImageGroupItem changedGroup) {
        for (int i = 0; i < mAdapter.getItemCount(); ++i) {
            ImageGroupItem item = mAdapter.getItem(i);
            if (item.getId() == changedGroup.getId()) {
                if (item.getCacheKey() == null || !item.getCacheKey().equals(changedGroup.getCacheKey())) {
                    item.setCacheKey(changedGroup.getCacheKey());
                    mAdapter.notifyItemChanged(i);
                }
                break;
            }
        }
    }

    // data binding showLoadingView
    @Bindable
    public boolean isShowLoadingView() {
        // For example, a first load with nothing yet shows the loader and blocks swipe-to-refresh,
        // while a refresh over 12 items keeps the grid and only the swipe spinner.
        boolean showLoading = mIsRefreshing && mItemCount <= 0;
        SynoLog.d(LOG_TAG, " show loading: " + showLoading + " , mIsRefreshing: " + mIsRefreshing + " , mItemCount: "  + mItemCount);

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(!showLoading);
            mSwipeRefreshLayout.setNestedScrollingEnabled(!showLoading);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setNestedScrollingEnabled(!showLoading);
        }
        return showLoading;
    }

    // data binding showEmptyView
    @Bindable
    public boolean isShowEmptyView() {
        // True only after loading finishes with no items, including after a failed load.
        boolean showEmptyView = !mIsRefreshing && mItemCount <= 0;
        SynoLog.d(LOG_TAG, " show empty : " + showEmptyView
                + " , mIsRefreshing : " + mIsRefreshing
                + " ,  mItemCount: " + mItemCount);

        return showEmptyView;
    }

    // data binding emptyViewImage
    @Bindable
    public Drawable getEmptyViewImage() {
        int resId;
        // Unknown categories fall back to the generic photo placeholder.
        switch (mCategoryId) {
            case 0:
                resId = R.drawable.default_people_xl;
                break;
            case 2:
                resId = R.drawable.default_location_xl;
                break;
            case 1:
                resId = R.drawable.default_concept_xl;
                break;
            case 3:
                resId = R.drawable.default_tags_xl;
                break;
            default:
                resId = R.drawable.default_photo_xl;
        }
        return mContext.getResources().getDrawable(resId);
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Swipe gestures reach refresh, which always reads from the remote.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private void stopRefreshing() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Runs on both success and failure, so the loader and spinner always stop once a load ends.
     */
    private void loadingFinished() {
        mIsRefreshing = false;
        stopRefreshing();
        notifyPropertyChanged(BR.showLoadingView);
        notifyPropertyChanged(BR.showEmptyView);
    }

    /**
     * The success callback ignores the emitted list: the adapter is filled only by the
     * subscription in subscribeImageItems, and bManualRefresh only decides whether an error is
     * shown.
     */
    private void listGroups(boolean fromRemote, boolean bManualRefresh) {
        mIsRefreshing = true;
        AlbumModel.getInstance().listCategory(mCategoryId, fromRemote)
                .subscribe(groupItemList -> loadingFinished(), throwable -> {
                    loadingFinished();
                    notifyChange();
                    if (bManualRefresh) {
                        // if error, showing snackbar
                        SnackbarHelper.showError(App.getContext(), throwable);
                    }
                });
    }

    /**
     * The parcel holds the base state, scroll position and two mode flags, read in the same order
     * writeToParcel writes them.
     */
    private static class ImageGroupListState extends RecyclerViewViewModelState {
        private final int mScrollPosition;
        public static Parcelable.Creator<ImageGroupListState> CREATOR =
                new Parcelable.Creator<ImageGroupListState>() {
                    @Override
                    public ImageGroupListState createFromParcel(Parcel source) {
                        return new ImageGroupListState(source);
                    }

                    @Override
                    public ImageGroupListState[] newArray(int size) {
                        return new ImageGroupListState[size];
                    }
                };

        private final boolean inShowHideMode;
        private List<Integer> mShowIdList = new ArrayList<>();
        private List<Integer> mHideIdList = new ArrayList<>();
        private final boolean inCombineMode;
        private List<Integer> mCombineIdList = new ArrayList<>();

        public ImageGroupListState(Parcel source) {
            super(source);
            mScrollPosition = source.readInt();
            inShowHideMode = source.readByte() != 0;
            inCombineMode = source.readByte() != 0;
        }

        public ImageGroupListState(ImageGroupListVM vm) {
            super(vm);
            // The cast holds because createLayoutManager builds a GridLayoutManager, which extends
            // LinearLayoutManager.
            mScrollPosition = ((LinearLayoutManager) vm.layoutManager).findFirstVisibleItemPosition();
            inShowHideMode = vm.isInShowHideMode;
            mShowIdList.addAll(vm.showIdList);
            mHideIdList.addAll(vm.hideIdList);
            inCombineMode = vm.isInCombineMode;
            mCombineIdList.addAll(vm.combineIdList);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mScrollPosition);
            dest.writeByte(inShowHideMode ? (byte) 1 : 0);
            dest.writeByte(inCombineMode ? (byte) 1 : 0);
        }
    }

    private void restoreScrollPosition() {
        // Skips the unset -1 value, positions past the adapter's item count, and the case of no
        // layout manager yet.
        if (mScrollPosition != -1 && mScrollPosition <= mAdapter.getItemCount() && layoutManager != null) {
            layoutManager.scrollToPosition(mScrollPosition);
        }
    }

    @Override
    public void onGroupClick(ImageGroupItem item) {
        // id -1 is the "show more people" entry: expand the list; otherwise act on the current mode or open the group
        if (item.getId() == -1) {
            bShowMorePeople = true;
            listGroups(false /*fromRemote*/, false /*whether refresh manually*/);
        } else if (isInShowHideMode) {
            // The target state is the opposite of the item's current one; for example, hiding a
            // shown item already in showIdList only removes it there, undoing a pending show.
            boolean isShow = !item.isShow();
            Integer id = item.getId();
            if (isShow) {
                if (hideIdList.contains(id)) {
                    hideIdList.remove(id);
                } else {
                    showIdList.add(id);
                }
            } else {
                if (showIdList.contains(id)) {
                    showIdList.remove(id);
                } else {
                    hideIdList.add(id);
                }
            }
            item.setIsShow(isShow);
            mAdapter.notifyDataSetChanged();
        } else if (isInCombineMode) {
            // Selection order is kept, and showCombineDialog uses the first selected id as the
            // merge target.
            Integer id = item.getId();
            if (combineIdList.contains(id)) {
                combineIdList.remove(id);
                item.setSelectedToCombine(false);
            } else {
                combineIdList.add(id);
                item.setSelectedToCombine(true);
            }
            updateCombineActionTitle();
            checkAllowCombine();
            mAdapter.notifyDataSetChanged();
        } else {
            // The bundle is both attached to the intent and passed as launch options.
            Bundle bundle = new Bundle();
            bundle.putInt("list_category", item.getType());
            bundle.putInt("id", item.getId());
            bundle.putString("name", item.getName());

            final Intent intent = new Intent(mContext, SmartContentActivity.class);
            intent.putExtras(bundle);
            mContext.startActivity(intent, bundle);
        }
    }

    private void setStatusBarColor(int color) {
        ((Activity) mContext).getWindow().setStatusBarColor(ContextCompat.getColor(mContext, color));
    }

    public void onEnterShowHideMode(ActionMode am, boolean autoSelect) {
        mSwipeRefreshLayout.setEnabled(false);
        mActionMode = am;
        isInShowHideMode = true;
        // Hidden people must be listed so they can be toggled back, hence the local reload at the
        // end.
        bShowHiddenPeople = true;
        setStatusBarColor(R.color.status_bar_selection_mode);
        // With autoSelect false, earlier pending changes are dropped so each new session starts
        // empty.
        if (!autoSelect) {
            showIdList.clear();
            hideIdList.clear();
        }
        listGroups(false /*fromRemote*/, false);  //refresh people list
    }

    public void onLeaveShowHideMode(boolean saveChanges) {
        mSwipeRefreshLayout.setEnabled(true);
        mActionMode = null;
        isInShowHideMode = false;
        // Reset before the reload so hidden people are filtered out again.
        bShowHiddenPeople = false;
        setStatusBarColor(R.color.status_bar);
        // The local database save and the remote update run independently. A remote error is
        // shown and the list is reloaded from the remote to match the server.
        if (saveChanges && (!showIdList.isEmpty() || !hideIdList.isEmpty())) {
            // 1. save to db and then refresh the list
            Completable.defer(() ->
                    AlbumModel.getInstance().saveShowHideStatusToDb(showIdList, hideIdList)
            ).subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(() -> {
                                listGroups(false /*fromRemote*/, false);  //refresh people list
                            }
                    );
            // 2. remotely update show/hide
            Completable.defer(() ->
                    ConnectionManager.getInstance().showHidePeople(showIdList, true)
                            .concatWith(ConnectionManager.getInstance().showHidePeople(hideIdList, false))
            ).subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(
                            () -> {
                            },
                            throwable -> {
                                SnackbarHelper.showError(App.getContext(), throwable);
                                listGroups(true /*fromRemote*/, false);
                            }
                    );
        } else {
            // refresh the list
            listGroups(false /*fromRemote*/, false);  //refresh people list
        }
        // update auto album cover
        AlbumModel.getInstance().mIsAutoAlbumDirty = true;
        EventBus.getDefault().postSticky(LoadAutoAlbumCoverEvent.loadCover());
    }

    public void onEnterCombineMode(ActionMode am, boolean autoSelect) {
        mSwipeRefreshLayout.setEnabled(false);
        mActionMode = am;
        isInCombineMode = true;
        setStatusBarColor(R.color.status_bar_selection_mode);
        if (!autoSelect) {
            combineIdList.clear();
        }
        // Title and menu state are refreshed at once so restored selections show their count and
        // combine state immediately.
        updateCombineActionTitle();
        checkAllowCombine();
        listGroups(false /*fromRemote*/, false);  //refresh people list
    }

    public void onLeaveCombineMode() {
        mSwipeRefreshLayout.setEnabled(true);
        mActionMode = null;
        isInCombineMode = false;
        setStatusBarColor(R.color.status_bar);
        listGroups(false /*fromRemote*/, false);  //refresh people list
    }

    public void showCombineDialog() {
        // At least two ids are needed: the first is the kept person and the rest are merged into
        // it; finishing the action mode after confirmation closes the selection.
        if (combineIdList.size() >= 2) {
            PersonModel.combinePersonConfirm(mContext, combineIdList.get(0),
                    combineIdList.subList(1,combineIdList.size()), true,
                    () -> {
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    });
        }
    }

    public void updateCombineActionTitle() {
        String format = mContext.getString(R.string.select_items);
        // Requires an active action mode, since mActionMode is not null-checked here; the string
        // resource is formatted with the selected count.
        mActionMode.setTitle(String.format(Locale.getDefault(), format, combineIdList.size()));
    }

    public void checkAllowCombine() {
        if (mActionMode == null) {
            return;
        }
        MenuItem item = mActionMode.getMenu().findItem(R.id.action_combine);
        if (item == null) {
            return;
        }
        // Enabled only for two or more selected people, the same threshold showCombineDialog
        // checks.
        item.setEnabled(combineIdList.size()>1);
    }

}
