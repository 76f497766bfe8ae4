/*
 * Callbacks for item taps, long presses and section header taps.
 */
package com.zalvono.moments.adapter;

public interface IAdapterItemClickedListener {
    void adapterItemClicked(int position);
    void adapterItemLongClicked(int position);
    void adapterHeaderClicked(int sectionIndex);
}
