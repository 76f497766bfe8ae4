/*
 * Drives a photo search screen with two views. With no search active, it fills a swipeable list
 * with stored search history, or with suggestions from ConnectionManager after a pause in typing.
 * Once a search runs, it fills a sectioned grid of matching images and related albums. Query text
 * reaches either a delayed handler message or performSearch, which starts album and image searches
 * on the models. Results return through the observables subscribed in the constructor, and the
 * refreshing flags plus mPerformSearch decide what the bound properties show. A long press opens a
 * selection action mode whose menu acts on the chosen images. onDestroy must run to drop the event
 * bus registration and the subscriptions.
 */
package com.zalvono.moments.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.Bindable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.moments.App;
import com.zalvono.moments.BR;
import com.zalvono.moments.Common;
import com.zalvono.moments.R;
import com.zalvono.moments.adapter.IAdapterItemClickedListener;
import com.zalvono.moments.adapter.SearchHistoryAdapter;
import com.zalvono.moments.adapter.TimelineAdapter;
import com.zalvono.moments.download.DownloadTaskManager;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.model.item.SearchHistoryItem;
import com.zalvono.moments.mvvm.adapter.MvvmRecyclerViewAdapter;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.PermissionUtil;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SimpleAlertDialog;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.view.AlbumChooserActivity;
import com.zalvono.moments.view.ShareActivity;
import com.zalvono.moments.view.SinglePhotoActivity;
import com.zalvono.moments.view.TagActivity;
import com.zalvono.moments.viewmodel.event.JumpToItemEvent;
import com.zalvono.moments.viewmodel.event.SearchHistoryEvent;
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the history adapter's click target, the timeline's item-click listener and its selection
 * callback, so the adapters report taps and selection changes straight back here.
 */
public class SearchVM extends ViewModel implements SearchHistoryAdapter.ISearchHistoryClick,
        IAdapterItemClickedListener, TimelineAdapter.TimelineAdapterCallBack {

    private static final String LOG_TAG = SearchVM.class.getSimpleName();

    /**
     * Debounce delay in milliseconds. Every keystroke removes the pending message first, so typing
     * "ca" and then "cat" within 400 ms sends only "cat" for suggestions.
     */
    private static final int SEARCH_KEYDOWN_INTERVAL = 500;
    private static final int MESSAGE_SEARCH_SUGGESTION = 1;

    /**
     * True while the result grid is the active view. It is set by a search or a 360/live shortcut,
     * cleared when the user edits the text, and saved with the instance state.
     */
    private boolean mPerformSearch = false;
    private String mKeyword;

    /**
     * Each flag is raised before its model search starts and lowered by that search's completion
     * callback. While either is up, text edits do not switch back to suggestions.
     */
    private boolean bAlbumRefreshing = false;
    private boolean bImageRefreshing = false;

    /**
     * Taken from the saved instance state when the view model is rebuilt.
     */
    private int mScrollPosition;

    /**
     * Latest image results, replaced as a whole by each observable emission. Its size decides
     * between the empty view and the result view.
     */
    private List<ImageItem> mImageItems;
    private List<AlbumItem> mAlbumItems;

    /**
     * Manager for the history/suggestion list, built by createLayoutManager in setupRecyclerView;
     * subclasses can override the factory.
     */
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Applied once to the next list layout manager in setupRecyclerView and then cleared, so a
     * later setup does not restore it again.
     */
    private Parcelable savedLayoutManagerState;
    private RecyclerView mRecyclerView;
    /**
     * Grid manager for the result timeline. It stays null until setupTimelineRecyclerView runs,
     * and jump events wait for it.
     */
    private RecyclerView.LayoutManager timelineLayoutManager;

    private SearchHistoryAdapter mAdapter;
    private TimelineAdapter timelineAdapter;
    private SearchView mSearchView;

    private ActionListener mActionListener;
    private Disposable listAlbumByCategoryDisposable;
    private Disposable listImageByCategoryDisposible;
    private SimpleAlertDialog deleteProgressDialog;
    private SelectionActionMode mActionModeCallbacks;
    /**
     * Image result count. A new search resets it to 0 so the loading condition can hold until the
     * first results arrive.
     */
    private int mItemCount = 0;
    private boolean mIsSelectionMode = false;
    /**
     * Makes setupTimelineRecyclerView run only once per view model, even if the view is bound
     * again.
     */
    private boolean mShouldSetupRecyclerView = true;
    private SearchContentCallbacks mSearchContentCallbacks;

    /**
     * Tracks which day headers are expanded to full-day images, so a second header tap can restore
     * the original results.
     */
    private SmartToggleHelper mToggleHelper;

    /**
     * Without an explicit Looper this handler uses the looper of the thread that builds the view
     * model. It turns debounced text into a suggestion request, and returning false lets the
     * Handler's own handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_SEARCH_SUGGESTION) {
                String word = (String) msg.obj;
                listSearchSuggestion(word);
            }
            return false;
        }
    });

    /**
     * Builds both adapters and registers with the event bus, then picks a start view. A restored
     * state that was showing results reruns the saved keyword; a fresh start loads history. Result
     * subscriptions are attached last.
     */
    public SearchVM(final State savedInstanceState, Context context, Bundle args, SearchContentCallbacks callbacks) {
        super(savedInstanceState, context);
        SynoLog.d(LOG_TAG, " onCreate  " + this);

        timelineAdapter = new TimelineAdapter(mContext, 3, this, this, null);
        timelineAdapter.setCategory(-2, -1);
        mAdapter = new SearchHistoryAdapter(mContext);
        mAdapter.setOnClickListener(this);
        mSearchContentCallbacks = callbacks;

        mImageItems = new ArrayList<>();
        mAlbumItems = new ArrayList<>();
        EventBusHelper.register(this);

        deleteProgressDialog = SimpleAlertDialog.createProgressDialog(0, mContext.getString(R.string.delete_progress), false);

        // Only this state subclass carries the search fields; any other state is treated like a
        // fresh start.
        if (savedInstanceState instanceof SearchContentViewViewModelState) {
            SearchContentViewViewModelState realState = (SearchContentViewViewModelState) savedInstanceState;
            mScrollPosition = realState.mScrollPosition;
            mPerformSearch = realState.mPerformSearch;
            mKeyword = realState.mKeyword;
            mToggleHelper = ImageModel.getInstance().getSmartToggleHelper(true, -2, -1);

            // Reruns the search instead of restoring results, so the grid is refetched with the
            // saved keyword.
            if (mPerformSearch) {
                performSearch(mKeyword);
            }
        } else {

            mToggleHelper = ImageModel.getInstance().getSmartToggleHelper(true, -2, -1);

            listSearchHistory();
        }

        // Attached in every path, so later emissions of either observable reach the adapters until
        // onDestroy disposes them.
        subscribeSearchItems();
    }

    /**
     * Unregisters first so no event arrives while subscriptions are torn down. Clearing the
     * model's shared search list keeps results from leaking into the next search screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        SynoLog.d(LOG_TAG, " onDestroy  " + this);
        EventBusHelper.unregister(this);
        unSubscribeSearchItems();
        ImageModel.getInstance().clearSearchList();
    }

    private void subscribeSearchItems() {

        // Album results go to the timeline's related-album section on the UI thread. The flag
        // passed along tells the adapter whether the image search has already finished.
        listAlbumByCategoryDisposable = AlbumModel.getInstance().getSearchAlbumObservable()
                .observeOn(SchedulerProvider.ui())
                .subscribe(albumItems -> {
                    timelineAdapter.setRelatedAlbumList(albumItems, !bImageRefreshing);
                    mAlbumItems = albumItems;
                    notifyContentChange();
                });

        // Each image emission replaces the result list and count. It also stores the list in
        // ImageModel, which the header toggles later read back, and updates the toggle helper so
        // its positions match the new items.
        listImageByCategoryDisposible = ImageModel.getInstance().getSearchContentObservable()
                .observeOn(SchedulerProvider.ui())
                .subscribe(imageItems -> {
                    mImageItems = imageItems;
                    mItemCount = mImageItems.size();

                    // Shared copy read by showOrigImages and showFullDayImages through
                    // getSearchImageItems.
                    ImageModel.getInstance().setSearchImageItems(imageItems);
                    mToggleHelper.setViewItems(imageItems);

                    timelineAdapter.updateImageItemDataSet(imageItems);
                    timelineAdapter.setDisplayHeadersAtStartUp(true);
                    timelineAdapter.setStickyHeaders(false);
                    SynoLog.d(LOG_TAG, " subscribe image items count: " + imageItems.size());
                    notifyContentChange();

                    ((Activity) mContext).invalidateOptionsMenu();
                });
    }

    /**
     * Each disposable is nulled after disposal, so calling this twice does nothing extra. The
     * model is also told to drop its own search content.
     */
    private void unSubscribeSearchItems() {
        if (listAlbumByCategoryDisposable != null) {
            listAlbumByCategoryDisposable.dispose();
            listAlbumByCategoryDisposable = null;
        }
        if (listImageByCategoryDisposible != null) {
            listImageByCategoryDisposible.dispose();
            listImageByCategoryDisposible = null;
        }
        ImageModel.getInstance().disposeSearchContent();
    }

    /**
     * Only action 0 reloads the history list; every other action is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchHistoryEvent(SearchHistoryEvent event) {
        if (event.action() == 0) {
            listSearchHistory();
        }
    }

    /**
     * Sticky, so a jump posted before either list exists is kept by the bus. Only events whose
     * list subject id is 3 are handled.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onJumpToItemEvent(JumpToItemEvent event) {
        if (event.getListSubjectId() == 3) {
            // The event stays sticky until both lists are set up.
            if (mRecyclerView == null || timelineLayoutManager == null) {
                return;
            }
            // Both lists are in place here, so the jump can run.
            jumpToItem(event.getImageItem());
            // Removed only after a successful jump; otherwise it would repeat on every later setup
            // call.
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Converts the item into its sectioned position, which counts header rows, and scrolls with an
     * offset of half the list height. With a height of 1200 px, the item's top lands 600 px below
     * the list top.
     */
    private void jumpToItem(ImageItem item) {
        int position = timelineAdapter.getSectionedPosition(item);
        int halfWindowHeight = mRecyclerView.getHeight() / 2;
        ((GridLayoutManager) timelineLayoutManager).scrollToPositionWithOffset(position, halfWindowHeight);
    }

    /**
     * Sets up the history/suggestion list. It also retries a pending jump, which still returns
     * early until the timeline manager exists too.
     */
    public void setupRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        deliverPendingJumpEvent();
        layoutManager = createLayoutManager();

        if (savedLayoutManagerState != null) {
            layoutManager.onRestoreInstanceState(savedLayoutManagerState);
            savedLayoutManagerState = null;
        }

        recyclerView.setLayoutManager(layoutManager);
        SynoRecyclerViewSwipeManager synoRecyclerViewSwipeManager = new SynoRecyclerViewSwipeManager();
        // The adapter must be wrapped before it is set and the manager attached afterwards, so
        // swipe gestures on history rows reach the wrapped adapter.
        RecyclerView.Adapter adapter = synoRecyclerViewSwipeManager.createWrappedAdapter(getAdapter());
        recyclerView.setAdapter(adapter);
        synoRecyclerViewSwipeManager.attachRecyclerView(recyclerView);
    }

    /**
     * Override point: the list always shows this history adapter unless a subclass supplies
     * another.
     */
    protected MvvmRecyclerViewAdapter getAdapter() {
        return mAdapter;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(mContext);
    }

    /**
     * Runs its body only on the first call. Later calls leave the adapter and manager already set
     * in place, even for a different RecyclerView.
     */
    public final void setupTimelineRecyclerView(RecyclerView recyclerView) {
        if (mShouldSetupRecyclerView) {
            mShouldSetupRecyclerView = false;
            timelineLayoutManager = createTimelineLayoutManager();
            recyclerView.setAdapter(timelineAdapter);
            recyclerView.setLayoutManager(timelineLayoutManager);
            // Retried here because the jump needs timelineLayoutManager, which exists only from
            // this point on.
            deliverPendingJumpEvent();
        }
    }

    private void deliverPendingJumpEvent() {
        JumpToItemEvent pending = EventBus.getDefault().getStickyEvent(JumpToItemEvent.class);
        if (pending != null) {
            onJumpToItemEvent(pending);
        }
    }

    /**
     * The column count is read once at creation, so a later view-mode change does not resize this
     * grid. Headers span the whole row; with 4 columns, a header returns 4 and each photo returns
     * 1.
     */
    private RecyclerView.LayoutManager createTimelineLayoutManager() {
        final int itemCount = timelineAdapter.getColumnCountWithViewMode();
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, itemCount);
        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (timelineAdapter.getItemViewType(position) == R.layout.item_timeline_header
                        || timelineAdapter.getItemViewType(position) == R.layout.item_person_header) {
                    return itemCount;
                } else {
                    return 1;
                }
            }
        });
        return layoutManager;
    }

    public void setActionListener(ActionListener callbacks) {
        mActionListener = callbacks;
    }

    /**
     * Attaches the text listener, then restores the saved keyword without submitting it. If
     * results were showing, the keyboard is hidden so the grid stays in view.
     */
    public void setSearchView(SearchView searchView) {
        mSearchView = searchView;
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries are trimmed before searching. Returning false lets SearchView run its
                // default submit handling too.
                performSearch(query.trim());
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Order matters: any pending suggestion is cancelled and the keyword stored before
                // the refresh check, so the latest text is saved even while a search is loading.
                String key = newText.trim();
                SynoLog.d(LOG_TAG, " onTextChanged: " + key);
                handler.removeMessages(MESSAGE_SEARCH_SUGGESTION); // cancel
                mKeyword = key;
                // While a search is loading, editing does not leave the result view or request
                // suggestions.
                if (isRefreshing()) {
                    return false;
                }

                // Any edit after a search returns the screen to the suggestion/history list.
                if (mPerformSearch) {
                    mPerformSearch = false;
                    notifyContentChange();
                }

                // Non-empty text waits out the debounce before requesting suggestions; empty text
                // shows history at once.
                if (key.length() > 0) {
                    Message m = handler.obtainMessage(MESSAGE_SEARCH_SUGGESTION, key);
                    handler.sendMessageDelayed(m, SEARCH_KEYDOWN_INTERVAL);
                } else {
                    listSearchHistory();
                }
                return false;
            }

        });
        mSearchView.setQuery(mKeyword, false);
        if (mPerformSearch) {
            hideKeyboardAndClearFocus();
        }
    }

    /**
     * The album feature flags are read on the calling thread. History is loaded on io, filtered
     * and applied on the UI thread. Errors are swallowed, leaving the list as it was.
     */
    private void listSearchHistory() {
        SynoLog.d(LOG_TAG, " listSearchHistory: " );
        final boolean showPerson = AlbumModel.isPersonAlbumEnabled();
        final boolean showConcept = AlbumModel.isConceptAlbumEnabled();
        final boolean showGeo = AlbumModel.isGeoAlbumEnabled();

        Single.defer(new Callable<SingleSource<List<SearchHistoryItem>>>() {
            @Override
            public SingleSource<List<SearchHistoryItem>> call() throws Exception {
                return ImageModel.getInstance().listSearchHistory();
            }
        }).subscribeOn(SchedulerProvider.io())
                .map(searchHistoryItems -> {
                    List<SearchHistoryItem> tmpList = new ArrayList<SearchHistoryItem>();
                    // categories: 0 = person, 1 = concept, 2 = place
                    for (SearchHistoryItem item : searchHistoryItems) {
                        // Items in a disabled category are dropped; for example, with person
                        // albums off, every category-0 item is skipped and all others are kept.
                        if ((!showPerson && item.getCategory() == 0)
                            || (!showConcept && item.getCategory() == 1)
                            || (!showGeo && item.getCategory() == 2)) {
                            continue;
                        }
                        tmpList.add(item);
                    }
                    return tmpList;
                })
                .observeOn(SchedulerProvider.ui())
                .subscribe(searchHistoryItems -> {
                    // History rows can be swiped away; suggestion rows set this to false.
                    mAdapter.setCanSwipe(true);
                    mAdapter.setItems(searchHistoryItems);
                    mAdapter.notifyDataSetChanged();
                }, throwable -> {});
    }

    /**
     * Replaces the list with suggestions for the keyword. A failed request is ignored and the
     * previous rows stay.
     */
    private void listSearchSuggestion(final String keyword) {
        SynoLog.d(LOG_TAG, " listSearchSuggestion: " + keyword);

        Single.defer(new Callable<SingleSource<List<SearchHistoryItem>>>() {
            @Override
            public SingleSource<List<SearchHistoryItem>> call() throws Exception {
                return ConnectionManager.getInstance().searchSuggestion(keyword);
            }
        }).subscribeOn(SchedulerProvider.io())
          .observeOn(SchedulerProvider.ui())
          .subscribe(searchHistoryItems -> {
              mAdapter.setCanSwipe(false);
              mAdapter.setItems(searchHistoryItems);
              mAdapter.notifyDataSetChanged();
          }, throwable -> {});
    }

    /**
     * Stores the keyword and hides the keyboard even when the keyword is empty, but an empty
     * keyword stops there without changing the view. Otherwise it cancels pending suggestions,
     * records history, resets the result state and starts both model searches.
     */
    private void performSearch(String keyword) {
        SynoLog.d(LOG_TAG, " performSearch: " + keyword);
        mKeyword = keyword;

        hideKeyboardAndClearFocus();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // Stops a debounced suggestion from replacing the list after the search has begun.
        handler.removeMessages(MESSAGE_SEARCH_SUGGESTION); // cancel

        SearchHistoryItem item = SearchHistoryItem.SearchHistoryItemWithKeyword(keyword);
        ImageModel.getInstance().addSearchHistory(item);

        // Resets the shared model list, the albums and the count before fetching, so old results
        // are not mixed with new ones.
        ImageModel.getInstance().clearSearchList();
        mAlbumItems.clear();
        mItemCount = 0;
        mPerformSearch = true;

        notifyContentChange();

        listContents(keyword);
    }

    /**
     * Same reset as performSearch, but it lists 360 content with no keyword. The caller records
     * history and hides the keyboard.
     */
    private void open360() {
        ImageModel.getInstance().clearSearchList();
        mAlbumItems.clear();
        mItemCount = 0;
        mPerformSearch = true;

        notifyContentChange();

        list360Contents();
    }

    /**
     * Same reset as open360, but for live content.
     */
    private void openLive() {
        ImageModel.getInstance().clearSearchList();
        mAlbumItems.clear();
        mItemCount = 0;
        mPerformSearch = true;

        notifyContentChange();

        listLiveContents();
    }

    /**
     * Both flags are raised before either search starts, so isRefreshing stays true until both
     * callbacks have run. The callbacks only lower flags and refresh the bindings; the data itself
     * arrives through the observables.
     */
    private void listContents(String keyword) {
        SynoLog.d(LOG_TAG, " listContents: " + keyword);
        bImageRefreshing = true;
        bAlbumRefreshing = true;
        AlbumModel.getInstance().searchListAlbum(keyword, () -> {
            bAlbumRefreshing = false;
            notifyContentChange();
        });
        ImageModel.getInstance().searchListItem(keyword, () -> {
            SynoLog.d(LOG_TAG, " searchListItem complete: ");
            bImageRefreshing = false;
            notifyContentChange();
        });
    }

    /**
     * Same flag handling as listContents, for 360 content.
     */
    private void list360Contents() {
        bImageRefreshing = true;
        bAlbumRefreshing = true;
        AlbumModel.getInstance().search360ListAlbum(() -> {
            bAlbumRefreshing = false;
            notifyContentChange();
        });
        ImageModel.getInstance().search360ListItem(() -> {
            bImageRefreshing = false;
            notifyContentChange();
        });
    }

    /**
     * Same flag handling as listContents, for live content.
     */
    private void listLiveContents() {
        bImageRefreshing = true;
        bAlbumRefreshing = true;
        AlbumModel.getInstance().searchLiveListAlbum(() -> {
            bAlbumRefreshing = false;
            notifyContentChange();
        });
        ImageModel.getInstance().searchLiveListItem(() -> {
            bImageRefreshing = false;
            notifyContentChange();
        });
    }

    private boolean isRefreshing() {
        return bAlbumRefreshing || bImageRefreshing;
    }

    /**
     * Each branch builds a fresh history item for the tapped entry and performs its action. The
     * item is then recorded after the keyboard is hidden. Album branches need setActionListener to
     * have been called first.
     */
    @Override
    public void onSearchHistoryClick(SearchHistoryItem item) {
        SearchHistoryItem newItem;
        // types: 2 = album, 3 = smart album, 4 = 360, 5 = live, others = keyword
        switch (item.getType()) {
            case 2:
                int id = item.getId();
                newItem = SearchHistoryItem.SearchHistoryItemWithAlbum(id, item.getKeyword());
                mActionListener.onOpenAlbum(id);
                break;
            case 3:
                newItem = SearchHistoryItem.SearchHistoryItemWithSmartAlbum(item.getCategory(), item.getId(), item.getKeyword());
                mActionListener.onOpenSmartAlbum(item.getCategory(), item.getId(), item.getKeyword());
                break;
            case 4:
                newItem = SearchHistoryItem.SearchHistoryItemWith360();
                open360();
                break;
            case 5:
                newItem = SearchHistoryItem.SearchHistoryItemWithLive();
                openLive();
                break;
            default:
                String keyword = item.getKeyword();
                // performSearch runs first so the refreshing flags are already set when setQuery's
                // text change reaches onQueryTextChange, which then returns before leaving the
                // result view.
                performSearch(keyword);
                mSearchView.setQuery(keyword, false);
                newItem = SearchHistoryItem.SearchHistoryItemWithKeyword(keyword);
                break;
        }
        hideKeyboardAndClearFocus();
        ImageModel.getInstance().addSearchHistory(newItem);
    }

    /**
     * Does nothing before setSearchView is called. A missing input service still lets focus be
     * cleared.
     */
    private void hideKeyboardAndClearFocus() {
        if (mSearchView != null) {
            InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            }
            mSearchView.setFocusable(false);
            mSearchView.clearFocus();
        }
    }

    /**
     * Only removes the entry from the model; the list itself is not changed here.
     */
    @Override
    public void onClickDelete(SearchHistoryItem item) {
        ImageModel.getInstance().removeSearchHistory(item);
    }

    @Override
    public void adapterItemClicked(int position) {
        // Passes the adapter position unchanged to the search-mode photo viewer.
        mContext.startActivity(SinglePhotoActivity.getStartSearchIntent(mContext, position));
    }

    @Override
    public void adapterItemLongClicked(int position) {
        // Further long presses while already selecting are ignored here.
        if (!mIsSelectionMode) {
            onEnterSelectionMode();
        }
    }

    @Override
    public void adapterHeaderClicked(int position) {
        // A header tap expands or restores that day's images.
        toggleFullDayImages(position);
    }

    @Override
    public void onPersonNameClick() {
        // do nothing
    }

    @Override
    public void onDataSetReady() {

    }

    /**
     * Re-fires all four bound properties together, so every view state is recomputed from the
     * current flags and counts after any change.
     */
    private void notifyContentChange() {
        notifyPropertyChanged(BR.showLoadingView);
        notifyPropertyChanged(BR.showEmptyView);
        notifyPropertyChanged(BR.showSearchResult);
        notifyPropertyChanged(BR.performSearch);
    }

    @Bindable
    public boolean isPerformSearch() {
        return mPerformSearch;
    }

    @Bindable
    public boolean isShowLoadingView() {
        // Shown only while a search is running and no images have arrived; with refreshing true
        // and 12 items, this returns false.
        boolean show = (bImageRefreshing || bAlbumRefreshing) && mItemCount <= 0;
        SynoLog.d(LOG_TAG, " show loading: " + show + " , bImageRefreshing: " + bImageRefreshing + " , bAlbumRefreshing: " + bAlbumRefreshing
                + " , mItemCount: " + mItemCount);
        return show;
    }

    @Bindable
    public boolean isShowEmptyView() {
        ((Activity) mContext).invalidateOptionsMenu();
        // Empty means a search is active, both searches have finished, and no images came back.
        return isPerformSearch() && !bImageRefreshing && !bAlbumRefreshing && mImageItems.size() <= 0;
    }

    @Bindable
    public boolean isShowSearchResult() {
        return isPerformSearch() && (mImageItems.size() > 0);
    }

    /**
     * Captures scroll position, search flag and keyword for recreation.
     */
    @Override
    public SearchContentViewViewModelState getInstanceState() {
        return new SearchContentViewViewModelState(this);
    }

    /**
     * Negative positions are ignored. An already toggled header goes back to the original images;
     * otherwise it expands to the full day.
     */
    private void toggleFullDayImages(final int startPos) {
        if (startPos < 0) {
            return;
        }

        if (mToggleHelper.isPosToggled(startPos)) {
            showOrigImages(startPos);
        } else {
            showFullDayImages(startPos);
        }
    }

    /**
     * A null result leaves everything as it was. Otherwise the list is written back to ImageModel
     * and the adapter gets its own copy.
     */
    private void showOrigImages(final int startPos) {

        List<ImageItem> origItems = mToggleHelper.getOrigImages(ImageModel.getInstance().getSearchImageItems(), startPos);

        if (origItems != null) {
            ImageModel.getInstance().setSearchImageItems(origItems);
            timelineAdapter.updateDataSet(new ArrayList(origItems));
        }
    }

    /**
     * Mirrors showOrigImages with the full-day list from the toggle helper.
     */
    private void showFullDayImages(final int startPos) {

        List<ImageItem> fullDayItems = mToggleHelper.getFullDayImages(ImageModel.getInstance().getSearchImageItems(), startPos);

        if (fullDayItems != null) {
            ImageModel.getInstance().setSearchImageItems(fullDayItems);
            timelineAdapter.updateDataSet(new ArrayList(fullDayItems));
        }
    }

    /**
     * Refreshes the action-mode title and menu; nothing happens before selection mode has created
     * the callbacks.
     */
    @Override
    public void onSelectionChanged() {
        if (mActionModeCallbacks != null) {
            mActionModeCallbacks.onChoiceChanged();
        }
    }

    public int getItemCount() {
        return timelineAdapter.getItemCount();
    }

    public int getSelectedItemCount() {
        return timelineAdapter.getSelectedItemCount();
    }

    /**
     * true selects every item and false clears all; the adapter then reports the change through
     * onSelectionChanged.
     */
    public void setAllSelectionAs(final boolean selecAll) {
        if (selecAll) {
            timelineAdapter.selectAllSelection();
        } else {
            timelineAdapter.clearAllSelection();
        }
    }

    /**
     * A new callbacks object is made each time and handed to the host, which starts the action
     * mode with it.
     */
    @Override
    public void onEnterSelectionMode() {
        setSelectMode(true);
        mActionModeCallbacks = new SelectionActionMode();
        mSearchContentCallbacks.onEnterSelectionMode(mActionModeCallbacks);
    }

    /**
     * Always passes a null id list to the host.
     */
    @Override
    public void onLeaveSelectionMode() {
        setSelectMode(false);
        mSearchContentCallbacks.onLeaveSelectionMode(null);
    }

    /**
     * The adapter is told only when its state differs, so repeated calls with the same value are
     * harmless.
     */
    public void setSelectMode(boolean isSet) {
        mIsSelectionMode = isSet;
        if (isSet) {
            if (!timelineAdapter.isSelectionMode()) {
                timelineAdapter.onEnterSelectionMode();
            }
        } else {
            if (timelineAdapter.isSelectionMode()) {
                timelineAdapter.onLeaveSelectionMode();
            }
        }
    }

    private void shareImages() {
        // The selection is read before onLeaveSelectionMode clears it.
        ArrayList<ImageItem> imageItemList = timelineAdapter.getSelectedItemList();
        mContext.startActivity(ShareActivity.getIntent(mContext, imageItemList, true));
        onLeaveSelectionMode();
    }

    /**
     * The selected items are captured now, so later selection changes do not affect the queued
     * batch.
     */
    public void downloadImages() {
        List<ImageItem> items = timelineAdapter.getSelectedItemList();

        // Queuing runs on io. The snackbar and leaving selection mode wait until it finishes, and
        // errors are shown to the user.
        Completable.defer(() -> DownloadTaskManager.addPhotosToDownloadQueue(mContext, items))
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe(() -> {
                SnackbarHelper.show(mContext, R.string.start_downloading);
                onLeaveSelectionMode();
        }, throwable -> SnackbarHelper.showError(App.getContext(), throwable));
    }

    /**
     * Ids and items are captured when the dialog opens. On "yes", the model removal runs first and
     * removal from the search results only after it completes. Success reports the count, leaves
     * selection mode and refreshes the bindings; failure reports the error. Both paths dismiss the
     * progress dialog.
     */
    private void deleteImages() {
        final List<Integer> idList = timelineAdapter.getSelectedItemIdList();
        final List<ImageItem> imageList = timelineAdapter.getSelectedItemList();

        // The wording depends on how many items are selected.
        final String deleteConfirmMessage = ImageModel.getDeleteConfirmMessage(idList.size());

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.delete)
                .setMessage(deleteConfirmMessage)
                .setPositiveButton(R.string.yes, (dialog, whichButton) -> Completable.defer(() -> {
                    return ImageModel.getInstance().removeItemsProcess(imageList, idList);
                })
                        .concatWith(Completable.defer(() -> ImageModel.getInstance().removeItemsFromSearch(imageList)))
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(SchedulerProvider.ui())
                        .doOnSubscribe(d -> deleteProgressDialog.showIfNotShowing(((Activity) mContext).getFragmentManager()))
                        .subscribe(() -> {
                            SnackbarHelper.show(String.format(mContext.getString(R.string.delete_items), idList.size()));
                            onLeaveSelectionMode();
                            deleteProgressDialog.dismissIfShowing(((Activity) mContext).getFragmentManager());
                            notifyContentChange();
                        }, throwable -> {
                            deleteProgressDialog.dismissIfShowing(((Activity) mContext).getFragmentManager());
                            SnackbarHelper.showError(App.getContext(), throwable);
                            onLeaveSelectionMode();
                        }))
                .setNegativeButton(R.string.no, null)
                .create()
                .show();
    }

    /**
     * Starts the album chooser with the selected ids in its bundle. The menu handler, not this
     * method, leaves selection mode.
     */
    public void chooseAlbumToAdd() {
        final ArrayList<Integer> idList = timelineAdapter.getSelectedItemIdList();
        Intent intent = new Intent(mContext, AlbumChooserActivity.class);
        Bundle b = new Bundle();
        b.putInt("mode", 1);
        b.putIntegerArrayList("id_list", idList);
        intent.putExtras(b);
        mContext.startActivity(intent);
    }

    /**
     * Hands the selected ids to the model for copying into the other library.
     */
    private void copyPhotosToOtherLib() {
        final ArrayList<Integer> idList = timelineAdapter.getSelectedItemIdList();
        ImageModel.getInstance().copyPhotosToOtherLib(mContext, idList);
    }

    /**
     * Reruns the current keyword; an empty keyword only hides the keyboard.
     */
    private void refresh() {
        performSearch(mKeyword);
    }

    /**
     * Parcel layout after the superclass fields: int scroll position, a byte for the search flag,
     * then the keyword string. Reading and writing must keep this order.
     */
    protected static class SearchContentViewViewModelState extends State {

        public static Parcelable.Creator<SearchContentViewViewModelState> CREATOR = new Parcelable.Creator<SearchContentViewViewModelState>() {

            @Override
            public SearchContentViewViewModelState createFromParcel(Parcel source) {
                return new SearchContentViewViewModelState(source);
            }

            @Override
            public SearchContentViewViewModelState[] newArray(int size) {
                return new SearchContentViewViewModelState[size];
            }
        };
        private final int mScrollPosition;
        private boolean mPerformSearch;
        private String mKeyword;

        public SearchContentViewViewModelState(SearchVM viewModel) {
            super(viewModel);
            // Read from the timeline adapter at save time, not from mScrollPosition.
            mScrollPosition = viewModel.timelineAdapter.findFirstVisibleRealItemPosition();
            mPerformSearch = viewModel.mPerformSearch;
            mKeyword = viewModel.mKeyword;
        }

        public SearchContentViewViewModelState(Parcel in) {
            super(in);
            mScrollPosition = in.readInt();
            // The boolean travels as one byte: 1 for true, 0 for false.
            mPerformSearch = in.readByte() != 0;
            mKeyword = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mScrollPosition);
            dest.writeByte((byte) (mPerformSearch ? 1 : 0));
            dest.writeString(mKeyword);
        }
    }

    /**
     * Inner class, so it reads the outer view model's selection count and context directly.
     */
    public class SelectionActionMode implements ActionMode.Callback {

        private Menu mMenu;
        private TextView mSelectTextView;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The custom title view is kept so the count text can be updated on every selection
            // change.
            mode.setCustomView(mSelectTextView = (TextView) View.inflate(mContext, R.layout.support_simple_spinner_dropdown_item, null));
            setSelectText();

            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.smart_album_content_selection, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu is kept so later selection changes can re-enable or disable its items.
            mMenu = menu;
            setupMenu();
            return false;
        }

        /**
         * Closing the action mode in any way also ends selection in the adapter.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            onLeaveSelectionMode();
        }

        /**
         * The selected count fills the format string; 3 selected items put 3 into the select_items
         * text.
         */
        private void setSelectText() {
            final int cnt = getSelectedItemCount();
            final String res = mContext.getString(R.string.select_items);
            mSelectTextView.setText(String.format(Locale.getDefault(), res, cnt));
        }

        private void onChoiceChanged() {
            setSelectText();
            setupMenu();
        }

        /**
         * Items are enabled only when at least one image is selected, and disabled icons are
         * dimmed to alpha 120 out of 255. Tag editing and copying also depend on server and
         * library mode, and removal from results is always hidden.
         */
        private void setupMenu() {
            if (mMenu != null) {
                boolean enabled = getSelectedItemCount() > 0;
                MenuItem item;
                Drawable icon;

                if ((item = mMenu.findItem(R.id.action_add)) != null) {
                    item.setEnabled(enabled);
                    icon = item.getIcon();
                    icon.setAlpha(enabled ? 255 : 120);
                }

                if ((item = mMenu.findItem(R.id.action_share)) != null) {
                    item.setEnabled(enabled);
                    icon = item.getIcon();
                    icon.setAlpha(enabled ? 255 : 120);
                }

                if ((item = mMenu.findItem(R.id.action_download)) != null) {
                    item.setEnabled(enabled);
                }

                // This lookup result is used without a null check, unlike the other items.
                item = mMenu.findItem(R.id.action_remove_from_result);
                item.setVisible(false);

                if ((item = mMenu.findItem(R.id.action_delete)) != null) {
                    item.setEnabled(enabled);
                    if ((icon = item.getIcon()) != null) {
                        item.getIcon().setAlpha(enabled ? 255 : 120);
                    }
                }
                if ((item = mMenu.findItem(R.id.action_edit_tag)) != null) {
                    // Hidden instead of disabled when tag editing is not supported.
                    if (ConnectionManager.getInstance().supportsTagsEditing()) {
                        item.setEnabled(enabled);
                        if ((icon = item.getIcon()) != null) {
                            item.getIcon().setAlpha(enabled ? 255 : 120);
                        }
                    } else {
                        item.setVisible(false);
                    }
                }
                if ((item = mMenu.findItem(R.id.action_copy_to_other_lib)) != null) {
                    if (Common.showTeamLibFunctions(mContext)) {
                        item.setVisible(true);
                        item.setEnabled(enabled);
                        // The title names the target library based on the current team-library
                        // mode.
                        item.setTitle(mContext.getString(App.isInTeamLibMode() ? R.string.copy_to_personal : R.string.copy_to_share));
                    } else {
                        item.setVisible(false);
                    }
                }
            }
        }

        /**
         * Add, tag and copy leave selection mode right away. Share leaves inside shareImages.
         * Delete leaves only after the removal ends, or stays selected if the dialog is declined.
         * Download only requests a permission here.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.action_add:
                    chooseAlbumToAdd();
                    onLeaveSelectionMode();
                    return true;
                case R.id.action_share:
                    shareImages();
                    return true;
                case R.id.action_download:
                    // Only the storage permission request, with request code 1, is issued here; no
                    // download starts in this branch.
                    PermissionUtil.requestPermission((Activity) mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                    return true;
                case R.id.action_delete:
                    deleteImages();
                    return true;
                case R.id.action_edit_tag:
                    final ArrayList<Integer> idList = timelineAdapter.getSelectedItemIdList();
                    Intent intent = new Intent(mContext, TagActivity.class);
                    // The selected ids travel to the tag screen under this extra key.
                    intent.putIntegerArrayListExtra("extra_item_ids", idList);
                    mContext.startActivity(intent);
                    onLeaveSelectionMode();
                    return true;
                case R.id.action_copy_to_other_lib:
                    copyPhotosToOtherLib();
                    onLeaveSelectionMode();
                    return true;
            }
            // Unknown ids are reported as unhandled.
            return false;
        }
    }

    /**
     * Implemented by the host to open album screens for history entries of type 2 and 3.
     */
    public interface ActionListener {
        void onOpenAlbum(int aid);
        void onOpenSmartAlbum(int category, int subcategory, String keyword);
    }

    /**
     * Implemented by the host to start and end the action mode; this class always passes null when
     * leaving.
     */
    public interface SearchContentCallbacks {
        void onEnterSelectionMode(ActionMode.Callback ActionModeCallbacks);
        void onLeaveSelectionMode(List<Integer> idList);
    }
}
