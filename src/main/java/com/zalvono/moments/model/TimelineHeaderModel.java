/*
 * Keeps timeline header items keyed by string in one shared instance and persists them as a
 * serialised map in an app-private file. The constructor restores the file. put, get and remove
 * change only memory, under the instance lock, and storeData must be called to write changes.
 * clearData wipes memory, deletes the file and drops the instance.
 */
package com.zalvono.moments.model;

import android.content.Context;

import com.zalvono.moments.App;
import com.zalvono.moments.model.item.TimelineHeaderItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class TimelineHeaderModel {
    private static final String LOG_TAG = "TimelineHeaderModel";
    private static final String fileName = "timeline_header";
    private static final String dirName = "timeline";
    private static TimelineHeaderModel instance;
    /**
     * restoreData replaces it with the map read from the file; every access goes through
     * synchronized(this).
     */
    private Map<String, TimelineHeaderItem> timelineHeaderMap = new HashMap<>();

    /**
     * The constructor is public and reads the file, so a second instance starts from the saved
     * state, not from the shared instance's unsaved changes.
     */
    public TimelineHeaderModel() {
        restoreData();
    }

    public static TimelineHeaderModel getInstance() {
        if (instance == null) {
            synchronized (TimelineHeaderModel.class) {
                if (instance == null) {
                    instance = new TimelineHeaderModel();
                }
            }
        }
        return instance;
    }

    /**
     * The file is deleted before the instance is dropped, so the next getInstance reads nothing
     * and starts empty.
     */
    public static void clearData() {
        if (instance != null) {
            instance.timelineHeaderMap.clear();
        }

        new File(App.getContext().getDir(dirName, Context.MODE_PRIVATE), fileName).delete();
        instance = null;
    }

    public TimelineHeaderItem getTimelineHeader(String key) {
        synchronized (this) {
            return timelineHeaderMap.get(key);
        }
    }

    public void putTimelineHeader(String key, TimelineHeaderItem item) {
        synchronized (this) {
            timelineHeaderMap.put(key, item);
        }
    }

    public void removeTimelineHeader(String key) {
        synchronized (this) {
            timelineHeaderMap.remove(key);
        }
    }

    /**
     * Writes the whole map under the lock, so no put or remove can interleave; write errors are
     * printed and dropped.
     */
    public void storeData() {
        synchronized (this) {
            File f = new File(App.getContext().getDir(dirName, Context.MODE_PRIVATE), fileName);

            try {
                ObjectOutputStream objectOutputStream = null;
                objectOutputStream = new ObjectOutputStream(new FileOutputStream(f));
                objectOutputStream.writeObject(timelineHeaderMap);
                objectOutputStream.flush();
                objectOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void restoreData() {
        synchronized (this) {
            File f = new File(App.getContext().getDir(dirName, Context.MODE_PRIVATE), fileName);
            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(f));
                timelineHeaderMap = (Map<String, TimelineHeaderItem>) objectInputStream.readObject();
                objectInputStream.close();
            } catch (Exception e) {
            }

            if (timelineHeaderMap == null) {
                timelineHeaderMap = new HashMap<>();
            }
        }
    }
}
