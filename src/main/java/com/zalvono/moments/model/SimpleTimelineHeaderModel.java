/*
 * Holds timeline header objects in memory, keyed by year, in one shared instance. Reads and writes
 * lock on that instance. clearData empties the map and drops the instance, so the next getInstance
 * starts empty.
 */
package com.zalvono.moments.model;

import android.util.SparseArray;

import com.zalvono.moments.adapter.SimpleTimelineAdapter;

public class SimpleTimelineHeaderModel {
    private static SimpleTimelineHeaderModel instance;

    /**
     * Keys are int years, so 2019 maps to that year's header; get returns null for a year that was
     * never put.
     */
    private SparseArray<SimpleTimelineAdapter.Header> simpleTimelineHeaderList = new SparseArray<>();

    public SimpleTimelineHeaderModel() {
        simpleTimelineHeaderList = new SparseArray<>();
    }

    public static SimpleTimelineHeaderModel getInstance() {
        if (instance == null) {
            synchronized (SimpleTimelineHeaderModel.class) {
                if (instance == null) {
                    instance = new SimpleTimelineHeaderModel();
                }
            }
        }
        return instance;
    }

    /**
     * Static, so it works without an instance; any caller still holding the old instance keeps an
     * empty map.
     */
    public static void clearData() {
        if (instance != null) {
            instance.simpleTimelineHeaderList.clear();
        }
        instance = null;
    }

    public SimpleTimelineAdapter.Header getTimelineHeader(int year) {
        synchronized (this) {
            return simpleTimelineHeaderList.get(year);
        }
    }

    public void putTimelineHeader(int year, SimpleTimelineAdapter.Header item) {
        synchronized (this) {
            simpleTimelineHeaderList.put(year, item);
        }
    }
}
