/*
 * Shows a list of FolderEntry items as single-line rows of the platform's simple_list_item_1
 * layout, reusing recycled rows.
 */
package com.zalvono.sylib.ui3.folderbrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvono.sylib.ui3.folderbrowser.models.FolderEntry;

import java.util.List;

/**
 * One text row per folder; the parent entry shows as "..".
 */
public class FolderListAdapter extends ArrayAdapter<FolderEntry> {
    public FolderListAdapter(Context context, List<FolderEntry> folders) {
        super(context, android.R.layout.simple_list_item_1, folders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row can be reused as it is because every row comes from the same layout. Only
        // its text1 label is rewritten, so a row that now shows ".." never keeps the old folder
        // name.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        FolderEntry entry = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(entry.isParent() ? ".." : entry.getName());
        return view;
    }
}
