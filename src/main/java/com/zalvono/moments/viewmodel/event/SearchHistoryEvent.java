/*
 * Only update() can create one, given the private constructor, so action() always returns UPDATE,
 * 0.
 */
package com.zalvono.moments.viewmodel.event;

public class SearchHistoryEvent {
    public static final int UPDATE = 0;
    
    private int action;
    public int action() {
        return action;
    }

    private SearchHistoryEvent(int code) {
        this.action = code;
    }

    public static SearchHistoryEvent update() {
        return new SearchHistoryEvent(UPDATE);
    }
}
