/*
 * Describes one row of the folder browser: a File, the name shown for it, its last-modified time,
 * whether it is the parent link, and whether it stands for restricted storage. Equality and
 * hashing look only at the path, so entries for the same File are equal whatever their name or
 * flags. The storage-info constructor keeps the storage path but shows the storage's display name
 * instead of the File's own name.
 */
package com.zalvono.sylib.ui3.folderbrowser.models;

import com.zalvono.sylib.util.ExternalStorageUtilsV2;

import java.io.File;
import java.util.Date;

public class FolderEntry {
    private File mPath;
    private String mName;
    private Date mLastModified;
    private boolean mIsParent;
    private boolean mIsRestriectedStorage;

    /**
     * File.lastModified() gives 0 for a missing file, so such an entry gets the epoch as its date.
     */
    public FolderEntry(File file) {
        this.setName(file.getName());
        this.setPath(file);
        this.setLastModified(new Date(file.lastModified()));
    }

    public FolderEntry(File file, boolean isParent) {
        this(file);
        mIsParent = isParent;
    }

    public FolderEntry(ExternalStorageUtilsV2.ExternalStorageInfo info) {
        this(new File(info.getStoragePath()), false);
        setName(info.getDisplayName());
    }

    public File getPath() {
        return mPath;
    }

    public void setPath(File path) {
        this.mPath = path;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public Date getLastModified() {
        return mLastModified;
    }

    public void setLastModified(Date lastModified) {
        this.mLastModified = lastModified;
    }

    public boolean isParent() {
        return  mIsParent;
    }

    public boolean isRestrictedStorage() {
        return mIsRestriectedStorage;
    }

    /**
     * One-way: nothing here clears the flag.
     */
    public void setRestrictedStorage() {
        this.mIsRestriectedStorage = true;
    }


    /**
     * Consistent with equals: only mPath counts, and a null path hashes to 31 (31 * 1 + 0).
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mPath == null) ? 0 : mPath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj == null) return false;
        if(getClass() != obj.getClass()) return false;

        FolderEntry file = (FolderEntry) obj;
        if(mPath == null) {
            if(file.mPath != null) return false;
        } else if(!mPath.equals(file.mPath)) return false;

        return true;
    }


}
