package com.zalvono.moments.upload;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zalvono.moments.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Sticky section header of the upload queue. Its "more" menu acts on the whole section: the
 * completed section can be cleared, and the in-process section paused (while any task waits or
 * uploads) or resumed, or deleted.
 */
public class UploadHeaderItem extends AbstractHeaderItem<UploadHeaderItem.HeaderViewHolder> {
    private static final String ID_COMPLETED = "header_id_completed";

    private final String id;
    private String title;
    private boolean hasWaiting = false;
    private onDataChangeListener mDataChangeListener;

    public interface onDataChangeListener {
        void clearAll();

        void pauseAll();

        void resumeAll();

        void deleteAll();
    }

    public UploadHeaderItem(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHasWaiting(boolean hasWaiting) {
        this.hasWaiting = hasWaiting;
    }

    public void setOnDataChangeListener(onDataChangeListener listener) {
        mDataChangeListener = listener;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UploadHeaderItem && id.equals(((UploadHeaderItem) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_upload_queue_header;
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        holder.titleView.setText(title);
        holder.moreView.setOnClickListener(this::showMenu);
    }

    private void showMenu(View anchor) {
        if (mDataChangeListener == null) {
            return;
        }
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        Menu menu = popup.getMenu();
        if (ID_COMPLETED.equals(id)) {
            menu.add(0, R.string.action_clear_all_task, 0, R.string.action_clear_all_task);
        } else {
            if (hasWaiting) {
                menu.add(0, R.string.action_pause_all_task, 0, R.string.action_pause_all_task);
            } else {
                menu.add(0, R.string.action_resume_all_task, 0, R.string.action_resume_all_task);
            }
            menu.add(0, R.string.action_delete_all_task, 0, R.string.action_delete_all_task);
        }
        popup.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.string.action_clear_all_task) {
                mDataChangeListener.clearAll();
            } else if (itemId == R.string.action_pause_all_task) {
                mDataChangeListener.pauseAll();
            } else if (itemId == R.string.action_resume_all_task) {
                mDataChangeListener.resumeAll();
            } else if (itemId == R.string.action_delete_all_task) {
                mDataChangeListener.deleteAll();
            }
            return true;
        });
        popup.show();
    }

    public static class HeaderViewHolder extends FlexibleViewHolder {
        final TextView titleView;
        final View moreView;

        public HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);
            titleView = view.findViewById(R.id.upload_queue_header_title);
            moreView = view.findViewById(R.id.upload_queue_header_more);
        }
    }
}
