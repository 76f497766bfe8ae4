/*
 * Lets the user pick the users of a private share. The view model drives the list and the name
 * field, and it reloads the users on a REFRESH_ALL event. Done posts REFRESH_CHECKED for
 * ShareLinkActivity and closes the screen. The activity is registered on the bus from onCreate to
 * onDestroy.
 */
package com.zalvono.moments.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;

import com.zalvono.moments.R;
import com.zalvono.moments.databinding.ActivityShareRoleAddBinding;
import com.zalvono.moments.mvvm.activity.ViewModelActivity;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.viewmodel.ShareRoleAddVM;
import com.zalvono.moments.viewmodel.event.ShareRoleEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Picks the users of a private share. The users are checked in ShareRoleModel; Done tells
 * ShareLinkActivity to take them.
 */
public class ShareRoleAddActivity extends ViewModelActivity {

    private ShareRoleAddVM mVM;

    @Override
    protected ViewModel createViewModel(ViewModel.State savedViewModelState) {
        mVM = new ShareRoleAddVM(savedViewModelState, this, getIntent().getExtras());
        return mVM;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityShareRoleAddBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_share_role_add);
        binding.setViewModel(mVM);

        binding.toolbar.setTitle(R.string.str_private_shared);
        setSupportActionBar(binding.toolbar);
        binding.toolbar.setNavigationIcon(R.drawable.tool_arrow_left_d);
        binding.toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // The list and the text field are handed over after binding, so the view model works on
        // the laid-out views.
        mVM.setupRecyclerView(binding.recyclerView);
        mVM.setEditText(binding.autoCompleteText);

        // Registered until onDestroy, so refresh requests are received while this screen is open.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareRoleEvent(ShareRoleEvent event) {
        // Only REFRESH_ALL is handled. The REFRESH_CHECKED this screen posts on Done also reaches
        // this handler and is ignored.
        if (event.action() == ShareRoleEvent.REFRESH_ALL) {
            mVM.refreshUsers();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.action_done, Menu.NONE, R.string.str_done)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // The event is not sticky, so only screens registered now receive it.
            // ShareLinkActivity stays registered until its own onDestroy. Posting happens before
            // finish so this screen is still open when the event goes out.
            EventBus.getDefault().post(ShareRoleEvent.refreshChecked());
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
