/*
 * Keeps one process-wide in-memory map from string ids to AlbumItem values, and can write that
 * whole map to a single serialized file in the app's private "album" directory or read it back.
 * The get, put, remove and contains methods touch only memory. storeData writes a snapshot,
 * restoreData swaps in whatever map was read, and clear empties both the memory and the file. I/O
 * errors are printed and swallowed, so a missing or unreadable file leaves the current map
 * unchanged.
 */
package com.zalvono.moments.model;

import android.content.Context;

import com.zalvono.moments.App;
import com.zalvono.moments.model.item.AlbumItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ConcurrentHashMap;

public class AlbumContentCache {

    /**
     * Created lazily by getInstance and never reset.
     */
    private static AlbumContentCache sInstance;
    /**
     * A ConcurrentHashMap lets callers on different threads read and write without locking, and it
     * rejects null keys and values. This map object is what gets serialized, and restoreData
     * replaces this reference outright.
     */
    ConcurrentHashMap<String, AlbumItem> mAlbumContentCache;

    private static final String fileName = "album_content";

    /**
     * Double-checked locking means only the first caller that finds no instance constructs one,
     * even when several threads race.
     */
    public static AlbumContentCache getInstance() {
        if (sInstance == null) {
            synchronized(AlbumContentCache.class) {
                if (sInstance == null) {
                    sInstance = new AlbumContentCache();
                }
            }
        }
        return sInstance;
    }

    private AlbumContentCache() {
        mAlbumContentCache = new ConcurrentHashMap<>();
    }

    public AlbumItem get(String id) {
        return mAlbumContentCache.get(id);
    }

    public void put(String id, AlbumItem item) {
        mAlbumContentCache.put(id, item);
    }

    public void remove(String id) {
        mAlbumContentCache.remove(id);
    }

    public boolean contains(String id) {
        return mAlbumContentCache.containsKey(id);
    }

    /**
     * Deleting the file as well as the map means a later restoreData finds nothing to reload.
     */
    public void clear() {
        mAlbumContentCache.clear();
        removeStoreData();
    }

    /**
     * Overwrites any earlier file with the current contents; a write failure is only printed, and
     * the caller gets no signal.
     */
    public void storeData() {
        File dir = App.getContext().getDir("album", Context.MODE_PRIVATE);
        File file = new File(dir, fileName);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(mAlbumContentCache);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The map read from the file replaces the current one rather than merging with it, so entries
     * put since the last store are lost.
     */
    public void restoreData() {
        File dir = App.getContext().getDir("album", Context.MODE_PRIVATE);
        File file = new File(dir, fileName);
        try {
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
            mAlbumContentCache = (ConcurrentHashMap<String, AlbumItem>) ois.readObject();
            ois.close();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The boolean result of delete is ignored.
     */
    public void removeStoreData() {
        File dir = App.getContext().getDir("album", Context.MODE_PRIVATE);
        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }
    }
}
