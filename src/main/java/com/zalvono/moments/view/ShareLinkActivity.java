/*
 * Edits the share settings of one album through ShareLinkVM. getStartIntent writes the album id.
 * The switch, the public and private choices, the download checkbox, and the copy and share
 * buttons each call the view model. Those controls stay disabled until onDataReadyChange reports
 * that the data is there. Users picked on ShareRoleAddActivity arrive as a ShareRoleEvent, and
 * Done sends the result through actionDone.
 */
package com.zalvono.moments.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.zalvono.moments.R;
import com.zalvono.moments.databinding.ActivityShareLinkBinding;
import com.zalvono.moments.mvvm.activity.ViewModelActivity;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.viewmodel.ShareLinkVM;
import com.zalvono.moments.viewmodel.event.ShareRoleEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Share settings of one manual album. The album is read from AlbumContentCache under the id given
 * as the "album" extra; nothing reaches the server before Done.
 */
public class ShareLinkActivity extends ViewModelActivity implements ShareLinkVM.DataChangeListener {

    private ShareLinkVM mVM;
    private ActivityShareLinkBinding mBinding;

    public static Intent getStartIntent(Context context, int albumId) {
        Intent intent = new Intent(context, ShareLinkActivity.class);
        intent.putExtra("album", albumId);
        return intent;
    }

    @Override
    protected ViewModel createViewModel(ViewModel.State savedViewModelState) {
        // The activity is passed both as context and as the DataChangeListener that gets readiness
        // and re-enable calls.
        mVM = new ShareLinkVM(savedViewModelState, this, getIntent().getExtras(), this);
        return mVM;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_share_link);
        mBinding.setViewModel(mVM);

        mBinding.toolbar.setTitle(R.string.str_share_link_activity_title);
        setSupportActionBar(mBinding.toolbar);
        mBinding.toolbar.setNavigationIcon(R.drawable.tool_arrow_left_d);
        mBinding.toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // The switch is checked before its listener is attached, so the initial state does not
        // call setShared.
        mBinding.enableShareLinkSwitch.setChecked(true);
        mBinding.enableShareLinkSwitch.setOnCheckedChangeListener((button, checked) -> {
            mBinding.shareLinkSettingsLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
            mVM.setShared(checked);
        });

        // The radio button and the area around it share one listener, so a tap on either has the
        // same effect.
        View.OnClickListener publicClick = v -> setShareTypePublic(true);
        View.OnClickListener privateClick = v -> setShareTypePublic(false);
        mBinding.rbSharePublicArea.setOnClickListener(publicClick);
        mBinding.rbSharePublic.setOnClickListener(publicClick);
        mBinding.rbSharePrivateArea.setOnClickListener(privateClick);
        mBinding.rbSharePrivate.setOnClickListener(privateClick);
        // The button opens the private user picker through the view model.
        mBinding.btSharePrivate.setOnClickListener(v -> mVM.addPrivateUsers());

        mBinding.cbAllowOthersDownloadPhotos.setOnCheckedChangeListener(
                (button, checked) -> mVM.setShareDownloadEnabled(checked));
        // toggle fires the checkbox listener above, so the view model learns of the change through
        // one path.
        mBinding.allowOthersDownloadPhotosLayout.setOnClickListener(
                v -> mBinding.cbAllowOthersDownloadPhotos.toggle());

        mBinding.shareLinkUrlCopy.setOnClickListener(v -> mVM.onClickShareLinkCopy());
        mBinding.shareLinkUrlShare.setOnClickListener(v -> mVM.onClickShareLinkShare());

        // Called once here so the controls start disabled until the view model reports its data
        // ready.
        onDataReadyChange();

        // Registered until destroy, so the users checked on ShareRoleAddActivity, which covers
        // this screen, still arrive.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    private void setShareTypePublic(boolean isPublic) {
        mVM.setShareTypePublic(isPublic);
        // notifyChange refreshes the bound views, so the radio buttons show the new type.
        mVM.notifyChange();
    }

    /**
     * The link can be switched, copied and shared only once the view model has it.
     */
    @Override
    public void onDataReadyChange() {
        final boolean ready = mVM.isDataReady();
        mBinding.enableShareLinkSwitch.setEnabled(ready);
        mBinding.shareLinkUrlCopy.setEnabled(ready);
        mBinding.shareLinkUrlShare.setEnabled(ready);
    }

    /**
     * Stopping the share was cancelled, so the switch goes back on.
     */
    @Override
    public void enableShareLink() {
        // setChecked fires the switch listener, which shows the settings again and calls
        // setShared(true).
        mBinding.enableShareLinkSwitch.setChecked(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareRoleEvent(ShareRoleEvent event) {
        // Only REFRESH_CHECKED, the event ShareRoleAddActivity posts on Done, is handled.
        if (event.action() == ShareRoleEvent.REFRESH_CHECKED) {
            mVM.refreshCheckedUsers();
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
            mVM.actionDone();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The view model is told before the activity finishes.
        mVM.onBackPressed();
        super.onBackPressed();
    }
}
