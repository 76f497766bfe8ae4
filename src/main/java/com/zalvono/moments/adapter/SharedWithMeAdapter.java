/*
 * Supplies RecyclerView rows for AlbumItem entries that are opened by passphrase. Each new row
 * gets its own AlbumItemVM through data binding inside a SharedWithMeViewHolder. The holder
 * forwards taps on the card and on the avatar area to one IAlbumClick listener set by the adapter.
 * A card tap stores the album in AlbumContentCache under its passphrase and opens
 * AlbumSharedWithMeContentActivity with that passphrase. An avatar tap opens PersonProfileActivity
 * for the album's person profile item.
 */
package com.zalvono.moments.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;
import com.zalvono.moments.databinding.ItemSharedWithMeBinding;
import com.zalvono.moments.model.AlbumContentCache;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.mvvm.adapter.ItemViewHolder;
import com.zalvono.moments.mvvm.adapter.MvvmRecyclerViewAdapter;
import com.zalvono.moments.view.AlbumSharedWithMeContentActivity;
import com.zalvono.moments.view.PersonProfileActivity;
import com.zalvono.moments.viewmodel.item.AlbumItemVM;

public class SharedWithMeAdapter extends MvvmRecyclerViewAdapter<AlbumItem, AlbumItemVM> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public SharedWithMeAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Runs once per new row; the view model and click listener created here stay with the holder
     * when it is reused for other albums.
     */
    @Override
    public ItemViewHolder<AlbumItem, AlbumItemVM> onCreateViewHolder(ViewGroup parent, int viewType) {
        AlbumItemVM vm = new AlbumItemVM();
        View itemView = mLayoutInflater.inflate(R.layout.item_shared_with_me, parent, false);
        ItemSharedWithMeBinding binding = ItemSharedWithMeBinding.bind(itemView);
        binding.setViewModel(vm);
        SharedWithMeViewHolder sharedWithMeViewHolder = new SharedWithMeViewHolder(itemView, binding, vm);
        sharedWithMeViewHolder.setOnClickListener(new SharedWithMeViewHolder.IAlbumClick() {
            @Override
            public void onAlbumClick(View view, AlbumItem item) {

                // The cache key is the passphrase turned into a string, the same value the intent
                // carries, and it is stored before the activity starts.
                AlbumContentCache.getInstance().put(String.valueOf(item.getPassphrase()), item);
                final Intent intent = AlbumSharedWithMeContentActivity.getStartIntent(mContext, item.getPassphrase());

                mContext.startActivity(intent);
            }

            @Override
            public void onPersonClick(View view, AlbumItem item) {
                mContext.startActivity(PersonProfileActivity.getStartIntent(mContext, item.getPersonProfileItem()));
            }
        });

        return sharedWithMeViewHolder;
    }

    static class SharedWithMeViewHolder extends ItemViewHolder<AlbumItem, AlbumItemVM> implements View.OnClickListener{
        @BindView(R.id.album_share_layout) View mLayout;
        @BindView(R.id.thumb_image) SimpleDraweeView ivThumbImage;
        @BindView(R.id.album_name) TextView mAlbumName;
        @BindView(R.id.album_share_items_count) TextView mAlbumShareItemsCount;
        @BindView(R.id.album_share_date) TextView mAlbumShareDate;
        @BindView(R.id.person_avatar_click_area) View mPersonClickArea;

        private IAlbumClick mClickListener;

        public SharedWithMeViewHolder(View itemView, ViewDataBinding binding, AlbumItemVM vm) {
            super(itemView, binding, vm);
            ButterKnife.bind(this, itemView);

            // Clips the card's children, such as the thumbnail, to the outline of the layout,
            // which by default follows its background shape.
            mLayout.setClipToOutline(true);
            // Both views report to this holder's onClick, which tells them apart by identity.
            mLayout.setOnClickListener(this);
            mPersonClickArea.setOnClickListener(this);
        }

        public interface IAlbumClick{
            void onAlbumClick(View view, AlbumItem item);
            void onPersonClick(View view, AlbumItem item);
        }

        public void setOnClickListener(IAlbumClick clickListener){
            mClickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            // Nothing happens until the adapter has set a listener, and clicks from any view other
            // than these two are ignored. The item is read from viewModel at click time, so reused
            // rows report their current album.
            if(mClickListener != null){
                if(v == mLayout)
                    mClickListener.onAlbumClick(v,  viewModel.getItem());
                else if(v == mPersonClickArea){
                    mClickListener.onPersonClick(v,  viewModel.getItem());
                }
            }
        }
    }
}
