/*
 * Recycler adapter for search history rows that creates a data-bound view holder per row and
 * forwards row taps and delete taps to one outside listener. Each holder gets its own view model
 * bound to the inflated layout, and callbacks carry the item that view model holds at tap time.
 * Rows can also be swiped through the advrecyclerview swipe API. setCanSwipe turns swiping on or
 * off for all rows, and the holder caps the swipe distance at the point marked by the middle view.
 */
package com.zalvono.moments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.zalvono.moments.R;
import com.zalvono.moments.databinding.ItemSearchHistoryBinding;
import com.zalvono.moments.model.item.SearchHistoryItem;
import com.zalvono.moments.mvvm.adapter.ItemViewHolder;
import com.zalvono.moments.mvvm.adapter.MvvmRecyclerViewAdapter;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.viewmodel.item.SearchHistoryItemVM;
import com.zalvono.sylib.advrecyclerview.swipeable.action.SynoSwipeResultActionDefault;
import com.zalvono.sylib.advrecyclerview.swipeable.action.SynoSwipeResultActionMoveToSwipedDirection;

public class SearchHistoryAdapter extends MvvmRecyclerViewAdapter<SearchHistoryItem, SearchHistoryItemVM> implements SwipeableItemAdapter<SearchHistoryAdapter.SearchHistoryItemViewHolder>
{
    private static final String LOG_TAG = "SearchHistoryAdapter";

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Read by onGetSwipeReactionType. It starts false, so rows do not swipe until
     * setCanSwipe(true) is called.
     */
    private boolean canSwipe;
    
    /**
     * One listener serves every row. While it is null, taps are only logged.
     */
    private ISearchHistoryClick mClickListener;

    public SearchHistoryAdapter(Context context)
    {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // Stable ids let RecyclerView keep row identity across data changes, and getItemId
        // supplies them.
        setHasStableIds(true);
    }

    /**
     * Uses the item's hashCode as its id, so two items with the same hashCode share an id.
     * Positions at or past getItemCount yield NO_ID.
     */
    @Override
    public long getItemId(int position)
    {
        if (position < getItemCount())
            return getItems().get(position).hashCode();
        return RecyclerView.NO_ID;
    }

    @Override
    public ItemViewHolder<SearchHistoryItem, SearchHistoryItemVM> onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Each holder gets a new view model. The binding renders from it, and the holder reads its
        // current item when a tap arrives.
        SearchHistoryItemVM viewmodel = new SearchHistoryItemVM();
        View view = mLayoutInflater.inflate(R.layout.item_search_history, parent, false);
        ItemSearchHistoryBinding
                binding = ItemSearchHistoryBinding.bind(view);
        binding.setViewModel(viewmodel);
        SearchHistoryItemViewHolder entryViewHolder = new SearchHistoryItemViewHolder(view, binding, viewmodel);
        
        // Adapts the holder's callbacks to the adapter's listener and drops the View argument of
        // row taps.
        entryViewHolder.setOnClickListener(new SearchHistoryItemViewHolder.IClick() {
            @Override
            public void onClick(View caller, SearchHistoryItem historyItem)
            {
                SynoLog.d(LOG_TAG, " onSearchHistoryClick  " +  historyItem.getKeyword());
                if (mClickListener != null) {
                    mClickListener.onSearchHistoryClick(historyItem);
                }
            }

            @Override
            public void onClickDelete(SearchHistoryItem historyItem)
            {
                SynoLog.d(LOG_TAG, " onClickDelete  " +  historyItem.getKeyword());
                if (mClickListener != null) {
                    mClickListener.onClickDelete(historyItem);
                }
            }
        });
        return entryViewHolder;
    }

    /**
     * The answer is the same for every row; the position and touch point are not consulted.
     */
    @Override
    public int onGetSwipeReactionType(SearchHistoryItemViewHolder holder, int position, int x, int y)
    {
        if (canSwipe)
            return 2;
        return 0;
    }

    public void setCanSwipe(boolean swipe)
    {
        canSwipe = swipe;
    }

    @Override
    public void onSetSwipeBackground(SearchHistoryItemViewHolder holder, int position, int type)
    {

    }

    /**
     * A result of 2 gets the move-to-swiped-direction action, and any other result gets the
     * default action.
     */
    @Override
    public SwipeResultAction onSwipeItem(SearchHistoryItemViewHolder holder, int position, int result)
    {
        if (result == 2) {
            return new SynoSwipeResultActionMoveToSwipedDirection() {
            };
        } else {
            return new SynoSwipeResultActionDefault();
        }
    }

    @Override
    public void onSwipeItemStarted(SearchHistoryItemViewHolder holder, int position)
    {

    }
    
    public void setOnClickListener(ISearchHistoryClick listener)
    {
        mClickListener = listener;
    }
    
    public interface ISearchHistoryClick
    {
        void onSearchHistoryClick(SearchHistoryItem searchHistoryitem);
        void onClickDelete(SearchHistoryItem searchHistoryitem);
    }
    
    /**
     * Holds one row. Taps on the row layout go through onClick and taps on the delete view through
     * entryOnClickDelete, and both report the view model's current item.
     */
    static class SearchHistoryItemViewHolder extends ItemViewHolder<SearchHistoryItem, SearchHistoryItemVM> implements View.OnClickListener
    {
        @BindView(R.id.search_history_layout)
        View mSearchHistoryLayout;
        @BindView(R.id.search_history_icon)
        ImageView mSearchHistoryIcon;
        @BindView(R.id.search_history_keyword)
        TextView mSearchHistoryKeyword;
        @BindView(R.id.swipe_container)
        View swipeContainer;
        @BindView(R.id.middle_space)
        Space middle;
        
        private IClick mClickListener;
    
        public SearchHistoryItemViewHolder(View itemView, ViewDataBinding bindingview, SearchHistoryItemVM vm)
        {
            super(itemView, bindingview, vm);
            // Binding must happen before the listener is attached on the next line, because
            // mSearchHistoryLayout is null until ButterKnife fills it.
            ButterKnife.bind(this, itemView);
            mSearchHistoryLayout.setOnClickListener(this);
        }
    
        public void setOnClickListener(IClick listener)
        {
            mClickListener = listener;
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null)
                mClickListener.onClick(view, viewModel.getItem());
        }
    
        @OnClick(R.id.delete)
        void entryOnClickDelete(){
            if (mClickListener != null)
                mClickListener.onClickDelete(viewModel.getItem());
        }

        @Override
        public View getSwipeableContainerView() {
            return swipeContainer;
        }

        /**
         * Returns a fraction of the container width. For example, a width of 1000 and
         * middle.getRight() of 700 give (700 - 1000) / 1000 = -0.3. A zero width, as before
         * layout, returns 0 and avoids dividing by zero.
         */
        @Override
        public float getMaxLeftSwipeAmount() {
            int width = swipeContainer.getWidth();
            return width != 0 ? getMinSwipeRange() * 1.0f / width : 0;
        }

        /**
         * The result is negative whenever middle ends left of the container's right edge, and the
         * caller divides it by the width.
         */
        private int getMinSwipeRange()
        {
            int width = swipeContainer.getWidth();

            return middle.getRight() - width;
        }
    
        public interface IClick
        {
            void onClick(View view, SearchHistoryItem searchHistoryitem);
            void onClickDelete(SearchHistoryItem searchHistoryitem);
        }
    }
}
