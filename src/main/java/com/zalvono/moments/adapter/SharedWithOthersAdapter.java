/*
 * Supplies RecyclerView rows for albums the user shares, with an options menu on each row. Each
 * new row pairs a SharedWithOthersViewHolder with its own AlbumItemVM, and the holder sends card
 * taps and taps on the more area to one IAlbumClick listener built in onCreateViewHolder. A card
 * tap caches the album by id and opens AlbumContentActivity. The menu copies the share link, opens
 * ShareLinkActivity, or stops sharing. Stopping either asks the server to unshare the album in the
 * background or, for temporary shares, confirms and then deletes the album through AlbumModel.
 */
package com.zalvono.moments.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.databinding.ViewDataBinding;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;
import com.zalvono.moments.databinding.ItemSharedWithOthersBinding;
import com.zalvono.moments.model.AlbumContentCache;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.mvvm.adapter.ItemViewHolder;
import com.zalvono.moments.mvvm.adapter.MvvmRecyclerViewAdapter;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.view.AlbumContentActivity;
import com.zalvono.moments.view.ShareLinkActivity;
import com.zalvono.moments.viewmodel.item.AlbumItemVM;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;

import java.util.concurrent.Callable;

public class SharedWithOthersAdapter extends MvvmRecyclerViewAdapter<AlbumItem, AlbumItemVM> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public SharedWithOthersAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ItemViewHolder<AlbumItem, AlbumItemVM> onCreateViewHolder(ViewGroup parent, int viewType) {
        AlbumItemVM vm = new AlbumItemVM();
        View itemView = mLayoutInflater.inflate(R.layout.item_shared_with_others, parent, false);
        ItemSharedWithOthersBinding binding = ItemSharedWithOthersBinding.bind(itemView);
        binding.setViewModel(vm);

        SharedWithOthersViewHolder sharedWithMeViewHolder = new SharedWithOthersViewHolder(itemView, binding, vm);
        sharedWithMeViewHolder.setOnClickListener(new SharedWithOthersViewHolder.IAlbumClick() {
            @Override
            public void onAlbumClick(View view, AlbumItem item) {
                // The album is cached under its id as a string before the activity starts, and the
                // same id travels in the intent under the key "album".
                AlbumContentCache.getInstance().put(String.valueOf(item.getId()), item);

                Bundle extras = new Bundle();
                extras.putInt("album", item.getId());

                Intent intent = new Intent(mContext, AlbumContentActivity.class);
                intent.putExtras(extras);
                mContext.startActivity(intent, extras);
            }

            @Override
            public void onAlbumMoreClick(View view, AlbumItem item) {
                // The menu is anchored to the tapped more area and aligned to its right edge.
                PopupMenu popup = new PopupMenu(mContext, view, Gravity.RIGHT);
                popup.inflate(R.menu.popup_menu_shared_with_others);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.action_copy_link:
                                onClickShareLinkCopy(item);
                                break;
                            case R.id.action_share_link_setting:
                                openShareLinkActivity(item);
                                break;
                            case R.id.action_stop_sharing:
                                stopSharingDialog(item);
                                break;
                        }
                        // Every menu item, including any without a case here, counts as handled.
                        return true;
                    }
                });
                popup.show();
            }
        });

        return sharedWithMeViewHolder;
    }

    /**
     * The clip's label is the share-link title string and its text is the album's share link URL.
     * The snackbar confirms the copy once the clipboard is set.
     */
    public void onClickShareLinkCopy(AlbumItem item) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(mContext.getString(R.string.str_share_link_activity_title), item.getShareLinkUrl());
        clipboard.setPrimaryClip(clip);
        SnackbarHelper.show(mContext.getString(R.string.str_share_link_copyed));
    }

    private void openShareLinkActivity(AlbumItem item) {
        // Stores the album under the string form of its id before starting ShareLinkActivity with
        // that id, matching the card-tap path.
        AlbumContentCache.getInstance().put(String.valueOf(item.getId()), item);
        final Intent intent = ShareLinkActivity.getStartIntent(mContext, item.getId());
        mContext.startActivity(intent);
    }

    /**
     * Turns sharing of album id on or off on the server. Single.defer builds the albumSetShared
     * request only on subscription, so with subscribeOn it is made on the io scheduler. Results
     * arrive on the ui scheduler, where success calls AlbumModel.getManualAlbumItem with the same
     * id and failure shows an error snackbar.
     */
    private void setShareLink(final int id, final boolean shared) {
        Single.defer(new Callable<SingleSource<String>>() {
            @Override
            public SingleSource<String> call() throws Exception {
                return ConnectionManager.getInstance().albumSetShared(id, shared);
            }
        })
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String url) throws Exception {
                        AlbumModel.getInstance().getManualAlbumItem(id);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        SnackbarHelper.showError(mContext, throwable);
                    }
                });
    }

    private void stopSharingDialog(final AlbumItem item) {
        // Albums that are not temporary shares stop sharing without confirmation. The snackbar is
        // shown and the unshare request is started at once, without waiting for its result.
        if (!item.isTemporaryShared()) {
            SnackbarHelper.showStopSharingItems(mContext, item.getItemCount());
            setShareLink(item.getId(), false);
            return;
        }

        // Temporary shares go through a confirmation dialog. Only its positive button deletes the
        // album through AlbumModel and shows the snackbar; Cancel has no listener and just closes
        // the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

        alert.setTitle(R.string.str_stop_sharing_items_alert_title);
        alert.setMessage(R.string.str_stop_sharing_items_alert_message);
        alert.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                AlbumModel.getInstance().deleteManualAlbum(item);
                SnackbarHelper.showStopSharingItems(mContext, item.getItemCount());
            }
        });
        alert.setNegativeButton(R.string.cancel, null);
        alert.create().show();
    }

    static class SharedWithOthersViewHolder extends ItemViewHolder<AlbumItem, AlbumItemVM> implements View.OnClickListener {
        @BindView(R.id.album_share_layout)
        View mLayout;
        @BindView(R.id.thumb_image)
        SimpleDraweeView ivThumbImage;
        @BindView(R.id.album_name)
        TextView mAlbumName;
        @BindView(R.id.album_share_to)
        TextView mAlbumShareTo;
        @BindView(R.id.album_share_items_count)
        TextView mAlbumShareItemsCount;
        @BindView(R.id.album_share_date)
        TextView mAlbumShareDate;
        @BindView(R.id.album_more_click_area)
        View mMore;

        /**
         * Null until setOnClickListener is called; the adapter sets it right after building the
         * holder.
         */
        private IAlbumClick mClickListener;

        public SharedWithOthersViewHolder(View itemView, ViewDataBinding binding, AlbumItemVM vm) {
            super(itemView, binding, vm);
            ButterKnife.bind(this, itemView);

            // Card taps go to this holder's onClick, while the more area has its own listener, so
            // onClick only reports album taps.
            mLayout.setOnClickListener(this);
            mMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both paths do nothing until the adapter sets a listener. Both read the item
                    // from viewModel at tap time, so a reused row reports its current album.
                    if (mClickListener != null) {
                        mClickListener.onAlbumMoreClick(v, viewModel.getItem());
                    }
                }
            });
        }

        public interface IAlbumClick {
            void onAlbumClick(View view, AlbumItem item);

            void onAlbumMoreClick(View view, AlbumItem item);
        }

        public void setOnClickListener(IAlbumClick clickListener) {
            mClickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                mClickListener.onAlbumClick(v, viewModel.getItem());
            }
        }
    }
}
