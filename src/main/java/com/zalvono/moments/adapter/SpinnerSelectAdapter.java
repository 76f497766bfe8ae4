/*
 * Shows a spinner whose closed view reads as a count of selected items, formatted from the
 * select_items string, while dropdown rows keep ArrayAdapter's default handling. The count is set
 * directly or moved by incSelectCount within set limits.
 */
package com.zalvono.moments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvono.moments.R;

import java.util.Locale;

public class SpinnerSelectAdapter extends ArrayAdapter<String> {
  private Context mContext;
  private int maxSize;
  private int minSize;
  private int mCount;


  public SpinnerSelectAdapter(Context context, int resource, String[] objects) {
    super(context, resource, objects);
    mContext = context;
    maxSize = 0;
    minSize = 0;
    mCount = 0;
  }

  public void setSelectCount(int num) {
    mCount = num;
  }

  public void setMinSize(int size) {
    minSize = size;
  }

  public void setMaxCount(int size) {
    maxSize = size;
  }

  /**
   * Adds value, clamps up to minSize, then down to maxSize, so maxSize wins if the two cross. With
   * min 0, max 10 and count 9, adding 3 gives 12, then 10. Both limits start at 0, so
   * incSelectCount leaves the count at 0 until setMaxCount is called.
   */
  public void incSelectCount(int value) {
    mCount += value;
    mCount = Math.max(mCount, minSize);
    mCount = Math.min(mCount, maxSize);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TextView textView;
    if (convertView == null) {
      textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.support_simple_spinner_dropdown_item, parent, false);
    } else {
      textView = (TextView) convertView;
    }

    // Position is ignored; each call shows the text built from mCount.
    String text = textView.getContext().getString(R.string.select_items);
    textView.setText(String.format(Locale.getDefault(), text, mCount));

    return textView;
  }

}
