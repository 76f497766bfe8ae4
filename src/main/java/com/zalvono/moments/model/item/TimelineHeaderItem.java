/*
 * Models one section header in a timeline list shown by FlexibleAdapter: it holds the section's
 * date text, location, date parts, view mode and category, and draws them into a HeaderViewHolder.
 * bindViewHolder reads the TimelineAdapter's selection and timeline state to choose which of the
 * related albums, select toggle and expand toggle appear, shows the date at once, and starts a
 * background location lookup whose result replaces the cached location and updates the views.
 * setDate, setCategory, setViewMode and setImageItems should be called before binding, because
 * getLocation reads the fields they set. bindStickyViewHolder draws the same date and location
 * into a separate holder with every control hidden.
 */
package com.zalvono.moments.model.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.moments.R;
import com.zalvono.moments.adapter.AlbumAdapter;
import com.zalvono.moments.adapter.TimelineAdapter;
import com.zalvono.moments.model.AlbumContentCache;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.upload.ToggleImageView;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.view.AlbumContentActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Callable;

public class TimelineHeaderItem extends AbstractHeaderItem<TimelineHeaderItem.HeaderViewHolder> implements Serializable {
    private String id;
    private String date;
    private String location;
    private boolean bHasSetLocation = false;
    private int year;
    private int month;
    private int day;
    /**
     * Picks the location granularity in getLocation: 1 looks up by year, 2 by year and month, any
     * other value by full day.
     */
    private int mViewMode;
    /**
     * In getLocation, 2 suppresses the location, while 0, 1 and 3 use the per-item lookup when
     * forSmart is set.
     */
    private int mCategory;
    private int categoryId;
    /**
     * These fields are transient, so a deserialized header has them null until set again;
     * haveRelatedAlbumList then reports no albums.
     */
    private transient Context mContext;
    private transient List<ImageItem> items;
    private boolean forSmart;

    // related album list
    private transient AlbumAdapter mAlbumAdapter;
    private transient List<AlbumItem> mRelatedAlbumList;

    /**
     * Shared by every header: intercepting every touch makes the related-album strip swallow taps
     * and scrolls, so its albums cannot be opened. Being a single static instance lets
     * setupRelatedAlbumList remove and re-add it on any holder.
     */
    private static RecyclerView.OnItemTouchListener noActionOnItemTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
        // Intercept the touch events
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return true;
        }
    };

    /**
     * year, month, day, view mode and category stay 0 until their setters run, so with no setters
     * getLocation takes the day-level lookup.
     */
    public TimelineHeaderItem(String id, String date, String location, boolean forSmart) {
        this.id = id;
        this.date = date;
        this.location = location;
        this.forSmart = forSmart;
    }

    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setViewMode(int viewmode) {
        mViewMode = viewmode;
    }

    public void setCategory(int category, int categoryId) {
        mCategory = category;
        this.categoryId = categoryId;
    }

    public void setImageItems(List<ImageItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        StringBuilder strb = new StringBuilder();
        // A null location is appended as the text null, for example id h1, date D and no location
        // give "h1 D null".
        strb.append(id).append(" ").append(date).append(" ").append(location);
        return strb.toString();
    }

    public String getId() {
        return id;
    }

    public void setHasSetLocation(boolean flag) {
        bHasSetLocation = flag;
    }

    public boolean getHasSetLocation() {
        return bHasSetLocation;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRelatedAlbumList(Context context, List<AlbumItem> items) {
        this.mContext = context;
        this.mRelatedAlbumList = items;
    }
    public boolean haveRelatedAlbumList() {
        // A null list and an empty list both count as having no related albums.
        return (mRelatedAlbumList != null && mRelatedAlbumList.size() > 0);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TimelineHeaderItem) {
            TimelineHeaderItem inst = (TimelineHeaderItem) o;
            // Only ids are compared; if this header's id is null the call throws
            // NullPointerException, while a null id on the other header just gives false.
            return this.getId().equals(inst.getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the id alone, matching equals, so two headers with the same id land in the same
        // hash bucket.
        return id.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_timeline_header;
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        // The cast requires the adapter to be a TimelineAdapter; any other FlexibleAdapter throws
        // ClassCastException here.
        TimelineAdapter timelineAdapter = (TimelineAdapter) adapter;
        //1. Related Albums
        if (haveRelatedAlbumList()) {
            holder.relatedAlbumGroup.setVisibility(View.VISIBLE);
            // Passing the selection mode makes the album strip ignore touches while items are
            // being selected.
            setupRelatedAlbumList(holder, timelineAdapter.isSelectionMode());
        } else {
            holder.relatedAlbumGroup.setVisibility(View.GONE);
        }

        //2. Select checkboxes
        if (timelineAdapter.isSelectionMode()) {
            holder.cbSelect.setVisibility(View.VISIBLE);
            // The adapter decides, from this header's position, whether every item in its section
            // is currently selected.
            holder.cbSelect.setChecked(timelineAdapter.isAllSelectedInSection(position));
            holder.expendToggle.setVisibility(View.GONE);
        } else {
            holder.cbSelect.setVisibility(View.GONE);
            if (!timelineAdapter.isInTimeline() && !timelineAdapter.isRecentlyAdded()) {
                // Reads the item just after this header and casts it to ImageItem; whether that
                // item is togglable decides if the expand button shows.
                ImageItem secondItemInSection = (ImageItem) adapter.getItem(position + 1);
                if (secondItemInSection.isTogglable()) {
                    holder.expendToggle.setVisibility(View.VISIBLE);
                    // forSmart true shows bt_expand_off, false shows bt_expand_on.
                    holder.expendToggle.setImageResource(forSmart ? R.drawable.bt_expand_off : R.drawable.bt_expand_on);
                } else {
                    holder.expendToggle.setVisibility(View.GONE);
                }
            } else {
                holder.expendToggle.setVisibility(View.GONE);
            }
        }

        //3. date
        holder.tvDate.setText(date);

        // 4. location
        // look up the location in the background and update the views if it changed
        if (holder.locationDisposable != null) {
            // A recycled holder may still have a lookup running for the header it showed before;
            // disposing it keeps that result from landing on the reused views.
            holder.locationDisposable.dispose();
        }
        // defer runs getLocation only on subscribe, on the io scheduler, keeping the model query
        // off the main thread, and the result comes back on the ui scheduler where views may be
        // changed.
        holder.locationDisposable = Single.defer(new Callable<SingleSource<String>>() {
            @Override
            public SingleSource<String> call() throws Exception {
                return Single.just(getLocation(year, month, day, items));
            }
        }).subscribeOn(SchedulerProvider.io()).observeOn(SchedulerProvider.ui())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String physicalPlace) throws Exception {
                        // A null result or the same value changes nothing; any other value, even
                        // an empty string, is stored in location so later binds and the sticky
                        // header start from it, and an empty value hides the separator and
                        // location text.
                        if (physicalPlace != null && !physicalPlace.equals(location)) {
                            location = physicalPlace;
                            holder.separator.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
                            holder.tvLocation.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
                            holder.tvLocation.setText(location);
                        }
                    }
                });
        // These run right away with the cached location, so the holder never keeps a location left
        // from an earlier header while the lookup is pending.
        holder.separator.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
        holder.tvLocation.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
        holder.tvLocation.setText(location);
    }

    /**
     * Uses only the cached location without a lookup, and hides related albums, the select box and
     * the expand toggle, so the sticky copy is display-only.
     */
    public void bindStickyViewHolder(StickyHeaderViewHolder holder) {
        holder.relatedAlbumGroup.setVisibility(View.GONE);
        holder.cbSelect.setVisibility(View.GONE);
        holder.tvDate.setText(date);
        holder.separator.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
        holder.tvLocation.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
        holder.tvLocation.setText(location);
        holder.expendToggle.setVisibility(View.GONE);
    }

    /**
     * Checks run in order: category 2 gives an empty string, which hides the location; forSmart
     * with category 0, 1 or 3 looks up over the section's items; otherwise the view mode chooses.
     * For example forSmart false, category 0 and view mode 2 call getLocation(year, month).
     */
    private String getLocation(int year, int month, int day, List<ImageItem> items) {
        String ret;
        if (mCategory == 2) {
            ret = "";
        } else if (forSmart && (mCategory == 1
                || mCategory == 3
                || mCategory == 0)) {
            ret = ImageModel.getInstance().getLocation(year, month, day, items);
        } else {
            switch (mViewMode) {
                case 1:
                    ret = ImageModel.getInstance().getLocation(year);
                    break;
                case 2:
                    ret = ImageModel.getInstance().getLocation(year, month);
                    break;
                default:
                    ret = ImageModel.getInstance().getLocation(year, month, day);
                    break;
            }
        }
        return ret;
    }

    private void setupRelatedAlbumList(HeaderViewHolder holder, boolean disableListAction) {
        // A new AlbumAdapter replaces mAlbumAdapter on every bind. On click the album is stored in
        // AlbumContentCache under its id as a string, then AlbumContentActivity starts with that
        // id under the key album, so mContext must have been set through setRelatedAlbumList.
        mAlbumAdapter = new AlbumAdapter(mContext, 1, item -> {
            AlbumContentCache.getInstance().put(String.valueOf(item.getId()), item);

            Bundle args = new Bundle();
            args.putInt("album", item.getId());
            Intent intent = new Intent(mContext, AlbumContentActivity.class);
            intent.putExtras(args);
            mContext.startActivity(intent, args);
        });
        mAlbumAdapter.setItems(mRelatedAlbumList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.relatedAlbumList.setLayoutManager(layoutManager);
        holder.relatedAlbumList.setAdapter(mAlbumAdapter);
        // disable related album list actions
        holder.relatedAlbumList.removeOnItemTouchListener(noActionOnItemTouchListener);
        if (disableListAction) {
            holder.relatedAlbumList.addOnItemTouchListener(noActionOnItemTouchListener);
        }
    }

    /**
     * Holds the same header views as HeaderViewHolder for a header drawn outside the adapter;
     * expendToggle is a plain View here because bindStickyViewHolder only hides it.
     */
    public static class StickyHeaderViewHolder {
        @BindView(R.id.related_album_view)
        public View relatedAlbumGroup;
        @BindView(R.id.related_album_list)
        public RecyclerView relatedAlbumList;
        @BindView(R.id.cb_select)
        public ToggleImageView cbSelect;
        @BindView(R.id.date)
        public TextView tvDate;
        @BindView(R.id.separator)
        public View separator;
        @BindView(R.id.location)
        public TextView tvLocation;
        @BindView(R.id.expend_toggle)
        public View expendToggle;

        public StickyHeaderViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
    public static class HeaderViewHolder extends FlexibleViewHolder {
        @BindView(R.id.related_album_view)
        public View relatedAlbumGroup;
        @BindView(R.id.related_album_list)
        public RecyclerView relatedAlbumList;
        @BindView(R.id.cb_select)
        public ToggleImageView cbSelect;
        @BindView(R.id.date)
        public TextView tvDate;
        @BindView(R.id.separator)
        public View separator;
        @BindView(R.id.location)
        public TextView tvLocation;
        @BindView(R.id.expend_toggle)
        public ImageView expendToggle;
        /**
         * Keeps the pending location lookup for this holder so the next bind can cancel it before
         * starting another.
         */
        public Disposable locationDisposable;

        public HeaderViewHolder(View view, FlexibleAdapter adapter) {
            // The true argument marks this holder as a sticky header for FlexibleViewHolder.
            super(view, adapter, true);
            ButterKnife.bind(this, view);
        }
    }
}
