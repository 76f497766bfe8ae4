/*
 * Adapts ImageGroupItem lists for a FlexibleAdapter column layout and turns item clicks into
 * IGroupClick callbacks. Show-hide and combine modes are stored on the adapter, pushed down to
 * every current item and followed by a full refresh. getColumnCount derives the number of columns
 * from the screen width.
 */
package com.zalvono.moments.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.zalvono.moments.model.item.ImageGroupItem;
import com.zalvono.moments.util.Utils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

public class ImageGroupAdapter extends FlexibleAdapter<ImageGroupItem> {

    private IGroupClick mClickedListener;
    private Context mContext;
    private int layoutWidth = 0;
    private boolean isInShowHideMode = false;
    private boolean isInCombineMode = false;

    public interface IGroupClick {
        void onGroupClick(ImageGroupItem item);
    }

    public ImageGroupAdapter(Context context, IGroupClick listener, List<ImageGroupItem> imageGroups) {
        super(imageGroups);
        mContext = context;
        mClickedListener = listener;
        addListener((FlexibleAdapter.OnItemClickListener) (view, position) -> {
            IFlexible item = getItem(position);
            // Only ImageGroupItem entries reach the listener, but the click is reported as handled
            // either way.
            if ((item instanceof ImageGroupItem)) 
                mClickedListener.onGroupClick((ImageGroupItem) item);
            return true;
        });
    }

    /**
     * @return optimal number of columns
     */
    public int getColumnCount() {
        // The display width is read once and cached in layoutWidth, and later calls reuse it.
        if (layoutWidth == 0) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            layoutWidth = size.x;
        }
        return Utils.calculateImageColumns(mContext, layoutWidth, 3);
    }

    public boolean setInShowHideMode(boolean inShowHideMode) {
        // On an empty list the call returns false and the mode flag stays as it was.
        if (getItemCount() <= 0) return false;

        // Repeating the current mode skips the loop and the refresh but still returns true. For
        // example, calling with true and then true again notifies only once.
        if (inShowHideMode != isInShowHideMode) {
            isInShowHideMode = inShowHideMode;

            for (int i = 0; i < getItemCount(); i++) {
                getItem(i).setInShowHideMode(inShowHideMode);
            }
            notifyDataSetChanged();
        }

        return true;
    }

    public boolean setInCombineMode(boolean inCombineMode) {
        // Works like setInShowHideMode: it returns false when the list is empty, and updates the
        // items and refreshes only on a change.
        if (getItemCount() <= 0) return false;

        if (inCombineMode != isInCombineMode) {
            isInCombineMode = inCombineMode;

            for (int i = 0; i < getItemCount(); i++) {
                getItem(i).setInCombineMode(inCombineMode);
            }
            notifyDataSetChanged();
        }

        return true;
    }
}
