/*
 * Carries the entries of one directory listing from the Finder callback to the dialog; the list is
 * stored by reference, not copied.
 */
package com.zalvono.sylib.ui3.folderbrowser.models;

import java.util.List;

public class FolderList {
    private List<FolderEntry> mChildren;

    public List<FolderEntry> getChildren() {
        return mChildren;
    }

    public void setChildren(List<FolderEntry> children) {
        this.mChildren = children;
    }

    public FolderList(List<FolderEntry> children) {
        this.setChildren(children);
    }
}
