/*
 * Builds the rows for choosing backup source folders and writes each check change straight back
 * into its own state. DCIM changes go to a field and folder changes go to the caller's map, which
 * is kept without copying. Callers read the results through isDcimChecked, getExternalItemChecked
 * or the map itself. Position 0 is the DCIM row, and position i shows externalFolders at index i -
 * 1.
 */
package com.zalvono.moments.photobackup.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.moments.photobackup.PBUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The source folder list: a "DCIM" row first, then one row per external folder sorted by folder
 * name, each with a check box. In read-only mode the check boxes cannot be changed; the row at
 * highlightPosition (-1 for none) is shown activated; the listener, if given, hears every click.
 */
public class PBChooseSourceAdapter extends RecyclerView.Adapter<PBChooseSourceAdapter.ViewHolder> {
  private final List<String> externalFolders;
  private final Map<String, Boolean> mapCheckedExternal;
  private boolean dcimChecked;
  private final boolean readOnly;
  private final int highlightPosition;
  private final View.OnClickListener onItemClickListener;

  public PBChooseSourceAdapter(Set<String> setExternal, Map<String, Boolean> mapCheckedExternal, boolean dcimChecked,
                               boolean readOnly, int highlightPosition, View.OnClickListener onItemClickListener) {
    this.externalFolders = new ArrayList<>(setExternal);
    // Rows are ordered by the name each row displays, ignoring case, not by full path.
    Collections.sort(this.externalFolders, (a, b) -> PBUtils.getFolderNameOfFolderPath(a).compareToIgnoreCase(PBUtils.getFolderNameOfFolderPath(b)));
    this.mapCheckedExternal = mapCheckedExternal;
    this.dcimChecked = dcimChecked;
    this.readOnly = readOnly;
    this.highlightPosition = highlightPosition;
    this.onItemClickListener = onItemClickListener;
  }

  public boolean isDcimChecked() {
    return dcimChecked;
  }

  public boolean getExternalItemChecked(String path) {
    Boolean checked = mapCheckedExternal.get(path);
    // A folder that is missing from the map, or maps to null, counts as unchecked.
    return checked != null && checked;
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Every row is a plain CheckBox created in code; there is only one view type.
    CheckBox checkBox = new CheckBox(parent.getContext());
    checkBox.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return new ViewHolder(checkBox);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    CheckBox checkBox = holder.checkBox;
    final String path = position == 0 ? null : externalFolders.get(position - 1);
    // A recycled view's listener still captures the path of the row it showed before. It is
    // removed before the new text and state are applied, and a new one is set at the end.
    checkBox.setOnClickListener(null);
    checkBox.setText(path == null ? "DCIM" : PBUtils.getFolderNameOfFolderPath(path));
    checkBox.setChecked(path == null ? dcimChecked : getExternalItemChecked(path));
    checkBox.setEnabled(!readOnly);
    checkBox.setActivated(position == highlightPosition);
    // When a click listener runs, the CheckBox has already toggled, so isChecked returns the new
    // state that gets stored.
    checkBox.setOnClickListener(v -> {
      if (path == null) {
        dcimChecked = checkBox.isChecked();
      } else {
        mapCheckedExternal.put(path, checkBox.isChecked());
      }
      if (onItemClickListener != null) {
        onItemClickListener.onClick(v);
      }
    });
  }

  @Override
  public int getItemCount() {
    // The extra row is the DCIM row.
    return externalFolders.size() + 1;
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    final CheckBox checkBox;

    ViewHolder(CheckBox checkBox) {
      super(checkBox);
      this.checkBox = checkBox;
    }
  }
}
