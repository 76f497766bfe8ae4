/*
 * Feeds a RecyclerView of albums in which an optional horizontal strip of automatic albums takes
 * the first row once an auto album adapter is set. After it comes one row per album item, or a
 * single empty-state row with a create-album button when the list is empty. getItemViewType,
 * getItemCount, onBindViewHolder and the toRealPos/toDisplayPos pair all follow one rule: with the
 * strip present, list index i sits at row i + 1. Album rows use a data-bound view model in a
 * horizontal or vertical layout chosen at construction, and a thumbnail tap passes through the
 * holder to the AlbumItemClickedListener.
 */
package com.zalvono.moments.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.Common;
import com.zalvono.moments.Constant;
import com.zalvono.moments.R;
import com.zalvono.moments.databinding.ItemAlbumManualHBinding;
import com.zalvono.moments.databinding.ItemAlbumManualVBinding;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.mvvm.adapter.ItemViewHolder;
import com.zalvono.moments.view.TimelineSelectionActivity;
import com.zalvono.moments.viewmodel.item.AlbumItemVM;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Orientation values for the three-argument constructor; any value other than
     * ORIENTATION_HORIZONTAL gives the vertical layout.
     */
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;
    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_ALBUM_LIST = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    /**
     * Album list indexed by real position; the adapter keeps whatever list setItems hands it.
     */
    private List<AlbumItem> items;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private int mOrientation = ORIENTATION_VERTICAL;
    private AlbumItemClickedListener mClickedListener;
    /**
     * When non-null, adds the automatic album strip as row 0 and shifts every album row down by
     * one.
     */
    private AutoAlbumAdapter mAutoAlbumAdapter;

    public AlbumAdapter(Context context, AlbumItemClickedListener clickedListener) {
        mContext = context;
        items = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(context);
        mClickedListener = clickedListener;
    }

    /**
     * The shared constructor leaves the orientation vertical; this overload replaces it
     * afterwards.
     */
    public AlbumAdapter(Context context, int orientation, AlbumItemClickedListener clickedListener) {
        this(context, clickedListener);
        mOrientation = orientation;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ALBUM_LIST) {
            View view = mLayoutInflater.inflate(R.layout.item_album_auto_h, parent, false);
            return new AutoAlbumListViewHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM) {
            AlbumItemVM vm = new AlbumItemVM();
            AlbumItemViewHolder holder;
            // Both branches build the same holder type and differ only in layout and binding
            // class; the view model is set on the binding before the holder takes it.
            if (mOrientation == ORIENTATION_HORIZONTAL) {
                View view = mLayoutInflater.inflate(R.layout.item_album_manual_h, parent, false);
                ItemAlbumManualHBinding binding = ItemAlbumManualHBinding.bind(view);
                binding.setViewModel(vm);
                holder = new AlbumItemViewHolder(parent.getContext(), view, binding, vm);
            } else {
                View view = mLayoutInflater.inflate(R.layout.item_album_manual_v, parent, false);
                // Clips the vertical card's content to its outline shape.
                view.findViewById(R.id.album_item_container).setClipToOutline(true);
                ItemAlbumManualVBinding binding = ItemAlbumManualVBinding.bind(view);
                binding.setViewModel(vm);
                holder = new AlbumItemViewHolder(parent.getContext(), view, binding, vm);
            }
            // Chains a thumbnail tap up to the adapter's listener, dropping the tapped view.
            holder.setOnClickListener((caller, item) -> mClickedListener.onAlbumItemClicked(item));

            return holder;
        } else {
            View view = mLayoutInflater.inflate(R.layout.item_album_empty, parent, false);
            View createAlbumButton = view.findViewById(R.id.create_album_button);
            // Stretches the empty row to the full screen height minus a fixed tab padding, so the
            // button area fills the visible page.
            view.setMinimumHeight(getScreenHeight() - Constant.ALBUM_TAB_PADDING_HEIGHT);
            createAlbumButton.setOnClickListener(clickedView -> {
                // The cast below requires the adapter's context to be an Activity; the result
                // request code is 0.
                Intent createAlbumIntent = TimelineSelectionActivity.getCreateAlbumIntent(mContext);
                ((Activity) mContext).startActivityForResult(createAlbumIntent, 0);
            });
            // Anonymous holder, since the empty row has nothing to bind.
            return new RecyclerView.ViewHolder(view) {};
        }
    }

    /**
     * Uses the system display metrics, not the parent view's height.
     */
    private static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // For the strip row, each bind attaches the auto album adapter with a fresh horizontal
        // layout manager.
        if (haveAutoAlbumList() && position == 0) {
            AutoAlbumListViewHolder autoAlbumListViewHolder = (AutoAlbumListViewHolder) holder;
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            autoAlbumListViewHolder.rvAutoAlbumList.setAdapter(mAutoAlbumAdapter);
            autoAlbumListViewHolder.rvAutoAlbumList.setLayoutManager(layoutManager);
        } else if (!items.isEmpty()) {
            int realPos = toRealPos(position);
            ((AlbumItemViewHolder) holder).setItem(items.get(realPos));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The strip check comes first, so row 0 stays the strip even when the item list is empty,
        // and the empty row then sits at row 1.
        if (haveAutoAlbumList() && position == 0) {
            return VIEW_TYPE_ALBUM_LIST;
        } else if (items.isEmpty()) {
            return VIEW_TYPE_EMPTY;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * Three outcomes: a null or empty URL shows the default photo, a URL containing "broken" or
     * "converting" shows the status icon Common picks for it, and any other URL is loaded through
     * Fresco without autoplaying animations. Only the loaded image is center-cropped; the
     * placeholders are centered on the album background.
     */
    public static void setAlbumThumbUrl(SimpleDraweeView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (!url.contains("broken") && !url.contains("converting")) {
                DraweeController imageController = Fresco.newDraweeControllerBuilder()
                        .setUri(url)
                        .setAutoPlayAnimations(false)
                        .build();
                imageView.setController(imageController);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView.setBackgroundResource(R.drawable.album_item_background);
                imageView.setImageResource(Common.getThumbStatusResId(url));
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }
        } else {
            imageView.setBackgroundResource(R.drawable.album_item_background);
            imageView.setImageResource(R.drawable.default_photo_l);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    public List<AlbumItem> getItems() {
        // Returns the live list, not a copy.
        return items;
    }

    /**
     * Stores the caller's list itself and does not notify; the caller must trigger a refresh
     * afterwards.
     */
    public void setItems(List<AlbumItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // One row for the strip if present, plus either every item or a single empty row: strip
        // with 3 items gives 4, strip with none gives 2, neither gives 1.
        int extraItemCount = haveAutoAlbumList() ? 1 : 0;
        return extraItemCount + (items.isEmpty() ? 1 : items.size());
    }

    public void setAutoAlbumAdapter(AutoAlbumAdapter autoAlbumAdapter) {
        mAutoAlbumAdapter = autoAlbumAdapter;
        // Full refresh, because adding or removing the strip shifts every row; passing null
        // removes the strip.
        notifyDataSetChanged();
    }

    public AutoAlbumAdapter getAutoAlbumAdapter() {
        return mAutoAlbumAdapter;
    }

    public boolean haveAutoAlbumList() {
        return mAutoAlbumAdapter != null;
    }

    public int toRealPos(int displayedPos) {
        int realPos = displayedPos;
        // Row 0 is left unchanged because, with the strip shown, it is the strip itself rather
        // than an item.
        if (haveAutoAlbumList() && displayedPos > 0) {
            realPos = displayedPos - 1;
        }
        return realPos;
    }

    /**
     * Inverse of toRealPos for item indexes: item 2 is shown at row 3 with the strip, and at row 2
     * without it.
     */
    public int toDisplayPos(int realPos) {
        int displayPos = realPos;
        if (haveAutoAlbumList()) {
            displayPos = realPos + 1;
        }
        return displayPos;
    }

    static class AutoAlbumListViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.auto_album_list)
        RecyclerView rvAutoAlbumList;

        public AutoAlbumListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * Album row holder: the data binding drives the layout through the view model, while the
     * thumbnail view is also bound directly so taps can be caught.
     */
    static class AlbumItemViewHolder extends ItemViewHolder<AlbumItem, AlbumItemVM> implements View.OnClickListener {

        @BindView(R.id.thumb_image)
        SimpleDraweeView ivThumbImage;
        @BindView(R.id.album_name)
        TextView tvAlbumName;

        private Context mContext;
        private IAlbumClick mClickListener;

        AlbumItemViewHolder(Context context, View view, ViewDataBinding viewDataBinding, AlbumItemVM vm) {
            super(view, viewDataBinding, vm);
            ButterKnife.bind(this, view);
            mContext = context;

            ivThumbImage.setOnClickListener(this);
        }

        public Context getContext() {
            return mContext;
        }

        public void setOnClickListener(IAlbumClick clickListener) {
            mClickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored; the reported item is the one currently held
            // in the holder's view model.
            if (mClickListener != null) {
                mClickListener.onAlbumClick(view, viewModel.getItem());
            }
        }

        interface IAlbumClick {

            void onAlbumClick(View caller, AlbumItem item);
        }

    }

    /**
     * Receives the album whose thumbnail was tapped.
     */
    public interface AlbumItemClickedListener {

        void onAlbumItemClicked(AlbumItem item);
    }

}
