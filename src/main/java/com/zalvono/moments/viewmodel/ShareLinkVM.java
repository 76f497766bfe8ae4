/*
 * Drives the share-link screen for one album, keeping all edits on a working AlbumItem built from
 * the cached entry for the bundle's "album" id. On creation an unshared album is switched to a
 * public share and a link is requested from the server, a shared album without a link has its
 * details fetched, and otherwise the data is ready at once. Network calls run on the io scheduler
 * and deliver on the ui scheduler, updating bDataReady, bound properties and the listener.
 * actionDone decides whether to save the settings, stop sharing or ask for confirmation, and
 * closes the activity on the paths that go ahead.
 */
package com.zalvono.moments.viewmodel;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.Bindable;

import com.zalvono.moments.BR;
import com.zalvono.moments.R;
import com.zalvono.moments.model.AlbumContentCache;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.ShareRoleModel;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.model.item.ShareRoleItem;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SimpleShareActivity;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.util.Utils;
import com.zalvono.moments.view.ShareRoleAddActivity;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.Callable;

public class ShareLinkVM extends ViewModel {
    private static final String LOG_TAG = ShareLinkVM.class.getSimpleName();

    /**
     * Working copy that the setters edit; the cache is only touched in the success callbacks of
     * getAlbumInfo and setShareLink.
     */
    private AlbumItem mTempAlbumItem;
    private int mAlbumId = -1;
    private DataChangeListener mDataChangeListener;
    /**
     * True once a link is known or a request has completed, except that a failed getAlbumInfo sets
     * it back to false; read through isDataReady.
     */
    private boolean bDataReady = false;

    public interface DataChangeListener {
        void onDataReadyChange();
        void enableShareLink();
    }

    public ShareLinkVM(ViewModel.State savedInstanceState, Context context, Bundle bundle, DataChangeListener listener) {
        super(savedInstanceState, context);
        SynoLog.d(LOG_TAG, " onCreate  " + this);

        mDataChangeListener = listener;
        mAlbumId = bundle.getInt("album");
        // The cache key is the album id as a string, the same form getAlbumInfo uses when it
        // stores the fetched item.
        AlbumItem backupItem = AlbumContentCache.getInstance().get(String.valueOf(mAlbumId));
        mTempAlbumItem = new AlbumItem.Builder(backupItem).build(); // copy
        // A missing share type or an unshared album defaults to public, so a newly shared album
        // starts as a public link.
        if (mTempAlbumItem.getShareType() == null || !mTempAlbumItem.isShared())
            mTempAlbumItem.setShareTypePublic(true);

        // Three starting states: not shared yet, so create the link; shared but no link known, so
        // fetch it; shared with a link, so nothing to wait for.
        if (!mTempAlbumItem.isShared()) {
            mTempAlbumItem.setShareTypePublic(true);
            mTempAlbumItem.setShared(true);
            setShareLink(true);
        } else {
            if (TextUtils.isEmpty(mTempAlbumItem.getSharingLink())) {
                getAlbumInfo();
            } else {
                bDataReady = true;
            }
        }
    }

    private void getAlbumInfo() {
        // defer builds the request only at subscription, so the call itself runs on the io
        // scheduler chosen below.
        Single.defer(new Callable<SingleSource<AlbumItem>>() {
            @Override
            public SingleSource<AlbumItem> call() throws Exception {
                return ConnectionManager.getInstance().getAlbumItem(mAlbumId);
            }
        })
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(new Consumer<AlbumItem>() {
                    @Override
                    public void accept(AlbumItem albumItem) throws Exception {
                        bDataReady = true;
                        // The full reply goes to the cache, but only its link is copied into the
                        // working item, so settings already changed on screen are kept.
                        AlbumContentCache.getInstance().put(String.valueOf(albumItem.getId()), albumItem);
                        mTempAlbumItem.setSharingLink(albumItem.getSharingLink());
                        notifyPropertyChanged(BR.shareLinkUrl);
                        mDataChangeListener.onDataReadyChange();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        bDataReady = false;
                        SnackbarHelper.showError(mContext, throwable);
                    }
                });
    }

    /**
     * Asks the server to turn sharing on or off; when turning it on, the returned string is stored
     * as the link.
     */
    private void setShareLink(final boolean shared) {
        Single.defer(new Callable<SingleSource<String>>() {
            @Override
            public SingleSource<String> call() throws Exception {
                return ConnectionManager.getInstance().albumSetShared(mAlbumId, shared);
            }
        })
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String link) throws Exception {
                        bDataReady = true;
                        if (shared) {
                            // Both the cached item and the working copy receive the new link and
                            // shared flag, so other readers of the cache see them too.
                            AlbumItem backupItem = AlbumContentCache.getInstance().get(String.valueOf(mAlbumId));
                            backupItem.setShared(true);
                            backupItem.setSharingLink(link);
                            mTempAlbumItem.setShared(true);
                            mTempAlbumItem.setSharingLink(link);
                            notifyPropertyChanged(BR.shareLinkUrl);
                            mDataChangeListener.onDataReadyChange();
                        } else {
                            // Turning sharing off only reloads the manual album and reports how
                            // many items stopped being shared.
                            refreshManualAlbumItem();
                            SnackbarHelper.showStopSharingItems(mContext, mTempAlbumItem.getItemCount());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Unlike getAlbumInfo, a failure here still marks the data ready.
                        bDataReady = true;
                        SnackbarHelper.showError(mContext, throwable);
                    }
                });
    }

    @Bindable
    public String getShareLinkUrl() {
        // Until the working item is shared with a non-empty link this returns the placeholder
        // text, which copy and share would then pass on as is.
        return !TextUtils.isEmpty(mTempAlbumItem.getSharingLink()) && mTempAlbumItem.isShared()
                ? mTempAlbumItem.getSharingLink()
                : mContext.getString(R.string.str_creating_share_link);
    }

    @Bindable
    public boolean isDownloadEnabled() {
        return mTempAlbumItem.isShareDownloadEnabled();
    }

    @Bindable
    public boolean isPublicShare() {
        return mTempAlbumItem.isPublicShare();
    }

    @Bindable
    public boolean isPrivateShare() {
        return !mTempAlbumItem.isPublicShare();
    }

    @Bindable
    public String getPrivateRoleString() {
        List<ShareRoleItem> users = mTempAlbumItem.getShareRole();
        return Utils.getPrivateRoleString(mContext, users);
    }

    /**
     * Edits on the working item are not sent; the manual album is only reloaded.
     */
    public void onBackPressed() {
        refreshManualAlbumItem();
    }

    private void activityFinish(boolean isRefresh) {
        ((Activity)mContext).finish();
        if (isRefresh)
            refreshManualAlbumItem();
    }

    private void refreshManualAlbumItem() {
        AlbumModel.getInstance().getManualAlbumItem(mAlbumId);
    }

    public void setShared(boolean shared) {
        // The link text depends on isShared, so it is rebound right away.
        mTempAlbumItem.setShared(shared);
        notifyPropertyChanged(BR.shareLinkUrl);

        // Switching off an album marked temporary shared needs confirmation, because the confirm
        // path calls deleteManualAlbum.
        if (mTempAlbumItem.isTemporaryShared() && !shared) {
            stopSharingDialog(mTempAlbumItem);
        }
    }

    public void setShareDownloadEnabled(boolean enabled) {
        mTempAlbumItem.setShareDownloadEnabled(enabled);
    }

    public void setShareTypePublic(boolean isPublic) {
        mTempAlbumItem.setShareTypePublic(isPublic);
    }

    public void addPrivateUsers() {
        // Seeds ShareRoleModel with the current roles before opening the picker;
        // refreshCheckedUsers reads the chosen users back afterwards.
        ShareRoleModel.getInstance().setOriginUsers(mTempAlbumItem.getShareRole());
        Intent intent = new Intent(mContext, ShareRoleAddActivity.class);
        mContext.startActivity(intent);
    }

    public void clearPrivateUsers() {
        mTempAlbumItem.clearRole();
        notifyPropertyChanged(BR.privateRoleString);
    }

    public void onClickShareLinkCopy() {
        ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText(mContext.getString(R.string.str_share_link_activity_title), getShareLinkUrl()));
        SnackbarHelper.show(mContext, R.string.str_share_link_copyed);
    }

    public void onClickShareLinkShare() {
        String title = mContext.getString(R.string.str_share_link_activity_title);
        String url = getShareLinkUrl();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setClass(mContext, SimpleShareActivity.class);
        mContext.startActivity(intent);
    }

    public boolean isDataReady() {
        return bDataReady;
    }

    /**
     * Cases: shared and public clears roles, closes and saves; shared and private with no roles
     * shows an error and stays open; unshared and not temporary closes and turns the link off;
     * unshared and temporary opens the confirmation dialog. It returns false in every case.
     */
    public boolean actionDone() {
        if (mTempAlbumItem.isShared()) {
            if (mTempAlbumItem.isPublicShare()) {
                // Public shares send an empty role list, so users picked earlier for a private
                // share are dropped.
                clearPrivateUsers();
                // The activity is finished before the request is made; the request and its
                // callbacks still run afterwards.
                activityFinish(false);
                albumSetSharingInfo();
            } else { // private share
                List<ShareRoleItem> content = mTempAlbumItem.getShareRole();
                // A private share must name at least one user; a null or empty role list keeps the
                // screen open.
                if (content != null && content.size() > 0) {
                    activityFinish(false);
                    albumSetSharingInfo();
                } else {
                    SnackbarHelper.show(mContext, R.string.str_private_shared_no_user_failed);
                }
            }
        } else {
            if (!mTempAlbumItem.isTemporaryShared()) {
                activityFinish(false);
                setShareLink(false);
            } else {
                stopSharingDialog(mTempAlbumItem);
            }
        }
        return false;
    }

    private void stopSharingDialog(final AlbumItem albumItem) {
        // Not cancelable, so the dialog closes only through delete or cancel.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(R.string.str_stop_sharing_items_alert_title);
        alertDialog.setMessage(R.string.str_stop_sharing_items_alert_message);
        alertDialog.setPositiveButton(R.string.delete, (dialog, which) -> {
            // Delete calls deleteManualAlbum on the whole album rather than only turning the link
            // off, then finishes with a refresh.
            AlbumModel.getInstance().deleteManualAlbum(albumItem);
            SnackbarHelper.showStopSharingItems(mContext, albumItem.getItemCount());

            // finish and refresh ManualAlbumItem
            activityFinish(true);
        });
        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
            // Cancel keeps the screen open and notifies the listener through enableShareLink.
            mDataChangeListener.enableShareLink();
        });
        alertDialog.setCancelable(false);
        alertDialog.create().show();
    }

    private void albumSetSharingInfo() {
        Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // Sends the working item's share type, operation and roles as they are when the
                // request is subscribed.
                return ConnectionManager.getInstance().albumSetSharingInfo(mAlbumId, mTempAlbumItem.getShareType(), mTempAlbumItem.getShareOperation(), mTempAlbumItem.getShareRole());
            }
        }).subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(new Action() {
                               @Override
                               public void run() throws Exception {
                                   refreshManualAlbumItem();
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   SnackbarHelper.showError(mContext, throwable);
                               }
                           }
                );
    }

    public void refreshCheckedUsers() {
        // Replaces the roles with the users checked in ShareRoleModel and rebinds the role summary
        // text.
        mTempAlbumItem.setShareRole(ShareRoleModel.getInstance().getCheckedUsers());
        notifyPropertyChanged(BR.privateRoleString);
    }

}
