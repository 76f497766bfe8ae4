/*
 * Hosts the main tabs in a pager. TabsAdapter maps pager positions to the fixed tab ids and leaves
 * out For You while the connection settings hide it. Bus events rebuild the tabs, mark For You
 * unread, drive the timeline and show upload snackbars. The activity stays registered on the bus
 * from onCreate to onDestroy. Dialog results, permission results and timeline events go to the
 * TimelineFragmentVM found among the fragment manager's fragments. The timeline's selection mode
 * lives in mActionMode, and whether it is on is also sent with every toolbar offset event.
 */
package com.zalvono.moments.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.zalvono.moments.App;
import com.zalvono.moments.R;
import com.zalvono.moments.explorer.ExplorerFragment;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.photobackup.ui.PBStatusActivity;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SimpleAlertDialog;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.util.WizardHelper;
import com.zalvono.moments.view.fragment.AlbumListFragment;
import com.zalvono.moments.view.fragment.TabMoreFragment;
import com.zalvono.moments.view.fragment.TimelineFragment;
import com.zalvono.moments.viewmodel.TimelineFragmentVM;
import com.zalvono.moments.viewmodel.event.ExploreUnreadEvent;
import com.zalvono.moments.viewmodel.event.LanguageUpdateEvent;
import com.zalvono.moments.viewmodel.event.MainTabChangeEvent;
import com.zalvono.moments.viewmodel.event.RefreshTabViewPagerEvent;
import com.zalvono.moments.viewmodel.event.ShowWizardEvent;
import com.zalvono.moments.viewmodel.event.TimelineEvent;
import com.zalvono.moments.viewmodel.event.ToolBarOffsetChangedEvent;
import com.zalvono.moments.viewmodel.event.UpdateKnownApiSetEvent;
import com.zalvono.moments.viewmodel.event.UploadItemsEvent;
import com.zalvono.sylibx.gdprhelper.AgreementInfo;
import com.zalvono.sylibx.gdprhelper.GDPRHelper;

import io.reactivex.Completable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The main screen: Timeline, Albums, For You (when the server's settings show it) and More, in
 * tabs over a pager. It asks for the agreement first, and hosts the timeline's selection mode.
 */
public class MainActivity extends BaseActivity implements GDPRHelper.Callbacks, TimelineFragmentVM.SelectionModeListener {

    /**
     * These are tab ids, not pager positions. Convert with TabsAdapter.getTabId and getPosition.
     * For example, with For You hidden, TAB_MORE sits at position 2.
     */
    public static final int TAB_TIMELINE = 0;
    public static final int TAB_ALBUMS = 1;
    public static final int TAB_FOR_YOU = 2;
    public static final int TAB_MORE = 3;
    private static final int REQUEST_ALBUM_NAME_DIALOG = 3; // the id TimelineFragmentVM.askAlbumName uses
    private static final int REQUEST_WRITE_PERMISSION = 0; // the code TimelineFragmentVM's download asks with

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private Toolbar mToolbar;
    private TabsAdapter mTabsAdapter;
    /**
     * Non-null only while selection mode is on; the app bar offset listener reports whether it is
     * set.
     */
    private ActionMode mActionMode;
    /**
     * The latest state from ExploreUnreadEvent. It decides whether the For You tab shows the dot
     * and whether selecting that tab clears unread on the server.
     */
    private boolean mExploreUnread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mViewPager = findViewById(R.id.view_pager);
        mTabLayout = findViewById(R.id.tab_layout);
        mTabsAdapter = new TabsAdapter();
        mViewPager.setAdapter(mTabsAdapter);
        // With at most four tabs, a limit of three keeps every other page alive, so switching tabs
        // does not rebuild them.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The tab id is posted rather than the position, so subscribers see the same value
                // whether or not For You is shown.
                EventBus.getDefault().post(new MainTabChangeEvent(mTabsAdapter.getTabId(position)));
                // the user sees the suggestions, so they are no longer unread
                if (mTabsAdapter.getTabId(position) == TAB_FOR_YOU && mExploreUnread) {
                    // Runs on the io scheduler and drops any error. mExploreUnread and the dot
                    // change only when the next ExploreUnreadEvent arrives.
                    Completable.fromAction(() -> ConnectionManager.getInstance().clearUnread())
                            .subscribeOn(SchedulerProvider.io())
                            .subscribe(() -> {}, throwable -> {});
                }
            }
        });
        AppBarLayout appBar = findViewById(R.id.app_bar);
        // The cast selects the OnOffsetChangedListener overload, because the lambda alone would
        // fit more than one overload.
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) ->
                EventBus.getDefault().post(new ToolBarOffsetChangedEvent(verticalOffset, mToolbar.getHeight(), mActionMode != null)));

        // Unlike BaseActivity's handler, which lives only from onResume to onPause, this
        // registration lasts until onDestroy. Tab and timeline events still arrive while another
        // screen covers this one.
        EventBusHelper.register(this);
        GDPRHelper.checkAgreement(this, getSupportFragmentManager(), null);
        // Launch intents are handled here; onNewIntent handles the ones that reach an existing
        // instance.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /** The backup notification opens the backup status over the More tab. */
    private void handleIntent(Intent intent) {
        // The constant is on the left, so an intent with no action simply does not match.
        if ("pb_action_enter_view".equals(intent.getAction())) {
            // More is at position 3 with For You shown and 2 without it.
            mViewPager.setCurrentItem(mTabsAdapter.getPosition(TAB_MORE));
            startActivity(new Intent(this, PBStatusActivity.class).setAction(intent.getAction()));
        }
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    /**
     * When fromDialog is false, nothing is done here.
     */
    @Override
    public void onGDPRAgreed(boolean fromDialog, @NonNull AgreementInfo info, @Nullable Bundle bundle) {
        // The app skipped its foreground work while the agreement was missing.
        if (fromDialog) {
            ((App) getApplication()).doOnForeground();
        }
    }

    /**
     * Returns the view model of the first TimelineFragment the fragment manager holds. It returns
     * null while that page does not exist, so every caller checks for null.
     */
    @Nullable
    private TimelineFragmentVM getTimelineVM() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TimelineFragment) {
                return ((TimelineFragment) fragment).getViewModel();
            }
        }
        return null;
    }

    @Override
    public void onEnterSelectionMode(ActionMode.Callback callback) {
        // Stored so the offset events and onLeaveSelectionMode can tell that the mode is on.
        mActionMode = startSupportActionMode(callback);
    }

    @Override
    public void onLeaveSelectionMode(List<Integer> resultList) {
        // The field is cleared before finish. If finishing calls back into this method, the second
        // call finds null and stops.
        if (mActionMode != null) {
            ActionMode actionMode = mActionMode;
            mActionMode = null;
            actionMode.finish();
        }
    }

    @Override
    public void onDialogResult(int id, int result, Bundle params) {
        TimelineFragmentVM vm = getTimelineVM();
        // Only a positive answer to the album-name dialog creates an album, and only if the
        // timeline view model still exists.
        if (id == REQUEST_ALBUM_NAME_DIALOG && result == SimpleAlertDialog.RESULT_POSITIVE && params != null && vm != null) {
            vm.createAlbum(params.getString(SimpleAlertDialog.EXTRA_INPUT_TEXT));
        }
        super.onDialogResult(id, result, params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TimelineFragmentVM vm = getTimelineVM();
        // Only the first result is checked. Images are downloaded only when it was granted and the
        // timeline page exists.
        if (requestCode == REQUEST_WRITE_PERMISSION && vm != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            vm.downloadImages();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExploreUnreadEvent(ExploreUnreadEvent event) {
        mExploreUnread = event.isUnread();
        updateForYouTab();
    }

    private void updateForYouTab() {
        int position = mTabsAdapter.getPosition(TAB_FOR_YOU);
        // getPosition gives -1 while For You is hidden, so there is no tab to mark.
        TabLayout.Tab tab = position < 0 ? null : mTabLayout.getTabAt(position);
        if (tab != null) {
            // A null icon removes the dot.
            tab.setIcon(mExploreUnread ? ContextCompat.getDrawable(this, R.drawable.tab_unread_dot) : null);
        }
    }

    /** The For You tab comes and goes with the server's settings; the event may ask for the More tab. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshTabViewPagerEvent(RefreshTabViewPagerEvent event) {
        // The overridden notifyDataSetChanged reads the setting again before the pager rebuilds.
        // The dot is applied again afterwards because the tabs are created anew.
        mTabsAdapter.notifyDataSetChanged();
        updateForYouTab();
        if (event.isGotoTabMore()) {
            mViewPager.setCurrentItem(mTabsAdapter.getPosition(TAB_MORE));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateKnownApiSetEvent(UpdateKnownApiSetEvent event) {
        // The options menu is built again so it matches the new API set.
        invalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageUpdateEvent(LanguageUpdateEvent event) {
        TimelineFragmentVM vm = getTimelineVM();
        if (vm != null) {
            vm.updateLanguage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadItemsEvent(UploadItemsEvent event) {
        // Any action other than UPLOADING_ITEMS is shown as complete.
        if (event.action() == UploadItemsEvent.UPLOADING_ITEMS) {
            SnackbarHelper.showUploadItems(event.getItemSize(), getSnackbarParent(), this);
        } else {
            SnackbarHelper.showUploadCompleteItems(event.getItemSize(), getSnackbarParent(), this);
        }
    }

    /** A month header switches the timeline's view mode; jumping to an item brings the timeline to the front. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimelineEvent(TimelineEvent event) {
        TimelineFragmentVM vm = getTimelineVM();
        if (vm == null) {
            return;
        }
        if (event.action() == TimelineEvent.TIMELINE_CHANGE_VIEW_MODE) {
            // A pinch event, when present, takes precedence over the scroll position.
            if (event.getPinchImageItemEvent() != null) {
                vm.changeViewMode(event.getViewMode(), event.getPinchImageItemEvent());
            } else {
                vm.changeViewMode(event.getViewMode(), event.getScrollPosition());
            }
        } else if (event.action() == TimelineEvent.TIMELINE_JUMP_TO_ITEM) {
            // The tab id is used as a position here. That holds only because the timeline is
            // position 0 whether or not For You is shown.
            mViewPager.setCurrentItem(TAB_TIMELINE);
            // Keeps the current view mode and only moves to the item.
            vm.jumpToItem(vm.getViewMode(), event.getImageItem());
        }
    }

    /**
     * Sticky, so a wizard request posted before registration is still seen. It is removed so it is
     * handled only once. Only OK stops the wizard from showing next time.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShowWizardEvent(ShowWizardEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (WizardHelper.WIZARD_NAME_LIVE.equals(event.getName()) && WizardHelper.isNeedShowLiveWizard(this)) {
            new AlertDialog.Builder(this, R.style.alert_dialog_theme)
                    .setTitle(R.string.live_wizard_title)
                    .setMessage(R.string.live_wizard_message)
                    .setPositiveButton(R.string.str_ok, (dialog, which) -> WizardHelper.setNeedShowLiveWizardNextTime(this, false))
                    .show();
        }
    }

    /**
     * Pages are built from tab ids, so the same positions stand for different tabs when For You is
     * hidden. Only the page in front is resumed, because of BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
     */
    private class TabsAdapter extends FragmentStatePagerAdapter {
        TabsAdapter() {
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        /**
         * The setting is saved off the main thread, so the pager sees it change only when it is
         * told to (RefreshTabViewPagerEvent).
         */
        private boolean mHasForYou = ConnectionManager.getInstance().isDisplayExplorerTab();

        private boolean hasForYou() {
            return mHasForYou;
        }

        @Override
        public void notifyDataSetChanged() {
            mHasForYou = ConnectionManager.getInstance().isDisplayExplorerTab();
            super.notifyDataSetChanged();
        }

        int getTabId(int position) {
            // Positions from For You onward shift up by one while it is hidden. For example,
            // position 2 becomes 3 (More).
            return position >= TAB_FOR_YOU && !hasForYou() ? position + 1 : position;
        }

        int getPosition(int tabId) {
            // The hidden For You tab has no position. Callers must handle -1.
            if (tabId == TAB_FOR_YOU && !hasForYou()) {
                return -1;
            }
            // The reverse shift. TAB_MORE 3 becomes position 2 while For You is hidden.
            return tabId > TAB_FOR_YOU && !hasForYou() ? tabId - 1 : tabId;
        }

        @Override
        public int getCount() {
            return hasForYou() ? 4 : 3;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // default covers TAB_MORE and any id above it.
            switch (getTabId(position)) {
                case TAB_TIMELINE:
                    return new TimelineFragment();
                case TAB_ALBUMS:
                    return new AlbumListFragment();
                case TAB_FOR_YOU:
                    return new ExplorerFragment();
                default:
                    return new TabMoreFragment();
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every page is destroyed and made again on each change, because after For You appears
            // or goes a position may stand for another tab.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (getTabId(position)) {
                case TAB_TIMELINE:
                    return getString(R.string.tab_timeline);
                case TAB_ALBUMS:
                    return getString(R.string.tab_albums);
                case TAB_FOR_YOU:
                    return getString(R.string.tab_for_you);
                default:
                    return getString(R.string.more);
            }
        }
    }
}
