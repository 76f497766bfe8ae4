// Stand-in for com.bignerdranch.android.multiselector.MultiSelector of the MultiSelector library (the
// served 0.2 is built on the old support library): keeps which adapter positions are selected.
package com.bignerdranch.android.multiselector;

import android.os.Bundle;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public class MultiSelector {
    private static final String SELECTION_POSITIONS = "position";

    private SparseBooleanArray mSelections = new SparseBooleanArray();

    public void setSelected(int position, long id, boolean isSelected) {
        // This stub only records the flag; the library also refreshes the tracked holder's
        // selected state, so bound views here do not update on their own.
        mSelections.put(position, isSelected);
    }

    public boolean isSelected(int position, long id) {
        return mSelections.get(position);
    }

    public void clearSelections() {
        mSelections.clear();
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < mSelections.size(); i++) {
            if (mSelections.valueAt(i)) {
                positions.add(mSelections.keyAt(i));
            }
        }
        return positions;
    }

    public Bundle saveSelectionStates() {
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList(SELECTION_POSITIONS, new ArrayList<>(getSelectedPositions()));
        return bundle;
    }

    public void restoreSelectionStates(Bundle savedStates) {
        List<Integer> positions = savedStates.getIntegerArrayList(SELECTION_POSITIONS);
        mSelections.clear();
        for (Integer position : positions) {
            mSelections.put(position, true);
        }
    }
}
