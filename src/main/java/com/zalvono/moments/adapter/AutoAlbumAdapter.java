/*
 * Feeds a RecyclerView with auto-album cells, each an AlbumItem shown through an AlbumItemVM.
 * onCreateViewHolder inflates the cell, attaches a fresh view model through data binding and
 * installs one click handler that routes by album id to a destination activity. onBindViewHolder
 * then sets the item and chooses between a four-image cover collage and a single fallback icon.
 * Every navigation starts its activity from the Context passed to the constructor.
 */
package com.zalvono.moments.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;
import com.zalvono.moments.databinding.ItemAlbumAutoBinding;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.mvvm.adapter.ItemViewHolder;
import com.zalvono.moments.mvvm.adapter.MvvmRecyclerViewAdapter;
import com.zalvono.moments.view.ImageGroupListActivity;
import com.zalvono.moments.view.SharedAlbumActivity;
import com.zalvono.moments.view.SmartContentActivity;
import com.zalvono.moments.viewmodel.item.AlbumItemVM;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class AutoAlbumAdapter extends MvvmRecyclerViewAdapter<AlbumItem, AlbumItemVM> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private Disposable mSessionValidObservable;
    private List<String> mEnabledCategories;

    /**
     * Holder for one cell. A click on either the single thumbnail or the collage is passed,
     * together with the bound AlbumItem, to the listener the adapter sets.
     */
    static class AutoAlbumItemViewHolder extends ItemViewHolder<AlbumItem, AlbumItemVM> implements View.OnClickListener {
        public interface IAlbumClick {
            void onAlbumClick(View view, AlbumItem albumItem);
        }

        @BindView(R.id.thumb_image)
        SimpleDraweeView ivThumbImage;
        @BindView(R.id.coverCollage)
        View coverCollage;
        @BindView(R.id.preview_image_1)
        SimpleDraweeView ivPreview1;
        @BindView(R.id.preview_image_2)
        SimpleDraweeView ivPreview2;
        @BindView(R.id.preview_image_3)
        SimpleDraweeView ivPreview3;
        @BindView(R.id.preview_image_4)
        SimpleDraweeView ivPreview4;
        @BindView(R.id.album_name)
        TextView tvAlbumName;

        private IAlbumClick mClickListener;

        /**
         * The annotated fields stay null until ButterKnife.bind fills them, so binding must come
         * before the click listeners are attached.
         */
        public AutoAlbumItemViewHolder(View view, ViewDataBinding binding, AlbumItemVM vm) {
            super(view, binding, vm);
            ButterKnife.bind(this, view);

            ivThumbImage.setOnClickListener(this);
            coverCollage.setOnClickListener(this);
        }

        public void setOnClickListener(IAlbumClick listener) {
            mClickListener = listener;
        }

        @Override
        public void onClick(View v) {
            // Clicks that arrive before setOnClickListener is called are dropped.
            if (mClickListener != null) {
                mClickListener.onAlbumClick(v, viewModel.getItem());
            }
        }

        /**
         * Builds a PreviewImageHandler from the item's cover list, sized by the
         * auto_album_grid_size dimension, and lets it fill the four preview views. The returned
         * flag decides whether the caller shows the collage.
         */
        public boolean inflateCoverCollage(Context context) {
            PreviewImageHandler previewHandler = new PreviewImageHandler(context, viewModel.getItem().getCoverItemList(), R.dimen.auto_album_grid_size);
            return previewHandler.setPreviewImage(ivPreview1, ivPreview2, ivPreview3, ivPreview4);
        }
    }

    public AutoAlbumAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ItemViewHolder<AlbumItem, AlbumItemVM> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false because RecyclerView attaches the cell
        // itself.
        View v = mLayoutInflater.inflate(R.layout.item_album_auto, parent, false);
        View autoAlbumThumbnailContainer = v.findViewById(R.id.auto_album_thumbnail_container);
        // Clips the thumbnail container's children to its outline, so the images follow the
        // container's shape.
        autoAlbumThumbnailContainer.setClipToOutline(true);

        ItemAlbumAutoBinding binding = ItemAlbumAutoBinding.bind(v);
        // Each holder gets its own view model, bound into the layout before the holder is built,
        // so the binding and the holder share it.
        AlbumItemVM vm = new AlbumItemVM();
        binding.setViewModel(vm);
        AutoAlbumAdapter.AutoAlbumItemViewHolder holder = new AutoAlbumAdapter.AutoAlbumItemViewHolder(v, binding, vm);

        // Shared (4), video (5) and recently added (6) have their own screens; others open a group list
        holder.setOnClickListener((caller, item) -> {
            switch (item.getId()) {
                case 4:
                    openSharedAlbum();
                    break;
                case 5:
                    openVideoGroup();
                    break;
                case 6:
                    openRecentlyAdded();
                    break;
                default:
                    openSmartAlbum(item.getId());
            }
        });

        return holder;
    }

    /**
     * Opens the group list for any album id that has no screen of its own, passing the id as the
     * list_category extra.
     */
    private void openSmartAlbum(int category) {
        Bundle args = new Bundle();

        args.putInt("list_category", category);
        Intent intent = new Intent(mContext, ImageGroupListActivity.class);
        intent.putExtras(args);
        mContext.startActivity(intent, args);
    }

    private void openSharedAlbum() {
        Intent intent = SharedAlbumActivity.startIntent(mContext);
        mContext.startActivity(intent);
    }

    /**
     * Video and recently added albums both open SmartContentActivity; the two calls differ only in
     * the id passed and the title string.
     */
    private void openVideoGroup() {
        Intent intent = SmartContentActivity.getStartIntent(mContext,
                5,
                -1,
                mContext.getResources().getString(R.string.str_videos),
                false);
        mContext.startActivity(intent);
    }

    private void openRecentlyAdded() {
        Intent intent = SmartContentActivity.getStartIntent(mContext,
                6,
                -1,
                mContext.getResources().getString(R.string.str_recently_added),
                false);
        mContext.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder<AlbumItem, AlbumItemVM> holder, int position, List<Object> payloads) {
        // Data reaches the holder through setItem. The rest of the method resets view state that a
        // recycled holder may carry from a previous album.
        super.onBindViewHolder(holder, position, payloads);

        AlbumItem item = items.get(position);
        holder.setItem(item);

        // The cast holds because onCreateViewHolder creates only AutoAlbumItemViewHolder
        // instances.
        AutoAlbumAdapter.AutoAlbumItemViewHolder autoAlbumHolder = (AutoAlbumAdapter.AutoAlbumItemViewHolder) holder;

        autoAlbumHolder.ivThumbImage.setScaleType(ImageView.ScaleType.CENTER);
        // An opaque white filter, which ImageView applies in SRC_ATOP mode, tints the fallback
        // icon solid white.
        autoAlbumHolder.ivThumbImage.setColorFilter(Color.argb(255, 255, 255, 255));
        // The emptiness check runs first, so the handler is never built for a null or empty cover
        // list. If the handler reports failure, the cell still falls back to the icon.
        boolean hasPreview = item.getCoverItemList() != null && !item.getCoverItemList().isEmpty();
        if (hasPreview && autoAlbumHolder.inflateCoverCollage(mContext)) {
            autoAlbumHolder.ivThumbImage.setVisibility(View.GONE);
            autoAlbumHolder.coverCollage.setVisibility(View.VISIBLE);
        } else {
            autoAlbumHolder.ivThumbImage.setVisibility(View.VISIBLE);
            autoAlbumHolder.coverCollage.setVisibility(View.GONE);
            // Ids 0 through 6 each get their own default drawable. Any other id, such as 7 or -1,
            // gets the generic album drawable.
            switch (item.getId()) {
                case 0:
                    autoAlbumHolder.ivThumbImage.setImageResource(R.drawable.default_people_l);
                    break;
                case 1:
                    autoAlbumHolder.ivThumbImage.setImageResource(R.drawable.default_concept_l);
                    break;
                case 2:
                    autoAlbumHolder.ivThumbImage.setImageResource(R.drawable.default_location_l);
                    break;
                case 3:
                    autoAlbumHolder.ivThumbImage.setImageResource(R.drawable.default_tags_l);
                    break;
                case 4:
                    autoAlbumHolder.ivThumbImage.setImageResource(R.drawable.default_share_l);
                    break;
                case 5:
                    autoAlbumHolder.ivThumbImage.setImageResource(R.drawable.default_video_l);
                    break;
                case 6:
                    autoAlbumHolder.ivThumbImage.setImageResource(R.drawable.default_recently_l);
                    break;
                default:
                    autoAlbumHolder.ivThumbImage.setImageResource(R.drawable.default_album_l);
                    break;
            }
        }
    }

    private void unSubscribeSessionValidObservable() {
        if (mSessionValidObservable != null) {
            mSessionValidObservable.dispose();
            mSessionValidObservable = null;
        }
    }
}
