/*
 * Runs as an AsyncTask. It is executed with one directory, doInBackground builds the FolderList
 * from that directory's child folders, and onPostExecute hands the same directory and the list to
 * the listener. The directory is kept in mDir between those two steps, and an AsyncTask instance
 * runs only once, so each listing needs a new Finder.
 */
package com.zalvono.sylib.ui3.folderbrowser.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.zalvono.sylib.ui3.folderbrowser.models.FolderEntry;
import com.zalvono.sylib.ui3.folderbrowser.models.FolderList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists a directory off the main thread: a parent entry first (when there is a parent), then the
 * visible sub-folders sorted by name ignoring case. The listener is called on the main thread.
 */
public class Finder extends AsyncTask<File, Void, FolderList> {
    public interface CallbackListener {
        void setCurrentDirAndChildren(File dir, FolderList folderList);
    }

    private final Context mContext;
    private final CallbackListener mListener;
    private File mDir;

    public Finder(Context context, CallbackListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected FolderList doInBackground(File... dirs) {
        // Only the first argument is used; executing with no argument throws
        // ArrayIndexOutOfBoundsException.
        mDir = dirs[0];
        List<FolderEntry> folders = new ArrayList<>();
        File[] children = mDir.listFiles();
        // listFiles returns null when the path is not a readable directory; the list then holds
        // only the parent entry, if there is one.
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !child.isHidden()) {
                    folders.add(new FolderEntry(child));
                }
            }
        }
        // Names are compared lower-cased in the device locale, so "beta" sorts between "Alpha" and
        // "Gamma" instead of after every upper-case name.
        Collections.sort(folders, (a, b) -> a.getName().toLowerCase(Locale.getDefault())
                .compareTo(b.getName().toLowerCase(Locale.getDefault())));
        // The parent entry is inserted after sorting so that it stays at index 0. A root directory
        // has no parent and gets no such entry.
        File parent = mDir.getParentFile();
        if (parent != null) {
            folders.add(0, new FolderEntry(parent, true));
        }
        return new FolderList(folders);
    }

    @Override
    protected void onPostExecute(FolderList folderList) {
        if (mListener != null) {
            mListener.setCurrentDirAndChildren(mDir, folderList);
        }
    }
}
