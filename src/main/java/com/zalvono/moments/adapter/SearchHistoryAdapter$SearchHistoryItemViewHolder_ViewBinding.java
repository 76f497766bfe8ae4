/*
 * Binds the views of a search history row into its view holder's fields and routes taps on the
 * delete view to the holder's entryOnClickDelete. Construction looks up each view by id in source
 * and fails if one is missing or has the wrong type. unbind clears those fields and the delete
 * listener, and it can succeed only once per binding.
 */
package com.zalvono.moments.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.moments.R;

public class SearchHistoryAdapter$SearchHistoryItemViewHolder_ViewBinding implements Unbinder
{
  private SearchHistoryAdapter.SearchHistoryItemViewHolder target;

  /**
   * The delete view is kept so that unbind can detach its click listener.
   */
  private View view7f0a0106;

  public SearchHistoryAdapter$SearchHistoryItemViewHolder_ViewBinding(final SearchHistoryAdapter.SearchHistoryItemViewHolder target,
                                                                      View source)
  {
    this.target = target;

    target.mSearchHistoryLayout = Utils.findRequiredView(source, R.id.search_history_layout, "field 'mSearchHistoryLayout'");
    target.mSearchHistoryIcon = Utils.findRequiredViewAsType(source, R.id.search_history_icon, "field 'mSearchHistoryIcon'", ImageView.class);
    target.mSearchHistoryKeyword = Utils.findRequiredViewAsType(source, R.id.search_history_keyword, "field 'mSearchHistoryKeyword'", TextView.class);
    target.swipeContainer = Utils.findRequiredView(source, R.id.swipe_container, "field 'swipeContainer'");
    target.middle = Utils.findRequiredViewAsType(source, R.id.middle_space, "field 'middle'", Space.class);
    view7f0a0106 = Utils.findRequiredView(source, R.id.delete, "method 'entryOnClickDelete'");
    // DebouncingOnClickListener ignores rapid repeat taps, so a quick double tap calls
    // entryOnClickDelete once.
    view7f0a0106.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.entryOnClickDelete();
      }
    });
  }

  @Override
  public void unbind()
  {
    // A second call throws IllegalStateException because the first call sets target to null.
    SearchHistoryAdapter.SearchHistoryItemViewHolder target = this.target;
    if (target == null)
    {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mSearchHistoryLayout = null;
    target.mSearchHistoryIcon = null;
    target.mSearchHistoryKeyword = null;
    target.swipeContainer = null;
    target.middle = null;

    view7f0a0106.setOnClickListener(null);
    view7f0a0106 = null;
  }
}
