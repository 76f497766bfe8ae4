/*
 * Shows one photo out of a list chosen by the caller, with buttons and a toolbar menu that act on
 * it. Static factory methods pack a "list_subject" code and position, album or category extras
 * into an Intent. createViewModel hands those extras to SinglePhotoVM, and onCreate reads the same
 * extras to decide which buttons and menus to show. Clicks, menu items and taps are forwarded to
 * mVM, which calls back through onEmpty and onViewTap. Edit results arrive as sticky
 * PhotoEditedEvents while the activity is registered between onStart and onStop. mVM is assigned
 * only in createViewModel, so every use of it in onCreate depends on that having run first.
 */
package com.zalvono.moments.view;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zalvono.moments.App;
import com.zalvono.moments.Common;
import com.zalvono.moments.R;
import com.zalvono.moments.databinding.ActivitySinglePhotoBinding;
import com.zalvono.moments.model.item.ImageInfoItem;
import com.zalvono.moments.mvvm.activity.ViewModelActivity;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.util.DialogHelper;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.PermissionUtil;
import com.zalvono.moments.util.SimpleAlertDialog;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.viewmodel.SinglePhotoVM;
import com.zalvono.moments.viewmodel.event.JumpToItemEvent;
import com.zalvono.moments.viewmodel.event.PhotoEditedEvent;
import com.zalvono.synoml.super_resolution.SRWorkspace;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SinglePhotoActivity extends ViewModelActivity implements SinglePhotoVM.DataChangeListener, SinglePhotoVM.OnViewTapListener, SimpleAlertDialog.Listener{

    /**
     * Request codes passed to DialogHelper so onDialogResult can tell which dialog answered; only
     * REQUEST_EDIT_LIVE_DIALOG is acted on here, and every result is then passed on to the
     * superclass.
     */
    public static final int REQUEST_NO_PERMISSION_DIALOG = 0;
    public static final int REQUEST_ENABLE_PERMISSION_DIALOG = 1;
    public static final int REQUEST_SHARE_PHOTO_DIALOG = 2;
    public static final int REQUEST_EDIT_LIVE_DIALOG = 3;

    /**
     * Matched in onRequestPermissionsResult. It shares the value 0 with
     * REQUEST_NO_PERMISSION_DIALOG, but the two arrive through different callbacks.
     */
    private static final int REQUEST_CODE_WRITE_PERMISSION = 0;

    @BindView(R.id.sr_icon)
    ImageView imageSrIcon;
    @BindView(R.id.del_btn)
    ImageView imageDelBtn;
    @BindView(R.id.btn_info)
    ImageView imageInfoBtn;
    @BindView(R.id.btn_share)
    ImageView imageShareBtn;
    @BindView(R.id.btn_edit_photo)
    ImageView editPhotoBtn;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.bottom_tool_bar)
    View mBottomBar;
    @BindView(R.id.bg_top)
    View bgTop;
    @BindView(R.id.bg_bottom)
    View bgBottom;
    @BindView(R.id.brief_info_layout)
    View briefInfo;
    @BindView(R.id.root_layout)
    View rootLayout;
    @BindView(R.id.controls)
    View controls;
    @BindView(R.id.live_view)
    public PlayerView liveView;
    @BindView(R.id.live_button_icon)
    public LottieAnimationView mLivePhotoAnimIcon;

    private SinglePhotoVM mVM;
    /**
     * The list_subject code the factories write: 0 from getStartTimelineIntent, 2 album, 3 search,
     * 5 shared-with-me, 7 filter lightbox, and 1, 4 or 6 from getStartSmartIntent; a missing extra
     * reads as 0.
     */
    private int mListSubjectId;
    /**
     * -1 when the intent carries no list_category, which only getStartSmartIntent sets.
     */
    private int mCategory;
    private boolean bPermissionDownload = false;
    /**
     * Recomputed by the observer in onResume each time the current item changes, and checked again
     * in onEditClick before editing.
     */
    private boolean enableEditPhoto = false;
    /**
     * Remembers which download menu item was chosen across the asynchronous permission request, so
     * onRequestPermissionsResult knows whether to fetch the original.
     */
    private boolean clickedDownloadOrig = false;
    private boolean mIsFullscreen = false;
    private MyOnMenuItemClickListener mMyOnMenuItemClickListener = new MyOnMenuItemClickListener();

    public static Intent getStartTimelineIntent(final Context context, final int curItemIndex) {
        Bundle ext = new Bundle();
        ext.putInt("list_subject", 0);
        ext.putInt("selected_position", curItemIndex);
        Intent i = new Intent(context, SinglePhotoActivity.class);
        i.putExtras(ext);

        return i;
    }

    public static Intent getStartAlbumIntent(final Context context, final int albumId, final int curItemIndex) {
        Bundle ext = new Bundle();
        ext.putInt("list_subject", 2);
        ext.putInt("album", albumId);
        ext.putInt("selected_position", curItemIndex);
        Intent i = new Intent(context, SinglePhotoActivity.class);
        i.putExtras(ext);

        return i;
    }

    public static Intent getStartSearchIntent(final Context context, final int curItemIndex) {
        Bundle ext = new Bundle();
        ext.putInt("list_subject", 3);
        ext.putInt("selected_position", curItemIndex);
        Intent i = new Intent(context, SinglePhotoActivity.class);
        i.putExtras(ext);

        return i;
    }

    /**
     * Maps the category to a subject: 5 gives 4, 6 gives 6, anything else 1. For example category
     * 5 with categoryId 12 yields list_subject 4, list_category 5 and album 12; categoryId shares
     * the "album" key with getStartAlbumIntent.
     */
    public static Intent getStartSmartIntent(final Context context, final int category, final int categoryId, final int curItemIndex) {
        int subject = 1;
        if (category == 5) {
            subject = 4;
        } else if (category == 6) {
            subject = 6;
        }

        Bundle ext = new Bundle();
        ext.putInt("list_subject", subject);
        ext.putInt("list_category", category);
        ext.putInt("album", categoryId);
        ext.putInt("selected_position", curItemIndex);
        Intent i = new Intent(context, SinglePhotoActivity.class);
        i.putExtras(ext);

        return i;
    }

    /**
     * permission_download later decides in setupViews whether the share button and the download
     * menu appear.
     */
    public static Intent getStartShardWithMeIntent(final Context context, final int curItemIndex, final boolean permission_download) {
        Bundle ext = new Bundle();
        ext.putInt("list_subject", 5);
        ext.putInt("selected_position", curItemIndex);
        ext.putBoolean("permission_download", permission_download);
        Intent i = new Intent(context, SinglePhotoActivity.class);
        i.putExtras(ext);
        return i;
    }

    /**
     * Carries no selected_position, unlike the other factories.
     */
    public static Intent getFilterLightboxIntent(final Context context) {
        Bundle ext = new Bundle();
        ext.putInt("list_subject", 7);
        Intent i = new Intent(context, SinglePhotoActivity.class);
        i.putExtras(ext);

        return i;
    }

    @Override
    protected ViewModel createViewModel(ViewModel.State savedViewModelState) {
        Bundle ext = getIntent().getExtras();
        // The raw extras are handed over unparsed; the listener is set before the view model is
        // returned, so onEmpty can reach this activity from the start.
        mVM = new SinglePhotoVM(savedViewModelState, this, ext);
        mVM.setDataChangeListener(this);

        return mVM;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivitySinglePhotoBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_single_photo);
        binding.setViewModel(mVM);
        // Must follow setContentView, because ButterKnife looks the annotated views up in the
        // content that was just set.
        ButterKnife.bind(this);

        mVM.setOnViewTapListener(this);

        Bundle ext = getIntent().getExtras();
        mListSubjectId = ext.getInt("list_subject");
        mCategory = ext.getInt("list_category", -1);
        bPermissionDownload = ext.getBoolean("permission_download", false);
        // the super resolution model, which the pager's SR task needs, is loaded off the UI thread
        new SRWorkspace.SetUpNeuralNetwork(getAssets()).execute();

        // setupViews switches on mListSubjectId and mCategory, so they have to be read first.
        setupViews();
        // mIsFullscreen starts false, so this shows the controls while still laying content out
        // behind the system bars.
        setupShowMode();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with unregister in onStop, so events are handled only while the activity is
        // visible; as onPhotoEdited is sticky, an event posted meanwhile can still reach it after
        // registering again.
        EventBusHelper.register(this);
        SnackbarHelper.removeSticky();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Besides the type rule, an editable item needs either its size-1 thumb ready or a valid
        // local path; for example a non-GIF type 4 item with no thumb but a valid local file is
        // enabled.
        mVM.getCurImageItemData().observe(this, curImageItem -> {
            int type = curImageItem.getType();
            boolean isGif = curImageItem.isGif();
            boolean isThumbReady = curImageItem.isThumbReady(1);
            boolean hasLocalPath = curImageItem.getIsLocalPathValid();
            // only types 0, 4 and 5 that are not GIFs can be edited
            if (type != 0 && type != 4 && type != 5 || isGif) {
                enableEditPhoto = false;
            } else {
                enableEditPhoto = isThumbReady || hasLocalPath;
            }
            editPhotoBtn.setEnabled(enableEditPhoto);
            // The download-original menu item is refreshed for every newly shown item as well.
            checkToEnableDownloadOrig();
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Posted sticky so a subscriber that registers after this activity closes still receives
        // the list subject and the item that was last shown.
        EventBus.getDefault().postSticky(new JumpToItemEvent(mVM.getListSubjectId(), mVM.getCurrentItem()));
        super.onBackPressed();
    }

    private void setupViews() {
        toolbar.setNavigationIcon(R.drawable.tool_arrow_left_w);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the arrow posts the same JumpToItemEvent as the
                // system back key.
                onBackPressed();
            }
        });

        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.bt_more_d));

        toolbar.setOnMenuItemClickListener(mMyOnMenuItemClickListener);
        // Shared-with-me (5) hides delete and edit and shows share and the download menu only with
        // permission_download; album (2) hides delete and gets the album menu; other subjects keep
        // delete visible.
        switch (mListSubjectId) {
            case 5:
                imageDelBtn.setVisibility(View.GONE);
                editPhotoBtn.setVisibility(View.GONE);
                imageShareBtn.setVisibility(bPermissionDownload ? View.VISIBLE : View.GONE);
                if (bPermissionDownload) toolbar.inflateMenu(R.menu.activity_single_photo_download);
                break;
            case 2:
                imageDelBtn.setVisibility(View.GONE);
                toolbar.inflateMenu(R.menu.menu_activity_single_photo_album);
                break;
            default:
                imageDelBtn.setVisibility(View.VISIBLE);
                // Category 0 gets the smart-cover menu; a missing category (-1) or any other value
                // gets the plain menu.
                if (mCategory >= 0 && mCategory == 0) {
                    toolbar.inflateMenu(R.menu.menu_activity_single_photo_smart_cover);
                } else {
                    toolbar.inflateMenu(R.menu.menu_activity_single_photo);
                }
                break;
        }

        if (mListSubjectId != 5 && Common.showTeamLibFunctions(this)) {
            // Inflated on top of the menu chosen above, for every subject except shared-with-me;
            // the current library mode picks which copy direction is offered.
            toolbar.inflateMenu(App.isInTeamLibMode()? R.menu.activity_single_photo_copy_to_personal: R.menu.activity_single_photo_copy_to_share);
        }

        mLivePhotoAnimIcon.setAnimation("live_photo.json");
        mVM.getPlayerStateData().subscribe(playerState -> {
            // The live icon loops only while the player is ready and the live-video-released flag
            // is true; otherwise the repeat count drops to 0, so the running animation is not
            // repeated.
            if (Player.STATE_READY == playerState && mVM.getLiveVideoReleasedData().getValue()) {
                mLivePhotoAnimIcon.setRepeatCount(ValueAnimator.INFINITE);
                mLivePhotoAnimIcon.playAnimation();
            } else {
                mLivePhotoAnimIcon.setRepeatCount(0);
            }
        });
    }

    @OnClick(R.id.btn_share)
    public void onShareClick() {
        mVM.shareImage();
    }

    @OnClick(R.id.btn_edit_photo)
    public void onEditClick() {
        // Live photos first show a reminder dialog until it is switched off, and the edit then
        // continues in onDialogResult. Otherwise an item enabled only through its local path, with
        // the size-1 thumb not ready yet, gets a snackbar instead of opening the editor.
        if (enableEditPhoto) {
            if (mVM.getIsLivePhoto() && Common.isNeedShowEditLiveRemindMsg()) {
                DialogHelper.showEditLiveRemindDialog(this, REQUEST_EDIT_LIVE_DIALOG);
            } else {
                if (!mVM.getCurrentItem().isThumbReady(1) && mVM.getCurrentItem().getIsLocalPathValid()) {
                    SnackbarHelper.show(getString(R.string.str_thumb_not_ready_for_edit));
                } else {
                    mVM.editPhoto();
                }
            }
        }
    }

    @OnClick(R.id.btn_info)
    public void onInfoClick() {
        mVM.openInfoPage();
    }

    /**
     * The download itself is started from onRequestPermissionsResult when this request code comes
     * back.
     */
    public void onDownloadClick() {
        PermissionUtil.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_WRITE_PERMISSION);
    }

    @OnClick(R.id.del_btn)
    public void onDelClick() {
        mVM.deleteImage();
    }

    public void onSuperResolution(int position, Bitmap sr_bitmap) {
        mVM.ApplySuperResolution(position, sr_bitmap);
    }

    public void setSRIconVisibility(boolean isVisible) {
        // INVISIBLE rather than GONE keeps the icon's space in the layout, so nearby views don't
        // shift when it toggles.
        int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;
        imageSrIcon.setVisibility(visibility);
    }

    @Override
    public void onEmpty() {
        // Called by the view model through DataChangeListener; the activity closes rather than
        // showing an empty pager.
        finish();
    }

    @Override
    public void onViewTap() {
        toggleShowMode();
        setupShowMode();
    }

    private void toggleShowMode() {
        mIsFullscreen = !mIsFullscreen;
    }

    private void setupShowMode() {
        controls.setVisibility(mIsFullscreen ?  View.GONE :  View.VISIBLE);
        // The layout flags are set in both modes so content is always drawn behind the system bars
        // and does not jump when they hide or show.
        int uiVal = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (mIsFullscreen) {
            // Immersive mode keeps the bars hidden after the user interacts with the content,
            // until they swipe from an edge.
            uiVal |= View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            // On API 28 and above content also extends into the display cutout. This is set only
            // when entering fullscreen and is not reset when leaving it.
            if(Build.VERSION.SDK_INT >= 28){
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(params);
            }
        }

        rootLayout.setSystemUiVisibility(uiVal);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_WRITE_PERMISSION:
                if (PermissionUtil.areAllGranted(grantResults)) {
                    // clickedDownloadOrig, set by the menu listener, chooses between the original
                    // and the shown version.
                    mVM.downloadImage(clickedDownloadOrig);
                } else {
                    DialogHelper.showNoPermissionDialog(this, REQUEST_NO_PERMISSION_DIALOG);
                }

                break;
        }
    }

    @Override
    public void onDialogResult(int request, int button, Bundle extra) {
        // Any button of the edit-live reminder turns the reminder off and goes on to edit.
        if (request == REQUEST_EDIT_LIVE_DIALOG) {
            Common.setNeedShowEditLiveRemindMsg(false);
            mVM.editPhoto();
        }

        super.onDialogResult(request, button, extra);
    }

    @Override
    public View getSnackbarParent() {
        return findViewById(com.zalvono.moments.cn.R.id.snackbar_parent);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPhotoEdited(PhotoEditedEvent event) {
        // In the filter lightbox (7) the sticky event is kept, so it is delivered again on the
        // next registration; every other subject consumes it here.
        if (mListSubjectId != 7) {
            EventBus.getDefault().removeStickyEvent(event);
        }

        switch (event.action()) {
            // Action 0 reloads the edited item in place and refreshes album content; action 1
            // moves to the saved item and confirms with a snackbar. Any other action is ignored.
            case 0:
                mVM.reloadImage(event.getImageInfo());
                mVM.tryRefreshAlbumContent();
                checkToEnableDownloadOrig();
                break;

            case 1:
                tryMoveToItem(event.getImageInfo());
                showSnackBar(getString(R.string.str_save_enhanced_thumb_success));
                checkToEnableDownloadOrig();
                break;

            default:
                break;
        }
    }

    /**
     * Album and timeline look the item up by its info; subject 6 jumps to position 0; other
     * subjects stay on the current item.
     */
    private void tryMoveToItem(ImageInfoItem imageInfo) {
        switch (mListSubjectId) {
            case 2:
                mVM.tryMoveToAlbumItemById(imageInfo);
                break;

            case 0:
                mVM.tryMoveToItemById(imageInfo);
                break;

            case 6:
                mVM.tryMoveToPosition(0);
                break;

            default:
                break;
        }
    }

    // album uses a plain SnackBar, subjects 0 and 6 a sticky one; others show nothing
    private void showSnackBar(String msg) {
        switch (mListSubjectId) {
            case 2:
                SnackbarHelper.show(msg);
                break;

            case 0:
            case 6:
                SnackbarHelper.showSticky(msg);
                break;

            default:
                break;
        }
    }

    private void checkToEnableDownloadOrig() {
        // The item exists only when one of the inflated menus contains it, so each lookup is
        // guarded; it is shown only while the current item has enhancement applied.
        if (toolbar != null && toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_download_orig) != null) {
            toolbar.getMenu().findItem(R.id.action_download_orig).setVisible(mVM.getCurImageItemData().getValue().isEnhancementApplied());
        }
    }

    /**
     * Both download items set clickedDownloadOrig before asking for permission, which the
     * permission result reads later. The cover item sets a category cover when a category was
     * given and an album cover otherwise. Unhandled ids return false so other handlers may take
     * them.
     */
    private class MyOnMenuItemClickListener implements Toolbar.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_download:
                    clickedDownloadOrig = false;
                    onDownloadClick();
                    return true;

                case R.id.action_download_orig:
                    clickedDownloadOrig = true;
                    onDownloadClick();
                    return true;

                case R.id.action_add:
                    mVM.chooseAlbumToAdd();
                    return true;

                case R.id.action_remove:
                    mVM.removeItemsFromAlbum();
                    return true;

                case R.id.action_delete:
                    mVM.deleteImage();
                    return true;

                case R.id.action_set_as_cover:
                    if(mCategory >= 0) {
                        mVM.setItemAsCategoryCover();
                    } else {
                        mVM.setItemAsAlbumCover();
                    }
                    return true;
                case R.id.action_copy_to_other_lib:
                    mVM.copyPhotoToOtherLib();
                    return true;

                default:
                    return false;
            }
        }
    }

}
