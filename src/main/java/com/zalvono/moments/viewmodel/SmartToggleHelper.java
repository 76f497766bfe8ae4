/*
 * Expands and collapses day groups in an image list, tracked for one category/id pair.
 * getFullDayImages finds the day of the item at a position in the ImageModel timeline and swaps
 * the visible part of that day for all of its items. It stores the replaced part in a ToggleRecord
 * keyed by day id. getOrigImages reverses this: it swaps the full block back for the stored part
 * and drops the record. Both methods rebuild the list as head, replaced block and tail, keep a
 * copy as the view items, and lock on the record map so that two toggles cannot interleave.
 */
package com.zalvono.moments.viewmodel;

import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.item.ImageItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SmartToggleHelper {
    /**
     * Day id mapped to its ToggleRecord; a day counts as expanded exactly while it has an entry
     * here.
     */
    private Map<Integer, ToggleRecord> toggleRecordMap;
    /**
     * Matched against callers by isMatch together with mId.
     */
    private int mCategory;
    private int mId;
    private List<ImageItem> mItems;

    public SmartToggleHelper(int category, int id) {
        mCategory = category;
        mId = id;
        toggleRecordMap = new ConcurrentHashMap<>();
    }

    public ToggleRecord getToggleRecord(int dayId) {
        return toggleRecordMap.get(dayId);
    }

    public void removeToggleRecord(int dayId) {
        toggleRecordMap.remove(dayId);
    }

    public void clearToggleRecord() {
        toggleRecordMap.clear();
    }

    private void putToggleRecord(int dayId, int dayItemCount, List<ImageItem> origItemList) {
        toggleRecordMap.put(dayId, new ToggleRecord(dayItemCount, origItemList));
    }

    // pos: index into the view items
    boolean isPosToggled(int pos) {
        // Positions out of range count as not toggled.
        if (pos < 0 || pos >= getViewItems().size()) {
            return false;
        }
        int dayId = getViewItems().get(pos).getDayId();
        return isToggled(dayId);
    }

    public boolean isToggled(int dayId) {
        return toggleRecordMap.containsKey(dayId);
    }

    public boolean isMatch(int category, int id) {
        return category == mCategory && id == mId;
    }

    public int getCategory() {
        return mCategory;
    }

    public int getId() {
        return mId;
    }

    public List<ImageItem> getViewItems() {
        return mItems;
    }

    void setViewItems(List<ImageItem> items) {
        mItems = null;
        // Stores a copy, so later edits to the caller's list do not change the view items.
        mItems = new ArrayList<>(items);
    }

    public List<ImageItem> getAllOrigItems() {
        // Joins the stored parts of every expanded day in map iteration order, which need not
        // match display order.
        List<ImageItem> allOrigItems = new ArrayList<>();
        for (ToggleRecord toggleRecord : toggleRecordMap.values()) {
            allOrigItems.addAll(toggleRecord.getOrigSubList());
        }
        return allOrigItems;
    }

    // @param groupViewPos: groupView's current position item index of whole item list
    // @return: null if the position is out of range or the recorded full day no longer fits the list.
    public List<ImageItem> getOrigImages(List<ImageItem> currentList, int groupViewPos) {
        synchronized (toggleRecordMap) {
            if (groupViewPos < 0 || groupViewPos >= currentList.size()) {
                return null;
            }

            int dayId = currentList.get(groupViewPos).getDayId();
            ToggleRecord toggleRecord = getToggleRecord(dayId);

            // The expanded block is taken to be fullDayLength items starting at groupViewPos.
            // Example: position 8, length 5, list size 12 gives 13 > 12, so the result is null and
            // the record is kept.
            if (toggleRecord.getFullDayLength() + groupViewPos > currentList.size()) {
                return null;
            }

            List<ImageItem> currentGroupSubList = new ArrayList<>();
            // Copies the expanded block, whose size then sets where the tail starts.
            currentGroupSubList.addAll(currentList.subList(groupViewPos, groupViewPos + toggleRecord.getFullDayLength()));

            List<ImageItem> newDisplayList = new ArrayList<>();
            newDisplayList.addAll(currentList.subList(0, groupViewPos));
            // An empty stored part leaves the day out of the new list entirely.
            if (toggleRecord.getOrigSubList().size() > 0) {
                if (toggleRecord.getOrigSubList().size() == currentGroupSubList.size()) {
                    // When the stored part is as long as the full block, its first item is marked
                    // not togglable.
                    toggleRecord.getOrigSubList().get(0).setTogglable(false);
                }
                newDisplayList.addAll(toggleRecord.getOrigSubList());
            }

            newDisplayList.addAll(currentList.subList(groupViewPos + currentGroupSubList.size(), currentList.size()));

            setViewItems(newDisplayList);
            // Dropping the record makes the day count as collapsed again.
            removeToggleRecord(dayId);

            return newDisplayList;
        }
    }

    // @param groupViewPos: groupView's current position item index of whole item list
    // @return: null if the position is out of range, the day is not found in the timeline,
    //          or the current day is already shown in full.
    List<ImageItem> getFullDayImages(List<ImageItem> currentList, int groupViewPos) {
        synchronized (toggleRecordMap) {
            if (groupViewPos < 0 || groupViewPos >= currentList.size()) {
                return null;
            }

            int dayId = currentList.get(groupViewPos).getDayId();
            List<ImageItem> timelineItems = ImageModel.getInstance().getTimelineList();

            // Finds the clicked item in the timeline by its date added; a negative result means it
            // is not there.
            int dayItemFrontPos = ImageModel.getInstance().searchTimelineWithTime(currentList.get(groupViewPos).getDateAddedLong());
            if (dayItemFrontPos < 0) {
                return null;
            }

            int indexInCurrentDay = timelineItems.get(dayItemFrontPos).getIndexInDayGroup();
            // Steps back to the first item of the day. Example: front position 42 at index 2 in
            // its day gives start 40; if item 40 reports 6 items for the day, the full day is
            // timeline items 40 to 45.
            int dayItemStartPos = dayItemFrontPos - indexInCurrentDay;
            int dayItemEndPos = dayItemStartPos + timelineItems.get(dayItemStartPos).getItemCountByDay();

            // get current day image items
            List<ImageItem> fullDayItems = new ArrayList<>();
            fullDayItems.addAll(timelineItems.subList(dayItemStartPos, dayItemEndPos));

            // get sub-list of current day image items
            int dayGroupPosEnd = groupViewPos+1;
            // Scans forward while the day id stays the same, which treats the day's visible items
            // as contiguous from groupViewPos.
            while (dayGroupPosEnd < currentList.size() && currentList.get(dayGroupPosEnd).getDayId() == dayId) {
                ++dayGroupPosEnd;
            }
            List<ImageItem> currentGroupSubList = new ArrayList<>();
            currentGroupSubList.addAll(currentList.subList(groupViewPos, dayGroupPosEnd));

            // A day that is already complete is not expanded, and no record is written.
            if (currentGroupSubList.size() == fullDayItems.size()) {
                return null;
            }

            // Saves the full length and the replaced items, which getOrigImages needs to splice
            // them back.
            putToggleRecord(dayId, fullDayItems.size(), currentGroupSubList);

            List<ImageItem> newDisplayList = new ArrayList<>();
            newDisplayList.addAll(currentList.subList(0, groupViewPos));
            newDisplayList.addAll(fullDayItems);
            newDisplayList.addAll(currentList.subList(groupViewPos + currentGroupSubList.size(), currentList.size()));

            setViewItems(newDisplayList);

            return newDisplayList;
        }
    }

}
