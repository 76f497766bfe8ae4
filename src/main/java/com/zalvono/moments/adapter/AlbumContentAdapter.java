/*
 * Feeds a RecyclerView grid that shows one album header row at adapter position 0, followed by one
 * cell per ImageItem, so every item sits one position after its index in items; toDisplayPos and
 * toRealPos convert between the two. A cell click either opens the item through
 * IAdapterItemClickedListener or, in selection mode, toggles its selection in a MultiSelector
 * keyed by item index rather than adapter position. Selection changes are announced on the default
 * EventBus, and a long click posts a request to enter selection mode. The column count is derived
 * lazily from the display width and drives the padding of each cell.
 */
package com.zalvono.moments.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.Common;
import com.zalvono.moments.R;
import com.zalvono.moments.databinding.ItemImageItemBinding;
import com.zalvono.moments.databinding.ItemManualAlbumHeaderBinding;
import com.zalvono.moments.model.AlbumContentCache;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.mvvm.adapter.ItemViewHolder;
import com.zalvono.moments.upload.ToggleImageView;
import com.zalvono.moments.util.Utils;
import com.zalvono.moments.viewmodel.event.AlbumContentEvent;
import com.zalvono.moments.viewmodel.item.AlbumItemVM;
import com.zalvono.moments.viewmodel.item.ImageItemVM;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AlbumContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    /**
     * Backing list of grid cells; its indices are the real positions used by every selection call,
     * and the adapter position is one more.
     */
    private List<ImageItem> items;
    private LayoutInflater mLayoutInflater;
    /**
     * Read during binding to show or hide check marks; setSelectionMode changes it and redraws
     * every row.
     */
    private boolean mIsSelectionMode = false;
    private MultiSelector mMultiSelector;
    private Context mContext;
    /**
     * Width in pixels used for the column math; 0 means not yet measured, and getColumnCount fills
     * it from the display on first use.
     */
    private int layoutWidth = 0;
    private String mAlbumId;
    private IAdapterItemClickedListener mClickedListener;
    private IHeaderTitleClickedListener mHeaderTitleClickedListener;

    public interface IHeaderTitleClickedListener {
        void titleClicked();
    }

    public AlbumContentAdapter(Context context, String albumId,
                               IAdapterItemClickedListener clickedListener,
                               IHeaderTitleClickedListener headerTitleClickedListener) {
        super();
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mMultiSelector = new MultiSelector();
        this.mAlbumId = albumId;
        this.items = new ArrayList<>();
        this.mClickedListener = clickedListener;
        this.mHeaderTitleClickedListener = headerTitleClickedListener;
    }

    /**
     * Each view type inflates its layout, binds a fresh view model through data binding and wraps
     * both in its holder; the cell callbacks resolve the clicked item back to an index at click
     * time, so a recycled holder reports the item it currently shows.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            View view = mLayoutInflater.inflate(R.layout.item_manual_album_header, parent, false);
            AlbumItemVM vm = new AlbumItemVM();
            ItemManualAlbumHeaderBinding binding = ItemManualAlbumHeaderBinding.bind(view);
            binding.setViewModel(vm);
            AlbumCoverViewHolder viewHolder = new AlbumCoverViewHolder(view, binding, vm);
            viewHolder.setOnClickListener(() -> {
                if (mHeaderTitleClickedListener != null)
                    mHeaderTitleClickedListener.titleClicked();
            });
            return viewHolder;
        } else {
            View view = mLayoutInflater.inflate(R.layout.item_image_item, parent, false);
            ImageItemVM vm = new ImageItemVM();
            ItemImageItemBinding binding = ItemImageItemBinding.bind(view);
            binding.setViewModel(vm);
            ImageItemViewHolder imageItemViewHolder = new ImageItemViewHolder(view, binding, vm);
            imageItemViewHolder.setOnClickListener(new ImageItemViewHolder.IImageClick() {
                @Override
                public void onImageClick(View caller, ImageItem i) {
                    // indexOf matches by equals and returns the first match, or -1 if the item is
                    // no longer in the list; the result is a real index, not an adapter position.
                    int position = items.indexOf(i);
                    if (isSelectionMode()) {
                        toggleSelectionAt(position);
                    } else {
                        mClickedListener.adapterItemClicked(position);
                    }
                }

                @Override
                public void onImageLongClick(View caller, ImageItem i) {
                    // Notify to start selection mode
                    EventBus.getDefault().post(AlbumContentEvent.enterSelectionMode());

                    // The event is posted before this check, so the long-pressed item is toggled
                    // only if selection mode is already on when the flag is read.
                    int position = items.indexOf(i);
                    if (mIsSelectionMode) {
                        toggleSelectionAt(position);
                    }
                }
            });
            return imageItemViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 always holds the header, filled from the album cached under mAlbumId; every
        // other position is shifted down by one to index items.
        if (position == 0) {
            AlbumContentCache albumContentCache = AlbumContentCache.getInstance();
            AlbumItem albumItem = albumContentCache.get(mAlbumId);
            ((AlbumCoverViewHolder) holder).setItem(albumItem);
        } else {
            int realPos = toRealPos(position);
            ImageItemViewHolder ivh = (ImageItemViewHolder) holder;

            ImageItem imageItem = items.get(realPos);
            ivh.setItem(imageItem);
            // Every cell gets top padding, and all but the last column also get right padding,
            // which forms the gaps between columns.
            int layoutPadding = (int) ivh.thumbContainer.getResources().getDimension(R.dimen.griditem_interval_large);
            // With 3 columns, real index 2 gives (2 + 1) % 3 == 0, so it gets no right padding,
            // while indices 0 and 1 keep it.
            if ((realPos + 1) % getColumnCount() == 0)
                ivh.thumbContainer.setPadding(0, layoutPadding, 0, 0);
            else
                ivh.thumbContainer.setPadding(0, layoutPadding, layoutPadding, 0);

            // Set video related layouts
            if (imageItem.isVideo()) {
                ivh.tvDuration.setVisibility(View.VISIBLE);
                ivh.durationImage.setVisibility(View.VISIBLE);
                ivh.videoOverlay.setVisibility(View.VISIBLE);
                ivh.tvDuration.setText(Utils.getStringFromDuration(imageItem.getDuration()));
            } else {
                ivh.tvDuration.setVisibility(View.GONE);
                // A non-video item of type 2 still shows the indicator icon, but without duration
                // text or video overlay.
                if (imageItem.getType() == 2) {
                    ivh.durationImage.setVisibility(View.VISIBLE);
                } else {
                    ivh.durationImage.setVisibility(View.GONE);
                }
                ivh.videoOverlay.setVisibility(View.GONE);
            }
            // The icon is chosen apart from its visibility, so it is set even when the view is
            // hidden.
            if (imageItem.is360()) {
                ivh.durationImage.setImageResource(R.drawable.icon_indicatior_360_s);
            } else {
                ivh.durationImage.setImageResource(R.drawable.icon_video);
            }

            // Show/hide selection checkbox and overlay
            if (isSelectionMode()) {
                ivh.cbSelect.setVisibility(View.VISIBLE);
                // Looked up by real index, matching how toggleSelectionAt stores selections; the
                // overlay follows the check state.
                boolean isSelected = isSeleced(realPos);
                ivh.cbSelect.setChecked(isSelected);
                ivh.overlay.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            } else {
                ivh.cbSelect.setVisibility(View.GONE);
                ivh.overlay.setVisibility(View.GONE);
            }
        }
    }

    public List<ImageItem> getItems() {
        return items;
    }

    /**
     * Replaces the list reference without any notify call, and keeps existing selections, which
     * stay tied to indices rather than items.
     */
    public void setItems(List<ImageItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Include the album header
        return items.size() + 1;
    }

    private int getGridWidth() {
        return Utils.calculateImageWidth(mContext,
                this.layoutWidth, 3);
    }

    /**
     * The first call with layoutWidth still 0 stores the default display's width in pixels, and
     * later calls reuse it; the count itself comes from Utils.calculateImageColumns with that
     * width and the constant 3.
     */
    public int getColumnCount() {
        if (this.layoutWidth == 0) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            this.layoutWidth = size.x;
        }

        return Utils.calculateImageColumns(mContext,
                this.layoutWidth, 3);
    }

    public boolean isSelectionMode() {
        return mIsSelectionMode;
    }

    /**
     * A full redraw makes every visible cell show or hide its check mark; selections already held
     * are not cleared here.
     */
    public void setSelectionMode(boolean enable) {
        mIsSelectionMode = enable;
        notifyDataSetChanged();
    }

    /**
     * MultiSelector receives the real index and getItemId of that same index; this adapter does
     * not override getItemId, so RecyclerView's default NO_ID is passed.
     */
    private void setSelectionAt(int pos, boolean isSelect) {
        mMultiSelector.setSelected(pos,
                getItemId(pos), isSelect);
    }

    /**
     * Flips one selection, announces it, then redraws only that cell; the redraw goes through
     * toDisplayPos because the header shifts adapter positions, so real index 0 refreshes adapter
     * position 1.
     */
    private void toggleSelectionAt(int pos) {
        setSelectionAt(pos, !isSeleced(pos));
        notifyOnSelectionChanged();
        notifyItemChanged(toDisplayPos(pos));
    }

    private boolean isSeleced(int pos) {
        return mMultiSelector.isSelected(pos,
                getItemId(pos));
    }

    /**
     * Applies the same state to each real index from 0 to size - 1, then posts one selection event
     * and redraws all rows; an empty list still posts the event.
     */
    public void setAllSelectionAs(boolean isSelect) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            setSelectionAt(i, isSelect);
        }
        notifyOnSelectionChanged();
        notifyDataSetChanged();
    }

    /**
     * Drops every selection and posts the event but requests no redraw, so visible check marks
     * change only when their cells are bound again.
     */
    public void clearAllSelection() {
        mMultiSelector.clearSelections();
        notifyOnSelectionChanged();
    }

    public int getSelectedCount() {
        return mMultiSelector.getSelectedPositions().size();
    }

    /**
     * The returned positions are real indices into items, not adapter positions.
     */
    public List<Integer> getSelectedPosition() {
        return mMultiSelector.getSelectedPositions();
    }

    /**
     * Clears first, so any index absent from the list ends up unselected; each listed index is
     * selected with the ID of the item at that index.
     */
    private void setSelectedPositionList(List<Integer> selectedPositionList) {
        mMultiSelector.clearSelections();
        for (Integer i: selectedPositionList) {
            long itemId = getItemId(i);
            mMultiSelector.setSelected(i, itemId, true);
        }
    }

    public Bundle saveSelectionStates() {
        return mMultiSelector.saveSelectionStates();
    }

    public void restoreSelectionStates(Bundle bundle) {
        mMultiSelector.restoreSelectionStates(bundle);
    }

    private void notifyOnSelectionChanged() {
        EventBus.getDefault().post(AlbumContentEvent.upadateSelect());
    }

    /**
     * Maps each selected real index to the id of the item now at that index, in the order
     * getSelectedPositions returns; every selected index must still be inside items, or get throws
     * IndexOutOfBoundsException.
     */
    public ArrayList<Integer> getSelectedItemIdList() {
        List<Integer> postitionList = getSelectedPosition();
        ArrayList<Integer> list = new ArrayList<>();
        for (Integer i: postitionList) {
            list.add(items.get(i).getId());
        }
        return list;
    }

    /**
     * Uses the same index mapping as getSelectedItemIdList but collects the items themselves into
     * a new list.
     */
    public ArrayList<ImageItem> getSelectedItemList() {
        List<Integer> postitionList = getSelectedPosition();
        ArrayList<ImageItem> list = new ArrayList<>();
        for (Integer i: postitionList)
            list.add(items.get(i));
        return list;
    }

    /**
     * URLs containing "broken" or "converting" are not loaded; the view shows a centered status
     * drawable chosen by Common.getThumbStatusResId over a background instead. Any other URL is
     * loaded by a Fresco controller that auto-plays animated images, and the result is
     * center-cropped. url must not be null, because contains is called on it first.
     */
    public static void setImageThumbUrl(SimpleDraweeView imageView, String url) {
        if (url.contains("broken") || url.contains("converting")) {
            imageView.setBackgroundResource(R.drawable.album_item_background);
            imageView.setImageResource(Common.getThumbStatusResId(url));
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            imageView.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(url)
                    .setAutoPlayAnimations(true)
                    .build());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return VIEW_TYPE_HEADER;
        return VIEW_TYPE_ITEM;
    }

    /**
     * Real index 3 maps to adapter position 4; toRealPos reverses this.
     */
    public int toDisplayPos(int realPos) {
        return realPos + 1;
    }

    /**
     * Adapter position 0 is the header and maps to 0, the same as the first item, so callers have
     * to rule out the header themselves.
     */
    public int toRealPos(int displayPos) {
        if (displayPos > 0)
            return displayPos - 1;
        return displayPos;
    }

    // ViewHolder for grid item
    static class ImageItemViewHolder extends ItemViewHolder<ImageItem, ImageItemVM> implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Set by onCreateViewHolder; clicks on the thumbnail are ignored until it is set.
         */
        private IImageClick mClickListener;

        public interface IImageClick {
            void onImageClick(View caller, ImageItem i);
            void onImageLongClick(View caller, ImageItem i);
        }

        @BindView(R.id.thumb_container)
        ViewGroup thumbContainer;
        @BindView(R.id.thumb_image)
        SimpleDraweeView ivThumbImage;
        @BindView(R.id.cb_select)
        ToggleImageView cbSelect;
        @BindView(R.id.duration_image)
        ImageView durationImage;
        @BindView(R.id.duration_text)
        TextView tvDuration;
        @BindView(R.id.overlay)
        View overlay;
        @BindView(R.id.video_overlay)
        View videoOverlay;

        public ImageItemViewHolder(View itemView, ViewDataBinding binding, ImageItemVM vm) {
            super(itemView, binding, vm);
            ButterKnife.bind(this, itemView);
            ivThumbImage.setOnClickListener(this);
            ivThumbImage.setOnLongClickListener(this);
        }

        public void setOnClickListener(IImageClick listener) {
            mClickListener = listener;
        }

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                mClickListener.onImageClick(v, viewModel.getItem());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mClickListener != null) {
                mClickListener.onImageLongClick(v, viewModel.getItem());
            }
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        }
    }

    /**
     * Header row holder: only the album name text reacts to clicks, which are forwarded to the
     * ITitleClick set by onCreateViewHolder and from there to IHeaderTitleClickedListener when one
     * was given.
     */
    static class AlbumCoverViewHolder extends ItemViewHolder<AlbumItem, AlbumItemVM> implements View.OnClickListener {
        @BindView(R.id.tv_album_name) TextView tvAlbumName;

        private ITitleClick mClickListener;

        public interface ITitleClick {
            void onTitleClick();
        }

        public AlbumCoverViewHolder(View itemView, ViewDataBinding binding, AlbumItemVM vm) {
            super(itemView, binding, vm);
            ButterKnife.bind(this, itemView);
            tvAlbumName.setOnClickListener(this);
        }

        public void setOnClickListener(ITitleClick listener) {
            mClickListener = listener;
        }

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                mClickListener.onTitleClick();
            }
        }
    }
}
