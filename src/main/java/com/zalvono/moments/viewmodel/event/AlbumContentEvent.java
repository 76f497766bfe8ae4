/*
 * Carries one album-content action code, picked by a static factory, plus a size that only
 * upadateSize() fills; receivers switch on action() and read size() only for UPDATE_SIZE.
 */
package com.zalvono.moments.viewmodel.event;

public class AlbumContentEvent {
    public static final int ENTER_SELECTION_MODE = 0;
    public static final int LEAVE_SELECTION_MODE = 1;
    public static final int UPDATE_SELECT = 2;
    public static final int UPDATE_SIZE = 3;
    public static final int UPDATE_INFO = 4;
    /**
     * The six codes run 0 to 5 and are matched against action(), so each new code needs its own
     * value and factory.
     */
    public static final int REMOVE_INFO = 5;

    private int action;
    public int action() {
        return action;
    }

    /**
     * Stays 0 for every action except UPDATE_SIZE, so a 0 cannot be told apart from a real size of
     * zero.
     */
    private int size;
    public int size() {
        return size;
    }

    private AlbumContentEvent(int action) {
        this.action = action;
    }

    public static AlbumContentEvent enterSelectionMode() {
        return new AlbumContentEvent(ENTER_SELECTION_MODE);
    }

    public static AlbumContentEvent leaveSelectionMode() {
        return new AlbumContentEvent(LEAVE_SELECTION_MODE);
    }

    public static AlbumContentEvent upadateSelect() {
        return new AlbumContentEvent(UPDATE_SELECT);
    }

    public static AlbumContentEvent upadateSize(int size) {
        AlbumContentEvent event = new AlbumContentEvent(UPDATE_SIZE);
        event.size = size;
        return event;
    }

    public static AlbumContentEvent upadateInfo() {
        return new AlbumContentEvent(UPDATE_INFO);
    }

    public static AlbumContentEvent removeInfo() {
        return new AlbumContentEvent(REMOVE_INFO);
    }
}
