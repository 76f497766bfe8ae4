/*
 * Keeps an undo history of PhotoEditHelper snapshots covering filter, inclination and rotation.
 * The constructor stores the helper's starting state at index 0. record() inserts a snapshot after
 * the current index. undo() and setCurrentState() copy a stored snapshot back into the helper.
 */
package com.zalvono.moments.editor;

import java.util.ArrayList;

public class PhotoEditRecorder {

    private PhotoEditHelper mEditHelper;
    private ArrayList<PhotoEditState> mRecordList;
    /**
     * Position of the snapshot that the helper currently matches.
     */
    private int mCurrentIndex = 0;

    public PhotoEditRecorder(PhotoEditHelper editHelper) {
        mEditHelper = editHelper;
        mRecordList = new ArrayList<>();
        mRecordList.add(new PhotoEditState(mEditHelper));
    }

    private class PhotoEditState {
        boolean isFilterApplied;
        boolean isInclinationApplied;
        int rotationOptionIndex;

        PhotoEditState(PhotoEditHelper editHelper) {
            rotationOptionIndex = editHelper.getRotationIndex();
            isInclinationApplied = editHelper.isInclinationApplied();
            isFilterApplied = editHelper.isFilterApplied();
        }
    }

    public void record() {
        // The pre-increment places the new snapshot directly after the current one and moves the
        // index onto it.
        mRecordList.add(++mCurrentIndex, new PhotoEditState(mEditHelper));
    }

    /**
     * Reapplies the snapshot at the current index, discarding any helper changes made since it was
     * recorded.
     */
    public void setCurrentState() {
        PhotoEditState currentState = mRecordList.get(mCurrentIndex);
        mEditHelper.applyFilter(currentState.isFilterApplied);
        mEditHelper.applyInclination(currentState.isInclinationApplied);
        mEditHelper.setRotationIndex(currentState.rotationOptionIndex);
    }

    /**
     * Steps back one state; calling it at index 0 does nothing.
     */
    public void undo() {
        if (mCurrentIndex == 0) {
            return;
        }
        PhotoEditState previousState = getPreviousState();
        mEditHelper.applyFilter(previousState.isFilterApplied);
        mEditHelper.applyInclination(previousState.isInclinationApplied);
        mEditHelper.setRotationIndex(previousState.rotationOptionIndex);
    }

    private PhotoEditState getPreviousState() {
        // Decrements the index as a side effect; undo's guard at 0 keeps it from reaching -1.
        return mRecordList.get(--mCurrentIndex);
    }
}
