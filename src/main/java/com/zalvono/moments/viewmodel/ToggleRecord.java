/*
 * Stores, for one expanded day, how many items the full day has and the items that were shown
 * before expanding, which getOrigImages puts back. removeItem deletes the first stored item whose
 * id matches.
 */
package com.zalvono.moments.viewmodel;

import com.zalvono.moments.model.item.ImageItem;

import java.util.List;

public class ToggleRecord {
    private int fullDayLength;
    private List<ImageItem> origSubList;

    public int getFullDayLength() {
        return fullDayLength;
    }

    public void setFullDayLength(int fullDayLength) {
        this.fullDayLength = fullDayLength;
    }

    public List<ImageItem> getOrigSubList() {
        return origSubList;
    }

    ToggleRecord(int fullDayLength, List<ImageItem> origSubList) {
        this.fullDayLength = fullDayLength;
        this.origSubList = origSubList;
    }

    public void removeItem(ImageItem item) {
        int id = item.getId();
        int idxGroupView = 0;
        // The scan stops at the first id match; when nothing matches the index ends at size, and
        // the list is left unchanged.
        for (idxGroupView = 0; idxGroupView < this.origSubList.size(); ++idxGroupView) {
            if (this.origSubList.get(idxGroupView).getId() == id)
                break;
        }

        if (idxGroupView < this.origSubList.size())
            this.origSubList.remove(idxGroupView);
    }

}
