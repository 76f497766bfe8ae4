/*
 * Shows a list of image groups through data binding to an ImageGroupListVM, and hosts two
 * contextual action modes, one to show or hide people and one to combine people, each handing its
 * enter and leave steps to the view model. onCreate uses the view model stored by createViewModel,
 * which builds it from the saved view-model state and the intent extras. While started, the
 * activity takes sticky person and category-cover events, updates the view model, posts a sticky
 * request to reload auto-album covers, and removes each sticky event it has handled.
 */
package com.zalvono.moments.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.moments.cn.R;
import com.zalvono.moments.databinding.ActivityImageGroupListBinding;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.mvvm.activity.ViewModelActivity;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.viewmodel.ImageGroupListVM;
import com.zalvono.moments.viewmodel.event.ChangeCategoryCoverEvent;
import com.zalvono.moments.viewmodel.event.LoadAutoAlbumCoverEvent;
import com.zalvono.moments.viewmodel.event.PersonEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageGroupListActivity extends ViewModelActivity {
    @BindView(com.zalvono.moments.R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;


    /**
     * Assigned only in createViewModel.
     */
    private ImageGroupListVM mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityImageGroupListBinding binding = DataBindingUtil.setContentView(this, com.zalvono.moments.R.layout.activity_image_group_list);
        binding.setViewModel(mViewModel);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(com.zalvono.moments.R.drawable.tool_arrow_left_d);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // The view model is handed the refresh layout directly.
        mViewModel.setSwipeRefreshLayout(mSwipeRefreshLayout);
        mViewModel.updateTitle();
    }

    @Override
    protected ViewModel createViewModel(ViewModel.State savedViewModelState) {
        Bundle extras = getIntent().getExtras();
        mViewModel = new ImageGroupListVM(savedViewModelState, this, extras);
        return mViewModel;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view model's own teardown runs after the activity's.
        mViewModel.onDestroy();
    }


    @Override
    protected void onStart() {
        // Registered only between onStart and onStop; a sticky event posted meanwhile is delivered
        // on the next registration.
        EventBusHelper.register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBusHelper.unregister(this);
        super.onStop();
    }

    /**
     * Removing the sticky event at the end keeps it from being delivered again the next time the
     * activity starts.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPersonUpdateEvent(PersonEvent action) {
        // The person list is refreshed, and a cover reload requested, only when action() returns
        // 0; any other action is just consumed.
        if (action.action() == 0) {
            mViewModel.updatePerson();
            EventBus.getDefault().postSticky(LoadAutoAlbumCoverEvent.loadCover());
        }
        EventBus.getDefault().removeStickyEvent(action);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCategotyCoverChanged(ChangeCategoryCoverEvent event) {
        mViewModel.updateCategoryCover(event.getChangedItem());
        EventBus.getDefault().removeStickyEvent(event);
        // The auto album is marked dirty before the cover reload request is posted.
        AlbumModel.getInstance().mIsAutoAlbumDirty = true;
        EventBus.getDefault().postSticky(LoadAutoAlbumCoverEvent.loadCover());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The people menu is added only when the category is 0; the common menu is always added.
        final boolean isCombinePersonMode = (mViewModel.getCategory() == 0);
        if (isCombinePersonMode) {
            getMenuInflater().inflate(com.zalvono.moments.R.menu.activity_image_group_person, menu);
        }

        getMenuInflater().inflate(com.zalvono.moments.R.menu.activity_image_group, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case com.zalvono.moments.R.id.menu_search:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case com.zalvono.moments.R.id.combine_people:
                // Both modes are entered from the menu with no selection to resume.
                enterCombineAction(false);
                return true;
            case com.zalvono.moments.R.id.show_hide_people:
                enterShowHidePeopleAction(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    public void enterShowHidePeopleAction(boolean resumeSelection) {
        startSupportActionMode(new ShowHideActionMode(resumeSelection));
    }

    public class ShowHideActionMode implements ActionMode.Callback {
        private boolean resumeSelection = false;
        /**
         * Set only by the done action, so leaving the mode in any other way tells the view model
         * to discard the changes.
         */
        private boolean saveChanges = false;

        public ShowHideActionMode(boolean resumeSelection) {
            this.resumeSelection = resumeSelection;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTitle(com.zalvono.moments.R.string.show_hide_people);
            mode.getMenuInflater().inflate(com.zalvono.moments.R.menu.action_show_hide_people, menu);
            mViewModel.onEnterShowHideMode(mode, resumeSelection);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu is never changed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Done ends the mode; the changes are applied in onDestroyActionMode through
            // saveChanges.
            if (item.getItemId() == com.zalvono.moments.R.id.action_done) {
                saveChanges = true;
                mode.finish();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mViewModel.onLeaveShowHideMode(saveChanges);
        }
    }

    /**
     * The flag is passed on as resumeSelection.
     */
    public void enterCombineAction(boolean b) {
        startSupportActionMode(new CombineActionMode(b));
    }

    public class CombineActionMode implements ActionMode.Callback {
        private boolean resumeSelection = false;

        public CombineActionMode(boolean resumeSelection) {
            this.resumeSelection = resumeSelection;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(com.zalvono.moments.R.menu.action_combine_people, menu);
            mViewModel.onEnterCombineMode(mode, resumeSelection);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == com.zalvono.moments.R.id.action_combine) {
                // Combining only opens a dialog; the mode stays open until it is closed.
                mViewModel.showCombineDialog();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Called however the mode ends; unlike show/hide there is no save flag here.
            mViewModel.onLeaveCombineMode();
        }
    }


}
